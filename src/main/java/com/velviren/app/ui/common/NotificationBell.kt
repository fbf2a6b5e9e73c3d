/*
 * Shows a bell icon whose drawable depends on whether the latest value from
 * NotificationSource.cachedObservable is empty. It listens only while the view is attached to a
 * window.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import com.velviren.app.R
import com.velviren.app.ui.sources.NotificationSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class NotificationBell @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val compositeDisposable = CompositeDisposable()

    init {
        // This drawable stays until the first value arrives after attach.
        setImageResource(R.drawable.bell_notification)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An empty value selects the plain bell and anything else selects the notification bell.
        // The image is always set on the main thread.
        NotificationSource.cachedObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { setImageResource(if (it.isEmpty()) R.drawable.bell else R.drawable.bell_notification) }
                .addTo(compositeDisposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear rather than dispose keeps the container usable, so a later attach can subscribe
        // again.
        compositeDisposable.clear()
    }
}
