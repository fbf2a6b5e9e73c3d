/*
 * Single-select button that lets the user pick one VelviRen, shows that choice's name and avatar,
 * and offers Replace or Remove once something is set. A click opens the chooser screen directly
 * while empty, or the popup once filled. A chooser result is drawn on the button and then pushed
 * through the relay that singleSelectObservable exposes. Every setData overload ends in the
 * private name/pic version, which sets hasData. Remove cancels any pending lookup, restores the
 * default text and icon, and emits on onRemoveData.
 */
package com.velviren.app.ui.chooseeverminders.api

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.velviren.app.R
import com.velviren.app.data.velviren.model.RepoVelviRenInfo
import com.velviren.app.network.reqres.velviren.GetEverMinders
import com.velviren.app.ui.chooseeverminders.ChooseEverMindersActivity
import com.velviren.app.ui.common.rx.RxPopup
import com.velviren.app.ui.sources.SourceUtils
import com.velviren.app.util.dpToPx
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.choose_velviren_button_layout.view.*

class ChooseVelviRenSingleSelectButton : BaseChooseVelviRenButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        // These labels are both the popup items and the values matched in itemClicks, so renaming
        // one breaks that when.
        private const val REMOVE = "Remove"
        private const val REPLACE = "Replace"
    }

    // False makes a click open the chooser directly; true shows the Replace/Remove popup instead.
    private var hasData = false
    private val rxPopup = RxPopup(this).apply {
        setItems(listOf(REPLACE, REMOVE))
    }

    private var defaultText: String? = null
    // Supplies the ids passed to the chooser; when null, an empty list is passed.
    var existingEverMindersCallback: (() -> List<String>)? = null
    var onRemoveData: PublishSubject<Unit> = PublishSubject.create<Unit>()
    var hideSelf = true

    init {
        // Must come before setDefaultIcon, because imvButton only exists once the layout is
        // inflated.
        View.inflate(context, R.layout.choose_velviren_button_layout, this)
        setDefaultIcon()
    }

    private val velviren = PublishRelay.create<GetEverMinders.Response.VelviRen>()
    // Not tied to compositeDisposable: its clear() on detach would dispose this for good, and
    // every later lookup with it.
    private val setDataDisposable = CompositeDisposable()

    // Popup and click handling are wired here, on each attach, into the inherited
    // compositeDisposable rather than in init.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rxPopup.itemClicks
                .subscribe {
                    when (it) {
                        REMOVE -> clearData()
                        REPLACE -> startReplace()
                    }
                }.addTo(compositeDisposable)

        compositeDisposable += loggedClicks().subscribe {
            if (hasData) {
                rxPopup.show()
            } else {
                startReplace()
            }
        }
    }

    // Stored so that clearData can restore this text after a removal.
    fun setDefaultText(defaultText: String) {
        this.defaultText = defaultText
        setButtonText(defaultText)
    }

    // Opens the single-select chooser; the picked VelviRen is shown on the button and forwarded to subscribers
    private fun startReplace() = ChooseEverMindersActivity.startSingleSelect(
            context as Activity,
            title,
            subtitle,
            existingEverMindersCallback?.invoke() ?: emptyList(),
            hideSelf)
            .doOnNext { setData(it) }
            .subscribe(velviren)

    private fun setButtonText(text: String?) {
        tvText.text = text
    }

    // Adds a 1dp white border, which setDefaultIcon resets to 0 for the placeholder.
    private fun setButtonIcon(picUrl: String?) = imvButton.apply {
        loadAvatar(picUrl)
        borderColor = Color.WHITE
        borderWidth = dpToPx(1)
    }

    private fun setDefaultIcon() {
        imvButton.setImageResource(R.drawable.question_mark).also {
            imvButton.borderWidth = dpToPx(0)
        }
    }

    // Emits only choices made through the chooser, not values applied by the public setData
    // overloads.
    fun singleSelectObservable(): PublishRelay<GetEverMinders.Response.VelviRen> {
        return velviren
    }

    private fun setData(velviren: GetEverMinders.Response.VelviRen) {
        // Cancels any pending id lookup first, so a slow setData(velvirenId) result cannot
        // overwrite a newer choice.
        setDataDisposable.clear()
        setData(velviren.firstname, velviren.pic)
    }

    fun setData(repoVelviRenInfo: RepoVelviRenInfo) {
        setDataDisposable.clear()
        setData(repoVelviRenInfo.firstName, repoVelviRenInfo.picUrl)
    }

    // The name and picture are applied on the main thread when the lookup succeeds; a later
    // setData or clearData cancels a lookup still in flight.
    fun setData(velvirenId: String) {
        setDataDisposable.clear()
        SourceUtils.getVelviRenSingleSuccess(velvirenId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    setData(it.firstname, it.pic)
                }.addTo(setDataDisposable)
    }

    private fun setData(name: String?, picUrl: String?) {
        hasData = true
        setButtonText(name)
        setButtonIcon(picUrl)
    }

    // The relay emits nothing on removal, so subscribers learn of it only through onRemoveData,
    // which fires after the view is reset.
    private fun clearData() {
        setDataDisposable.clear()
        hasData = false
        setButtonText(defaultText)
        setDefaultIcon()
        onRemoveData.onNext(Unit)
    }
}
