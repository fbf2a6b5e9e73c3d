/*
 * Base for the middle section of the create-event screen: each subclass supplies an AddEventData,
 * and this class reports validity from its error message, both as a current value and as a stream,
 * and passes setEvent through to that data.
 */
package com.velviren.app.ui.event.createevent.view.middleview

import android.content.Context
import android.widget.LinearLayout
import com.velviren.app.data.velviren.model.RepoEvent
import com.velviren.app.ui.event.createevent.view.middleview.model.AddEventData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

abstract class CreateEventMiddleView(context: Context) : LinearLayout(context) {

    abstract val addEventData: AddEventData

    val isDataValid: Boolean
        get() {
            return addEventData.errorMessage.isEmpty()
        }

    val isValidSubject: Observable<Boolean> by lazy {
        addEventData.errorMessageRelay.map { it.isEmpty() }
    }

    protected val compositeDisposable = CompositeDisposable()

    open fun setEvent(event: RepoEvent, fromWish: Boolean) {
        addEventData.setEvent(event)
    }

    override fun onDetachedFromWindow() {
        // clear() disposes current subscriptions but keeps the container usable, so subclasses can
        // add new ones when the view is attached again.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
