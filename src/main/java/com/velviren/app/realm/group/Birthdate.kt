/*
 * Holds a member's birthday as strings in Realm; year is optional.
 */
package com.velviren.app.realm.group

import io.realm.RealmObject

open class Birthdate(
    var month: String = "",
    var day: String = "",
    var year: String? = null
): RealmObject()
