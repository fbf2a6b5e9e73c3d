/*
 * Contract between the send-wish screen and its presenter: four Observables carry user actions in,
 * and render and the show methods carry results back, with Progress adding loading hooks.
 */
package com.velviren.app.ui.sendwish

import android.net.Uri
import android.view.View
import com.velviren.app.ui.common.Progress
import com.hannesdorfmann.mosby3.mvp.MvpView
import io.reactivex.Observable

interface SendWishView : MvpView, Progress {
    fun showWishPhoto(uri: Uri)
    fun cancelIntent(): Observable<Unit>
    fun sendIntent(): Observable<Unit>
    fun typeWishIntent(): Observable<String>
    fun addPhotoIntent(): Observable<View>
    fun showNoWishTextError()
    fun render(viewState: SendWishViewState)
}
