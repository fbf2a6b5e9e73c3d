/*
 * Runs the send-wish screen with Mosby MVI: each view intent stream is mapped to SendWishViewState
 * values, merged, moved to the main thread and rendered. Images picked through the activity's
 * imageResult are previewed at once, then turned into a File held in file, while typed text is
 * stored in wishText as it arrives. A send reads both fields at that moment and picks the picture
 * or text-only endpoint. The image subscription is created in init and cleared in unbindIntents.
 */
package com.velviren.app.ui.sendwish

import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.reqres.event.GetEvents
import com.velviren.app.network.reqres.event.WishEvent
import com.velviren.app.network.reqres.wish.SendWishPic
import com.velviren.app.util.ValidationUtil
import com.velviren.app.util.progress
import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.util.concurrent.TimeUnit

class SendWishPresenter(private val sendWishView: SendWishView,
                        val sendWishActivity: SendWishActivity,
                        initialViewState: SendWishViewState,
                        val event: GetEvents.Event)
    : MviBasePresenter<SendWishView, SendWishViewState>(initialViewState) {
    // placeholder for the file that will be added
    var file: File? = null
    // placeholder for the wish text
    var wishText: String? = null
    // request for sending the wish, its eventId is set in init
    private val request: WishEvent.Request = WishEvent.Request()
    private val compositeDisposable = CompositeDisposable()

    init {
        request.eventid = event.eventid
        // initialize the subscription that fetches the image file when we receive the uri
        sendWishActivity.imageResult.doOnNext {
            // The preview is shown before the file is ready, so a send made in that gap goes out
            // without the photo.
            sendWishView.showWishPhoto(it.uri)
        }.flatMapSingle {
            it.file.progress(sendWishView)
        }.subscribe { file = it }.addTo(compositeDisposable)
    }

    private fun handleSend(wishpicFile: File?, wishText: String?, eventid: String): Observable<SendWishViewState> {
        // Rejects only when both the text fails validation and no photo is attached; for example,
        // blank text with a photo passes to the picture branch.
        if (!ValidationUtil.isValidString(wishText) && wishpicFile == null) {
            sendWishView.showNoWishTextError()
            return Observable.just(SendWishViewState.SendWishPicNoWishText())
        } else {
            if (wishpicFile != null) {
                // a photo may be sent without any wish text
                return VelviRenApi.sendWishPic(wishpicFile, wishText ?: "", eventid).progress(sendWishView).onErrorReturn { SendWishPic.Response("NoInternet", "1", "BAAAAD") }.flatMapObservable {
                    if (it.isOk()) {
                        return@flatMapObservable Observable.just<SendWishViewState>(SendWishViewState.SendWishPicSuccessResult(event, sendWishActivity.getVelviRenInfo()))
                    } else {
                        return@flatMapObservable Observable.just<SendWishViewState>(SendWishViewState.SendWishPicErrorResult())
                    }
                }
            } else {
                // Reached only with no photo, so the check above has already accepted wishText.
                return VelviRenApi.sendWishWithoutPic(wishText!!, eventid).progress(sendWishView).onErrorReturn { SendWishPic.Response("NoInternet", "1", "BAAAAD") }.flatMapObservable {
                    if (it.isOk()) {
                        return@flatMapObservable Observable.just<SendWishViewState>(SendWishViewState.SendWishPicSuccessResult(event, sendWishActivity.getVelviRenInfo()))
                    } else {
                        return@flatMapObservable Observable.just<SendWishViewState>(SendWishViewState.SendWishPicErrorResult())
                    }
                }
            }
        }
    }

    private fun handleCancel(): Observable<SendWishViewState.SendWishFinish> {
        return Observable.just(SendWishViewState.SendWishFinish())
    }

    private fun handleTypeWish(wish: String?): Observable<SendWishViewState> {
        // The text for the next send is stored before the debounce, in bindIntents.
        return Observable.just(SendWishViewState.SendWishTyping(wish))
    }

    override fun bindIntents() {
        val addPhotoIntent = intent { view ->
            view.addPhotoIntent().flatMap {
                // The dialog is a side effect; the chosen image returns later through imageResult,
                // not through this stream.
                sendWishActivity.showProfilePicDialog(it)
                return@flatMap Observable.just(SendWishViewState.SendWishPhotoAdded())
            }
        }
        val sendIntent = intent { view ->
            view.sendIntent().flatMap {
                // Uses the field values at the moment of the click, not the debounced typing
                // state.
                return@flatMap handleSend(file, wishText, event.eventid)
            }
        }
        val cancelIntent = intent { view ->
            view.cancelIntent().flatMap {
                return@flatMap handleCancel()
            }
        }
        val typeWishIntent = intent { view ->
            view.typeWishIntent().doOnNext { wishText = it }.debounce(500L, TimeUnit.MILLISECONDS).flatMap {
                return@flatMap handleTypeWish(it)
            }
        }
        val allIntents = Observable.merge(sendIntent, cancelIntent, typeWishIntent, addPhotoIntent)

        // debounce emits on a background scheduler, so rendering must be moved back to the main
        // thread.
        subscribeViewState(allIntents.observeOn(AndroidSchedulers.mainThread())) { view, vState -> view.render(vState) }
    }

    override fun unbindIntents() {
        // Disposes the image subscription from init before the base class unbinds the intents.
        compositeDisposable.clear()
        super.unbindIntents()
    }


}
