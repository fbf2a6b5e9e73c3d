/*
 * Birthday form data whose everList is an observable set that revalidates on every assignment.
 */
package com.velviren.app.ui.event.createevent.view.middleview.model

import com.velviren.app.util.EventType
import kotlin.properties.Delegates

class BirthdayEventData(): AddEventData(EventType.birthday) {
    override var everList by Delegates.observable(emptySet<String>()) { _, _, _ -> updateError() }
}
