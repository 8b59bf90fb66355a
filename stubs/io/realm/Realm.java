/*
 * Stand-in for the Realm database, whose native engine runs on Android devices only. It keeps the
 * objects in memory, each class a table keyed by its @PrimaryKey field, for as long as the process
 * that called init lives; only the members that the app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    private static Map<Class<?>, Map<Object, RealmObject>> sTables;
    private boolean inTransaction;
    private boolean closed;

    /**
     * Sets up the default Realm of this process; the app calls it once, when it starts.
     */
    public static void init(Context context) {
        // Calling init again empties every table, unlike Realm, which keeps its stored data.
        sTables = new HashMap<>();
    }

    public static Realm getDefaultInstance() {
        if (sTables == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction to commit.");
        }
        inTransaction = false;
    }

    /**
     * Stores the object, replacing a stored one of the same class with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        Field key = null;
        for (Class<?> c = object.getClass(); c != RealmObject.class && key == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key.");
        }
        // Stores the caller's own object, where Realm stores and returns a managed copy.
        table(object.getClass()).put(read(object, key), object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        // A snapshot: later writes never appear, unlike Realm's live results.
        return new RealmQuery<>(new ArrayList<>((Collection<E>) table(clazz).values()));
    }

    public void close() {
        closed = true;
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        synchronized (sTables) {
            Map<Object, RealmObject> table = sTables.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                sTables.put(clazz, table);
            }
            return table;
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist.");
    }

    static Object read(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
