/*
 * Stand-in for Realm's RealmQuery (see io.realm.Realm): a query over all the stored objects of one
 * class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /**
     * The largest value of a numeric field, or null when nothing is stored.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : objects) {
            Number value = (Number) Realm.read(object, Realm.field(object.getClass(), fieldName));
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public RealmResults<E> findAll() {
        // A fixed list, unlike Realm's auto-updating results.
        return new RealmResults<>(new ArrayList<>(objects));
    }
}
