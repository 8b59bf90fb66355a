/*
 * Gives the next id for a Realm model class: one more than the largest stored "id" value, or 1
 * when the class has no rows.
 */
package fensavel.com.mobwifi.utils;

import io.realm.Realm;
import io.realm.RealmObject;

public class RealmUtil {

    public static <T extends RealmObject> long getIncrementalId(Class<T> objClass) {
        long id;
        Realm realm = Realm.getDefaultInstance();
        Number currentIdNum = realm.where(objClass).max("id");
        if (currentIdNum == null) {
            id = 1;
        } else {
            id = currentIdNum.longValue() + 1;
        }
        // The id is read into a long before the instance is closed, so the closed realm does not
        // affect the value returned.
        realm.close();
        return id;
    }
}
