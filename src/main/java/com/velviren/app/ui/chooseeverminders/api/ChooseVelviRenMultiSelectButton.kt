/*
 * Shows the picked VelviRens in a vertical RecyclerView, after fixed entries: an add row and, when
 * createGroup is set, a me row. On attach it listens for the adapter's add and replace clicks.
 * Each click opens the chooser activity with the ids already listed, and the chosen result goes
 * back into the adapter. Data comes in through setEverMinders, or through setVelviRenIds, which
 * looks the ids up asynchronously first. multiSelectOnlyIds exposes the picked ids as a stream.
 */
package com.velviren.app.ui.chooseeverminders.api

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import com.velviren.app.R
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.ui.sources.VelviRenSource
import com.velviren.app.ui.sources.SourceUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ChooseVelviRenMultiSelectButton @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : BaseChooseVelviRenButton(context, attrs, defStyleAttr) {

	var hideSelf = true

	/**
	 * Lazy, so createGroup is read at first use, which is in init after the XML attribute is
	 * applied; a later change to createGroup does not alter these entries.
	 */
	private val initial by lazy {
		listOf(DummyItem("add", "Add Person", "add_user")).toMutableList().also {
			// The "me" entry only gets a picture when exactly one cached VelviRen is the own user
			if (createGroup) it.add(VelviRenSource.cachedObservable.value?.singleOrNull { it.ismyuser }.let { DummyItem("me", "Me", it?.pic) })
		}
	}
	private val multiSelectAdapter: MultiSelectAdapter
	val recyclerView: RecyclerView
	private val setDataDisposable: CompositeDisposable

	init {
		if (attrs != null) {
			val typedArray = context.theme.obtainStyledAttributes(
				attrs, R.styleable.ChooseVelviRenMultiSelectButton,
				0, 0
			)

			try {
				createGroup = typedArray.getBoolean(R.styleable.ChooseVelviRenMultiSelectButton_createGroup, false)
			} finally {
				typedArray.recycle()
			}
		}
		multiSelectAdapter = MultiSelectAdapter(initial)
		recyclerView = RecyclerView(context).apply {
			layoutManager = LinearLayoutManager(context)
			layoutParams = LinearLayoutCompat.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
			adapter = multiSelectAdapter
		}
		addView(recyclerView)
		isFocusable = true
		// Focusable must be set first, since requestFocus does nothing on a view that cannot take
		// focus.
		requestFocus()
		// Not nested in compositeDisposable: its clear() on detach would dispose this for good, and
		// every later lookup with it.
		setDataDisposable = CompositeDisposable()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// These subscriptions go into compositeDisposable, so they end on detach and are made
		// again on each attach.
		multiSelectAdapter.clickOnAddEverMinders.flatMap {
			ChooseEverMindersActivity.startMultiSelect(context as Activity, title, subtitle, getIds(), hideSelf)
		}
			.subscribe {
				multiSelectAdapter.add(it)
			}
			.addTo(compositeDisposable)
		// Each replace click is paired with the newly picked VelviRen, so replace() knows which
		// row to swap.
		multiSelectAdapter.clickOnReplaceVelviRen
			.flatMap {
				ChooseEverMindersActivity.startSingleSelect(context as Activity, null, title, getIds(), hideSelf)
					.map { e -> e to it }
			}
			.subscribe {
				multiSelectAdapter.replace(it.first, it.second)
			}
			.addTo(compositeDisposable)
	}

	fun setEverMinders(everminders: List<GetEverMinders.Response.VelviRen>) {
		// Cancels any pending setVelviRenIds lookup, so its late result cannot overwrite this
		// list.
		setDataDisposable.clear()
		// The fixed entries always come first; for example, with createGroup set and two
		// VelviRens, the list holds four items.
		multiSelectAdapter.submitList(initial + everminders)
	}

	fun setVelviRenIds(velvirenIds: List<String>) {
		setDataDisposable.clear()
		// An id whose Maybe completes empty is left out, and results may not keep the order of
		// velvirenIds.
		Observable.fromIterable(velvirenIds)
			.flatMapMaybe { SourceUtils.getVelviRenSingleSuccess(it) }
			.toList().observeOn(AndroidSchedulers.mainThread())
			.subscribe(this::setEverMinders)
			.addTo(setDataDisposable)
	}

	private fun getIds() = multiSelectAdapter.items.value!!.getIds()
	/**
	 * Unlike getIds, this maps every emission of items, so subscribers see the ids again each time
	 * the list changes.
	 */
	fun multiSelectOnlyIds() = multiSelectAdapter.items.map { it.getIds() }

	/**
	 * Keeps only real VelviRen entries, so the add and me rows never count as picked ids.
	 */
	private fun List<MultiSelectAdapter.Item>.getIds() =
		filterIsInstance<GetEverMinders.Response.VelviRen>().map { it.everminderid }

	private data class DummyItem(override val everminderid: String, override val firstname: String, override val pic: String?) : MultiSelectAdapter.Item {
		override val showPopup = false
	}
}
