/*
 * Base layout for the choose buttons: it keeps a createGroup flag, a title and subtitle that
 * setTitle changes together, and a disposable container for subclass subscriptions.
 */
package com.velviren.app.ui.chooseeverminders.api

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import io.reactivex.disposables.CompositeDisposable

abstract class BaseChooseVelviRenButton(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

	var createGroup = false
	protected var title = "EverMinders"
		private set
	protected var subtitle = ""
		private set
	protected val compositeDisposable = CompositeDisposable()

	fun setTitle(title: String, subtitle: String) {
		this.title = title
		this.subtitle = subtitle
	}

	override fun onDetachedFromWindow() {
		// Clearing disposes every subscription added so far, but the container stays usable for
		// the next attach.
		compositeDisposable.clear()
		super.onDetachedFromWindow()
	}
}
