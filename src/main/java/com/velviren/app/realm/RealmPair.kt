/*
 * Stores one string key and value in Realm, convertible to a Kotlin Pair.
 */
package com.velviren.app.realm

import io.realm.RealmObject

open class RealmPair(
    var key: String = "",
    var value: String = ""
) : RealmObject() {
    fun toPair() = Pair(key, value)
}
