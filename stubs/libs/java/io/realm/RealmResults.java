// Stand-in for io.realm.RealmResults (realm-android-library): its native library is Android's own
// and can't load on this JVM host. A live list: each read runs its query on the store again.
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final Supplier<List<E>> query;

    RealmResults(Class<E> clazz, Supplier<List<E>> query) {
        this.clazz = clazz;
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.get().get(index);
    }

    @Override
    public int size() {
        return query.get().size();
    }

    /**
     * A query over the objects these results hold.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, query);
    }

    /**
     * Deletes every object these results hold. Needs a write transaction on this thread.
     */
    public void deleteAllFromRealm() {
        for (E object : query.get()) {
            object.deleteFromRealm();
        }
    }
}
