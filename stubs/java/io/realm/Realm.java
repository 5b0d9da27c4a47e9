/*
 * Stand-in for Realm (io.realm), whose native library does not load on a JVM or under Robolectric.
 * An in-memory store for the calls the app makes: objects kept per class in insertion order,
 * queried by field name, replaced by their @PrimaryKey. The default Realm lives as long as the
 * app: Realm.init empties it.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    static final Object LOCK = new Object();
    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    static final List<WeakReference<RealmResults<?>>> LIVE_RESULTS = new ArrayList<>();

    private boolean inTransaction;

    /**
     * Unlike Realm, whose init only sets up the library, this stub empties every stored object and
     * registered result.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            STORE.clear();
            LIVE_RESULTS.clear();
        }
    }

    /**
     * A new instance on each call, with its own transaction flag, where Realm hands out a
     * reference-counted instance per thread.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        notifyLiveResults();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            beginTransaction();
            // If execute throws, this stub keeps the changes made so far and leaves the flag set,
            // where Realm cancels the transaction.
            transaction.execute(this);
            commitTransaction();
        }
    }

    /** Runs the transaction on a background thread; onSuccess follows on the calling looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm.getDefaultInstance().executeTransaction(transaction);
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        }).start();
    }

    /** Stores the object, in place of a stored one with the same primary key. */
    public <E> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        // Realm throws for a class without a primary key and returns a managed copy; this stub
        // appends or returns the object itself and ignores the flags.
        synchronized (LOCK) {
            List<Object> objects = objectsOf(object.getClass());
            Object key = primaryKey(object);
            for (int i = 0; i < objects.size(); i++) {
                if (key != null && key.equals(primaryKey(objects.get(i)))) {
                    objects.set(i, object);
                    return object;
                }
            }
            objects.add(object);
            return object;
        }
    }

    public <E> E createObject(Class<E> clazz) {
        synchronized (LOCK) {
            try {
                E object = clazz.getDeclaredConstructor().newInstance();
                objectsOf(clazz).add(object);
                return object;
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + clazz, e);
            }
        }
    }

    public void close() {
    }

    static List<Object> objectsOf(Class<?> clazz) {
        List<Object> objects = STORE.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            STORE.put(clazz, objects);
        }
        return objects;
    }

    static void remove(Object object) {
        synchronized (LOCK) {
            objectsOf(object.getClass()).remove(object);
        }
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + object.getClass());
    }

    private static Object primaryKey(Object object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return fieldValue(object, field.getName());
                }
            }
        }
        return null;
    }

    static void register(RealmResults<?> results) {
        synchronized (LOCK) {
            LIVE_RESULTS.add(new WeakReference<RealmResults<?>>(results));
        }
    }

    private static void notifyLiveResults() {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (LOCK) {
            Iterator<WeakReference<RealmResults<?>>> iterator = LIVE_RESULTS.iterator();
            while (iterator.hasNext()) {
                RealmResults<?> results = iterator.next().get();
                if (results == null) {
                    iterator.remove();
                } else {
                    live.add(results);
                }
            }
        }
        for (RealmResults<?> results : live) {
            results.reload();
        }
    }
}
