// Stand-in for the Realm database library (io.realm), not served here: an in-memory object store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.annotations.PrimaryKey;

/**
 * Stores copies of objects, keyed by their @PrimaryKey field, per configuration name. Queries
 * return copies too, so nothing read is shared with the store or between threads. Nested objects
 * and lists are copied along with their owner. One lock guards every store: a write transaction
 * holds it to the end and undoes its changes if its body throws.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Map<Class<?>, LinkedHashMap<Object, RealmObject>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final String name;
    private boolean closed;
    /** Undo steps of the running transaction; null outside one. */
    private List<Runnable> undo;

    private Realm(String name) {
        this.name = name;
    }

    /**
     * The context is ignored because this stub keeps everything in memory, unlike Realm.init,
     * which needs the context to locate the app's files directory and load its native library.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null configuration is required");
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    /** Drops everything stored under the configuration's name. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // No check is made for open instances, unlike Realm, which throws IllegalStateException
        // when asked to delete a Realm that is still open.
        synchronized (LOCK) {
            return STORES.remove(configuration.name) != null;
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) first");
            return new Realm(defaultConfiguration.name);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (undo != null) throw new IllegalStateException("Already in a write transaction");
        synchronized (LOCK) {
            undo = new ArrayList<>();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
                throw e;
            } finally {
                undo = null;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Removes every stored object of this class. */
    public void delete(final Class<? extends RealmObject> clazz) {
        checkWrite();
        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = tables();
        final LinkedHashMap<Object, RealmObject> old = tables.remove(clazz);
        if (old != null) undo.add(() -> tables.put(clazz, old));
    }

    /** Stores a copy of the object, replacing a stored one with the same primary key. */
    public <E extends RealmObject> void copyToRealmOrUpdate(E object) {
        // Returns nothing here, whereas Realm's copyToRealmOrUpdate returns the managed copy it
        // stored.
        checkWrite();
        Field key = primaryKey(object.getClass());
        if (key == null) throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
        LinkedHashMap<Object, RealmObject> table = tables().get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables().put(object.getClass(), table);
        }
        put(table, get(key, object), (RealmObject) copy(object));
    }

    void remove(RealmObject object) {
        checkWrite();
        LinkedHashMap<Object, RealmObject> table = tables().get(object.getClass());
        Object key = get(primaryKey(object.getClass()), object);
        if (table != null && table.containsKey(key)) put(table, key, null);
    }

    <E extends RealmObject> RealmResults<E> find(Class<E> clazz, RealmQuery<E> query, boolean firstOnly) {
        checkOpen();
        RealmResults<E> results = new RealmResults<>();
        synchronized (LOCK) {
            LinkedHashMap<Object, RealmObject> table = tables().get(clazz);
            if (table == null) return results;
            for (RealmObject stored : table.values()) {
                if (!query.matches(stored)) continue;
                // Each result is a detached snapshot, unlike Realm's live managed objects: later
                // writes do not show up in it, and setting its fields changes nothing stored until
                // it is passed to copyToRealmOrUpdate.
                E found = clazz.cast(copy(stored));
                found.realm = this;
                results.add(found);
                if (firstOnly) break;
            }
        }
        return results;
    }

    private void put(final LinkedHashMap<Object, RealmObject> table, final Object key, RealmObject value) {
        final RealmObject old = value == null ? table.remove(key) : table.put(key, value);
        undo.add(() -> {
            if (old == null) table.remove(key);
            else table.put(key, old);
        });
    }

    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables() {
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = STORES.get(name);
        if (tables == null) {
            tables = new HashMap<>();
            STORES.put(name, tables);
        }
        return tables;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has been closed");
    }

    private void checkWrite() {
        checkOpen();
        if (undo == null) throw new IllegalStateException("Changes need a write transaction");
    }

    // Reflection over the model classes' own fields (those declared below RealmObject).

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, Realm::ownFields);
    }

    private static List<Field> ownFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deep copy: model objects and RealmLists are copied, other values shared (they are immutable). */
    private static Object copy(Object value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) list.add(copy(item));
            return list;
        }
        if (!(value instanceof RealmObject)) return value;
        try {
            Constructor<?> constructor = value.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Field f : fields(value.getClass())) f.set(copy, copy(f.get(value)));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + value.getClass().getName(), e);
        }
    }
}
