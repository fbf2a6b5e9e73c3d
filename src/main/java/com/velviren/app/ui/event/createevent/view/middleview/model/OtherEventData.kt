package com.velviren.app.ui.event.createevent.view.middleview.model

import com.velviren.app.util.EventType
import com.velviren.app.util.ValidationUtil
import kotlin.properties.Delegates

class OtherEventData: AddEventData(EventType.other) {

    override val errorMessage: String
        get() {
            // Date and VelviRen errors come first. A null name passes, and only a set name
            // failing isValidString reports an error.
            return super.errorMessage.takeIf { it.isNotEmpty() } ?: run {
                name
                    ?.takeIf { !ValidationUtil.isValidString(it) }
                    ?.let { "Please enter a name." }
                    ?: ""
            }
        }

    override var everList by Delegates.observable(emptySet<String>()) { _, _, _ -> updateError() }
}
