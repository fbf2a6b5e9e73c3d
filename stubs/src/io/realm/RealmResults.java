// Stand-in for the Realm database library (io.realm), not served here: the list a query returns.
package io.realm;

import java.util.ArrayList;

/** Holds copies of the matching stored objects, in storing order. */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
    }
}
