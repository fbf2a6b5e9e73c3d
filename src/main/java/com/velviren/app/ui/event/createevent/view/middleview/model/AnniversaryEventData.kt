/*
 * Anniversary form data that keeps up to two VelviRen ids in separate observable fields and
 * exposes them together as everList.
 */
package com.velviren.app.ui.event.createevent.view.middleview.model

import com.velviren.app.util.EventType
import kotlin.properties.Delegates

class AnniversaryEventData(): AddEventData(EventType.anniversary) {
    var velviRenIdA: String? by Delegates.observable<String?>(null) { _, _, _ -> updateError() }
    var velviRenIdB: String? by Delegates.observable<String?>(null) { _, _, _ -> updateError() }

    override var everList: Set<String>
        get() {
            return listOfNotNull(velviRenIdA, velviRenIdB).toSet()
        }
        set(value) {
            // A set of three or more throws; a set of one fills velviRenIdA and clears
            // velviRenIdB.
            check(value.size <= 2)
            val list = value.toList()
            velviRenIdA = list.getOrNull(0)
            velviRenIdB = list.getOrNull(1)
        }
}
