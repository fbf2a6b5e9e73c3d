/*
 * Holds the fields of an event being created and keeps a live validation message for them. Each
 * property change, including subclass-stored everList, calls updateError, which recomputes
 * errorMessage and pushes it to errorMessageRelay, so subscribers also see intermediate states
 * while setEvent copies fields.
 */
package com.velviren.app.ui.event.createevent.view.middleview.model

import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.util.EventType
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlin.properties.Delegates

abstract class AddEventData(val eventType: EventType) {

    protected fun updateError() {
        errorMessageRelay.accept(errorMessage)
    }

    abstract var everList: Set<String>

    open fun setEvent(event: RepoEvent) {
        // Throws IllegalStateException when the loaded event's type differs from this form's type.
        check(eventType == event.type)
        name = event.name
        isRecurring = event.recurring
        optionalYearDate = event.optionalYearDate
        everList = event.evermindersIds
    }

    var name: String? by Delegates.observable<String?>(null) { _, _, _ -> updateError() }
    var isRecurring: Boolean by Delegates.observable(true) { _, _, _ -> updateError() }
    var optionalYearDate: OptionalYearDate? by Delegates.observable<OptionalYearDate?>(null) { _, _, _ -> updateError() }

    open val errorMessage: String
        get() {
            // Only the first problem is reported: a missing date hides a missing VelviRen.
            return when {
                optionalYearDate == null -> "Please choose a date."
                everList.isEmpty() -> "Please choose an VelviRen."
                else -> ""
            }
        }

    /**
     * This is created on first use and seeded with the current message, so the first updateError
     * call emits that value twice.
     */
    val errorMessageRelay: BehaviorRelay<String> by lazy { BehaviorRelay.createDefault(errorMessage) }
}
