/*
 * Turns a RecyclerView into a vertical snapping date picker by installing a linear layout manager,
 * the adapter and a LinearSnapHelper. Whenever scrolling becomes idle, the first completely
 * visible item is pushed into a relay. onSnapObs drops repeated dates and then rewrites the
 * adapter list so that only rows with the snapped text are highlighted. showData loads the rows,
 * marks the initial selection and scrolls to it.
 */
package com.velviren.app.ui.common.datepicker

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import com.velviren.app.ui.common.datepicker.base.DatePickerRvData
import com.velviren.app.util.ViewUtil
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

class DatePickerRvWrapper(recyclerView: RecyclerView, context: Context) {

    companion object {
        private const val PADDING_DP = 16
        /**
         * Converted once when the companion is initialised; it is also the offset used for the
         * initial scroll in showData.
         */
        val PADDING_TOP_BOTTOM_PX = ViewUtil.dpToPx(PADDING_DP)
    }

    private val adapter = DatePickerRvAdapter()
    private val onSnapSubject: PublishRelay<DatePickerRvData> = PublishRelay.create()
    private val layoutManager = LinearLayoutManager(context)

    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // Returns -1 when no row is completely visible, for example when the list is
                    // empty, and then nothing is published.
                    val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (-1 < pos) {
                        val item = adapter.items[pos]
                        onSnapSubject.accept(item)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        LinearSnapHelper().attachToRecyclerView(recyclerView)
    }

    /**
     * The getter builds a new chain on every access, so each subscriber gets its own duplicate
     * filter and its own adapter rewrite. The key ignores isSnap, so settling on "5" twice in a
     * row emits only once.
     */
    val onSnapObs: Observable<DatePickerRvData> get() =
        onSnapSubject.distinctUntilChanged { item: DatePickerRvData -> item.copy(isSnap = false) }.doOnNext { snapItem ->
            val oldItems = adapter.items
            // Every row whose text equals the snapped text is marked; the adapter's diff then
            // rebinds only the rows whose isSnap flag flipped.
            adapter.items = oldItems.map { it.copy(isSnap = it.text == snapItem.text) }
        }

    fun showData(data: List<DatePickerRvData>, initialPosition: Int) {
        // Example: with three items and initialPosition 2, the isSnap flags become false, false,
        // true.
        adapter.items = data.mapIndexed { i, item -> item.copy(isSnap = i == initialPosition) }
        layoutManager.scrollToPositionWithOffset(initialPosition, PADDING_TOP_BOTTOM_PX)
    }
}
