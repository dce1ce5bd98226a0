// Stand-in for Realm's io.realm.Realm: the objects of each Realm file are held in memory while an
// instance on that file is open and written to the file (Java serialization) when a transaction ends.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances are not tied to the thread that opened them here, unlike Realm, which throws when an
 * instance is used from another thread.
 */
public class Realm {
    static Context applicationContext;

    /** The stores of the files that have an open instance, by absolute path. */
    private static final Map<String, Store> OPEN_STORES = new HashMap<>();

    /** Async transactions run one at a time on this thread, as Realm allows one writer. */
    private static final ExecutorService ASYNC_WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (OPEN_STORES) {
            String path = configuration.file.getAbsolutePath();
            Store store = OPEN_STORES.get(path);
            if (store == null) {
                store = new Store(configuration.file);
                OPEN_STORES.put(path, store);
            }
            store.instances++;
            return new Realm(configuration, store);
        }
    }

    /** Closes this instance; when no instance of the file is left open, the file is read anew by the next one. */
    public void close() {
        synchronized (OPEN_STORES) {
            if (closed) {
                return;
            }
            closed = true;
            if (--store.instances == 0) {
                OPEN_STORES.remove(store.file.getAbsolutePath());
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        synchronized (store) {
            return store.objects.isEmpty();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Adds a new object of the class; its RealmList fields start as empty lists. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == RealmList.class && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            field.set(object, new RealmList<>());
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        synchronized (store) {
            object.store = store;
            store.objects.add(object);
        }
        return object;
    }

    /**
     * Runs the transaction on a background thread with its own instance, writes the file, and then
     * calls onSuccess, or onError after undoing the changes, on this thread's Looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async transaction callbacks need a thread with a Looper");
        }
        Handler caller = new Handler(looper);
        ASYNC_WRITER.execute(() -> {
            Throwable failure = null;
            try {
                Realm bgRealm = getInstance(configuration);
                try {
                    synchronized (bgRealm.store) {
                        try {
                            transaction.execute(bgRealm);
                            bgRealm.store.save();
                        } catch (Throwable e) {
                            failure = e;
                            // Rereading the file also drops objects created or deleted outside
                            // transactions since the last write, while Realm would undo only the
                            // failed transaction's own changes.
                            bgRealm.store.load();
                        }
                    }
                } finally {
                    bgRealm.close();
                }
            } catch (Throwable e) {
                if (failure == null) {
                    failure = e;
                }
            }
            Throwable error = failure;
            caller.post(() -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            });
        });
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** The objects of one Realm file. */
    static final class Store {
        final File file;
        final List<RealmObject> objects = new ArrayList<>();
        int instances;

        Store(File file) {
            this.file = file;
            load();
        }

        /** Reads the objects last written to the file (none if there is no file yet). */
        @SuppressWarnings("unchecked")
        synchronized void load() {
            objects.clear();
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    objects.addAll((List<RealmObject>) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read the Realm file " + file, e);
                }
            }
            for (RealmObject object : objects) {
                object.store = this;
            }
        }

        synchronized void save() throws IOException {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(new ArrayList<>(objects));
            }
        }
    }
}
