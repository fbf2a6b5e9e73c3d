// Stand-in for the Realm database library (io.realm), not served here: base class of stored model objects.
package io.realm;

public abstract class RealmObject {
    /** Set on objects a query returned; such objects can delete their stored row. */
    transient Realm realm;

    /** Deletes the stored object with this object's primary key; needs a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("This object was not read from a Realm");
        realm.remove(this);
    }
}
