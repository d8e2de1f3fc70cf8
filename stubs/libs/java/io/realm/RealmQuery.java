// Stand-in for io.realm.RealmQuery (realm-android-library): its native library is Android's own
// and can't load on this JVM host. Filters stored objects on field values, read by reflection from
// the field the query names.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz, Supplier<List<E>> source) {
        this.clazz = clazz;
        this.source = source;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.Store.field(clazz, fieldName);
        conditions.add(object -> Objects.equals(Realm.Store.read(field, object), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        Field field = Realm.Store.field(clazz, fieldName);
        conditions.add(object -> !Objects.equals(Realm.Store.read(field, object), value));
        return this;
    }

    /**
     * The first matching stored object, or null when none matches.
     */
    public E findFirst() {
        List<E> found = find(new ArrayList<>(conditions));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Live results: they run this query again whenever they are read.
     */
    public RealmResults<E> findAll() {
        List<Predicate<E>> fixed = new ArrayList<>(conditions);
        return new RealmResults<>(clazz, () -> find(fixed));
    }

    private List<E> find(List<Predicate<E>> fixed) {
        List<E> found = new ArrayList<>();
        for (E object : source.get()) {
            if (fixed.stream().allMatch(condition -> condition.test(object))) {
                found.add(object);
            }
        }
        return found;
    }
}
