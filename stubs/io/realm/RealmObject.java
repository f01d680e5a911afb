// Stand-in for Realm's Java SDK (io.realm): base class of the stored model classes. An object is
// managed while the in-memory store holds it; a deleted one is no longer valid.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Set when the store drops this object; not copied with the model's own fields. */
    transient boolean removed;

    public boolean isManaged() {
        return RealmStore.storeOf(this) != null;
    }

    /** An unmanaged object is always valid; a managed one until it is deleted. */
    public boolean isValid() {
        return !removed;
    }

    public void deleteFromRealm() {
        RealmStore store = RealmStore.storeOf(this);
        if (store == null) throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        store.remove(this);
    }
}
