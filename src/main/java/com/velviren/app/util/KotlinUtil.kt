package com.velviren.app.util

import io.realm.RealmList

object KotlinUtil {

    /**
     * The RealmList is created unmanaged and keeps the collection's iteration order.
     */
    fun toRealm(list: Collection<String>): RealmList<String> {
        val realmList = RealmList<String>()
        realmList.addAll(list)
        return realmList
    }

}
