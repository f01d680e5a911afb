// Stand-in for Realm's Java SDK (io.realm): the in-memory data of one configuration, with the
// reflection that copies model objects and reads their fields by name. Package-private.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Object, RealmStore> OWNERS = new IdentityHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();
    private Map<Class<?>, List<Object>> snapshot;

    static synchronized RealmStore forConfiguration(RealmConfiguration configuration) {
        // The data lives only in memory, keyed by the configuration's file name, and lasts until
        // the process ends; unlike Realm, nothing is written to a file on disk.
        return STORES.computeIfAbsent(configuration.getRealmFileName(), name -> new RealmStore());
    }

    static RealmStore storeOf(Object object) {
        synchronized (OWNERS) {
            return OWNERS.get(object);
        }
    }

    synchronized List<Object> rows(Class<?> clazz) {
        return new ArrayList<>(tables.getOrDefault(clazz, new ArrayList<>()));
    }

    synchronized void add(Object object) {
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        synchronized (OWNERS) {
            OWNERS.put(object, this);
        }
        if (object instanceof RealmObject) ((RealmObject) object).removed = false;
    }

    synchronized void remove(Object object) {
        List<Object> table = tables.get(object.getClass());
        if (table != null) table.removeIf(row -> row == object);
        synchronized (OWNERS) {
            OWNERS.remove(object);
        }
        if (object instanceof RealmObject) ((RealmObject) object).removed = true;
    }

    synchronized void clear(Class<?> clazz) {
        for (Object row : rows(clazz)) remove(row);
    }

    synchronized void clearAll() {
        for (Class<?> clazz : new ArrayList<>(tables.keySet())) clear(clazz);
    }

    /** Keeps which objects each table holds, so that a cancelled transaction can restore it. */
    synchronized void begin() {
        snapshot = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) snapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
    }

    synchronized void rollback() {
        if (snapshot == null) return;
        clearAll();
        // Only the set of objects in each table comes back. Field values changed during the
        // transaction stay changed, unlike Realm's cancelTransaction, which reverts them too.
        for (List<Object> rows : snapshot.values()) for (Object row : rows) add(row);
        snapshot = null;
    }

    synchronized void register(RealmResults<?> results) {
        liveResults.add(new WeakReference<>(results));
    }

    /** After a commit every live result is evaluated again and its listeners are called. */
    void notifyChanged() {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (this) {
            snapshot = null;
            for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) it.remove();
                else live.add(results);
            }
        }
        // Results are evaluated again right away on the thread that commits. Realm instead
        // delivers change notifications later, on a looper thread.
        for (RealmResults<?> results : live) results.onStoreChanged();
    }

    /** Copies a model object and the models it holds; a managed copy is added to this store. */
    Object copy(Object source, boolean manage, boolean update, Map<Object, Object> done) {
        if (source == null) return null;
        if (done.containsKey(source)) return done.get(source);
        if (source instanceof Collection) {
            Collection<Object> target = source instanceof RealmList ? new RealmList<>() : new ArrayList<>();
            for (Object element : (Collection<?>) source) target.add(copy(element, manage, update, done));
            return target;
        }
        if (!(source instanceof RealmModel)) return source;
        try {
            // A managed copy is a plain instance of the model's own class, unlike Realm, which
            // returns a generated proxy bound to the database.
            Object target = newInstance(source.getClass());
            done.put(source, target);
            for (Field field : fields(source.getClass())) field.set(target, copy(field.get(source), manage, update, done));
            if (manage) {
                Field key = primaryKey(source.getClass());
                if (update && key == null) {
                    throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + source.getClass());
                }
                if (key != null) {
                    Object value = key.get(target);
                    for (Object row : rows(source.getClass())) {
                        if (java.util.Objects.equals(key.get(row), value)) {
                            if (!update) throw new IllegalArgumentException("Primary key value already exists: " + value);
                            remove(row);
                        }
                    }
                }
                add(target);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass(), e);
        }
    }

    static Object newInstance(Class<?> clazz) throws ReflectiveOperationException {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            RealmField realmField = field.getAnnotation(RealmField.class);
            String fieldName = realmField != null && !realmField.name().isEmpty() ? realmField.name() : field.getName();
            if (fieldName.equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static Object read(Object object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
