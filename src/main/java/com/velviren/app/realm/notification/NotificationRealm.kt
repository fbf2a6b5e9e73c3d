/*
 * Defines a Realm-stored notification keyed by id that can hold an embedded event, and event
 * lookups prefer that event's own fields over the notification's.
 */
package com.velviren.app.realm.notification

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class NotificationRealm(
    @PrimaryKey
    var id: String = "",
    var index: Int = 0,
    var type: String = "",
    var text: String = "",
    var date: Long = 0,
    var everminders: RealmList<String> = RealmList(),
    var event: NotificationEvent? = null,
    var wishid:String? = null, // id of wish, nullable

    var fromuserid: Int = 0,

    var senderVelviRenId: String? = null,
    var groupId: String? = null

) : RealmObject() {

    companion object {
        const val ID = "id"
        const val TYPE_WISH = "wish"
    }

    /**
     * Uses the type of the attached event when there is one, and otherwise the notification's own
     * type.
     */
    fun getEventType(): String {
        return event?.type ?:type
    }

    fun getEventId(): String? {
        return event?.id
    }

}
