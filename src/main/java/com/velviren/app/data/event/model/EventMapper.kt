/*
 * Converts a stored EventRealm record into the GetEvents.Event shape used by the network layer.
 */
package com.velviren.app.data.event.model

import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.realm.event.EventRealm
import com.velviren.app.util.EventType
import com.velviren.app.util.toMap

object EventMapper {

  /**
   * valueOf throws IllegalArgumentException when eventtype matches no EventType constant name.
   */
  fun transformFromRealmEvent(event: EventRealm) =
      GetEvents.Event(event.eventid, event.name, event.nameOfEvent, EventType.valueOf(event.eventtype),
          event.year, event.month, event.day, event.recurring, event.everlist.toList(),
          event.names.toList(), event.dayOfWeek, event.pics.toMap(), event.editable)
}
