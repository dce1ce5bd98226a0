// Stand-in for Realm's io.realm.RealmObject: base of the stored model classes; objects are
// serialized into their Realm file, so the model classes are Serializable through this class.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    /** The store this object lives in; null while the object is unmanaged or deleted. */
    transient Realm.Store store;

    /** Removes this object from its Realm; the file is written when the transaction ends. */
    public final void deleteFromRealm() {
        // No write transaction is checked here, where Realm throws when this is called outside
        // one.
        Realm.Store owner = store;
        if (owner == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        synchronized (owner) {
            owner.objects.removeIf(o -> o == this);
        }
        store = null;
    }
}
