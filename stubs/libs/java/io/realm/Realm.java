// Stand-in for io.realm.Realm (realm-android-library): its native library is Android's own and
// can't load on this JVM host. Keeps objects in memory, one store per configuration file path (the
// configuration name under the files directory given to Realm.init), so a fresh app data dir starts
// empty while one process keeps its data. Objects are keyed by their @PrimaryKey field.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    /**
     * Realm ties each instance to the thread that opened it and throws when another thread uses
     * it; this stub makes no thread check.
     */
    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        // Realm.init in the library already sets a default configuration, so getDefaultInstance
        // works after init alone; this stub throws until setDefaultConfiguration has been called.
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        synchronized (stores) {
            Store store = stores.get(configuration.path);
            if (store == null || store.schemaVersion != configuration.schemaVersion) {
                if (store != null && !configuration.deleteRealmIfMigrationNeeded) {
                    // Realm reports a needed migration with RealmMigrationNeededException and
                    // compares the schema itself, not only its version; this stub throws
                    // IllegalStateException and compares only the version number.
                    throw new IllegalStateException("Migration is required: " + configuration.path
                            + " holds schema version " + store.schemaVersion + ", not " + configuration.schemaVersion);
                }
                store = new Store(configuration.schemaVersion);
                stores.put(configuration.path, store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, () -> store.all(clazz));
    }

    /**
     * Stores a copy of the object, replacing the fields of the stored object with the same
     * primary key if there is one.
     */
    public void insertOrUpdate(RealmObject object) {
        store.insertOrUpdate(object);
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.begin();
    }

    public void commitTransaction() {
        store.requireTransaction();
        store.commit();
    }

    /**
     * Undoes every change made since beginTransaction.
     */
    public void cancelTransaction() {
        store.requireTransaction();
        store.cancel();
    }

    /**
     * True while this thread has a write transaction open on this Realm's store.
     */
    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Releases this instance. The store is in memory and holds no file, so nothing is freed and the
     * stored objects stay for the life of the process.
     */
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The objects of one configuration. Reads and writes synchronize on the store; a write
     * transaction also holds writeLock, so one thread writes at a time.
     */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        final long schemaVersion;
        private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        private Map<Class<?>, LinkedHashMap<Object, RealmObject>> savedTables;
        private Map<RealmObject, Object[]> savedValues;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        void requireTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing the Realm is only allowed inside a write transaction");
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((java.util.Collection<E>) table.values());
        }

        synchronized void insertOrUpdate(RealmObject object) {
            requireTransaction();
            Class<?> clazz = object.getClass();
            Field primaryKey = null;
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                }
            }
            // Without a primary key every insert is a new object.
            Object key = primaryKey == null ? new Object() : read(primaryKey, object);
            LinkedHashMap<Object, RealmObject> table = tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
            RealmObject stored = table.get(key);
            if (stored == null) {
                try {
                    stored = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + clazz.getName(), e);
                }
                stored.realmStore = this;
                table.put(key, stored);
            }
            write(stored, values(object));
        }

        synchronized void delete(RealmObject object) {
            requireTransaction();
            LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                Iterator<RealmObject> it = table.values().iterator();
                while (it.hasNext()) {
                    if (it.next() == object) {
                        it.remove();
                        return;
                    }
                }
            }
            throw new IllegalStateException("Object was already deleted from the Realm");
        }

        void begin() {
            writeLock.lock();
            synchronized (this) {
                savedTables = new HashMap<>();
                savedValues = new IdentityHashMap<>();
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> entry : tables.entrySet()) {
                    savedTables.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
                    for (RealmObject object : entry.getValue().values()) {
                        savedValues.put(object, values(object));
                    }
                }
            }
        }

        void commit() {
            synchronized (this) {
                savedTables = null;
                savedValues = null;
            }
            writeLock.unlock();
        }

        void cancel() {
            synchronized (this) {
                tables.clear();
                tables.putAll(savedTables);
                for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                    write(entry.getKey(), entry.getValue());
                }
                savedTables = null;
                savedValues = null;
            }
            writeLock.unlock();
        }

        /** The instance fields a model declares, from its class up to RealmObject. */
        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }

        /** The model field a query names. */
        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
        }

        static Object read(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object[] values(RealmObject object) {
            List<Field> fields = fields(object.getClass());
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = read(fields.get(i), object);
            }
            return values;
        }

        private static void write(RealmObject object, Object[] values) {
            List<Field> fields = fields(object.getClass());
            try {
                for (int i = 0; i < values.length; i++) {
                    fields.get(i).set(object, values[i]);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
