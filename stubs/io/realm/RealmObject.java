/*
 * Stand-in for Realm's RealmObject (see io.realm.Realm): the base of the classes that Realm stores.
 */
package io.realm;

public abstract class RealmObject {
}
