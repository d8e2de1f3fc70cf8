// Stand-in for io.realm.RealmObject (realm-android-library): its native library is Android's own
// and can't load on this JVM host. A stored object remembers its store so it can delete itself.
package io.realm;

public abstract class RealmObject {

    // transient: Gson skips it, so models still serialize as before.
    transient Realm.Store realmStore;

    /**
     * Removes this stored object from its Realm. Needs a write transaction on this thread.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be deleted");
        }
        realmStore.delete(this);
    }
}
