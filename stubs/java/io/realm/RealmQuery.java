// Stand-in for Realm's io.realm.RealmQuery: field conditions over the stored objects of one
// class; equalTo conditions hold together, or() starts an alternative.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    /** An object matches when every condition of one of these groups holds. */
    private final List<List<String[]>> groups = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        groups.get(groups.size() - 1).add(new String[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    /**
     * The results are copied when findAll runs and do not update afterwards, unlike Realm's live
     * results.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.objects) {
                if (object.getClass() == clazz && matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(RealmObject object) {
        for (List<String[]> group : groups) {
            boolean all = true;
            for (String[] condition : group) {
                all &= Objects.equals(value(object, condition[0]), condition[1]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // This is thrown only while a stored object of the class is checked, so with no such
        // objects a wrong field name simply gives empty results, where Realm throws in equalTo.
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }
}
