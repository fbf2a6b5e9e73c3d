/*
 * A custom toolbar that inflates its own layout, shows a title and a super-title, and wires clicks
 * while attached to a window. Setting either text property updates its inner TextView. Clicks on
 * the back icon or the title finish the hosting Activity, and the notification bell opens the
 * notifications screen. Subscriptions are made on each attach and cleared on detach.
 */
package com.velviren.app.ui.common

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velviren.app.R
import com.velviren.app.ui.notification.NotificationsActivity
import com.velviren.app.util.loggedClicks

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.plusAssign

import kotlin.properties.Delegates

class Toolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The delegate writes text only on assignment, so the initial empty value is never pushed to
     * the view.
     */
    var title: String by Delegates.observable("") { _, _, newValue ->
        findViewById<TextView>(R.id.tvTitle).text = newValue
    }

    var superTitle: String by Delegates.observable("") { _, _, newValue ->
        findViewById<TextView>(R.id.toolbarSuperTitle).text = newValue
    }

    /**
     * Lazy, so both views are looked up after the layout has been inflated.
     */
    val backClickObs: Observable<Unit> by lazy {
        listOf<View>(
            findViewById<ImageView>(R.id.btnBack),
            findViewById<TextView>(R.id.tvTitle)
        ).map {
            it.loggedClicks()
        }.merge()
    }

    private val compositeDisposable = CompositeDisposable()

    init {
        // Must run before initAttrs, because the title setter looks up tvTitle in the inflated
        // views.
        LayoutInflater.from(context).inflate(R.layout.create_event_toolbar_layout, this, true)
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.Toolbar,
            0,
            0
        )

        // Index of the title attribute within R.styleable.Toolbar
        title = typedArray.getString(R.styleable.Toolbar_title) ?: ""
        typedArray.recycle()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view's context must be an Activity, or this cast throws on the first click.
        compositeDisposable += backClickObs.subscribe {
            (context as Activity).finish()
        }
        findViewById<NotificationBell>(R.id.toolbarNotification).loggedClicks().subscribe {
            NotificationsActivity.start(context)
        }.addTo(compositeDisposable)
    }

    /**
     * ImageView children go into the icon row, and all other children go to the toolbar itself.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        when (child) {
            is ImageView ->
                findViewById<LinearLayout>(R.id.toolbarIconLayout)
                    .addView(child, index, params)
            else ->
                super.addView(child, index, params)
        }
    }

    override fun onDetachedFromWindow() {
        // clear() rather than dispose() leaves the container usable for the next attach.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }
}
