/*
 * Collects the registration details form into one mutable Details object, pre-filled from optional
 * referral info, and re-checks it after every edit. Text and country-code edits update the button
 * state and, when the details are valid, push them through obsDetails. An avatar picked through
 * the hosting CameraActivity only sets the picture and emits when valid, leaving the button
 * unchanged.
 */
package com.velviren.app.ui.registration.details

import com.velviren.app.R
import com.velviren.app.base.CameraActivity
import com.velviren.app.network.reqres.ReferralInfo
import com.velviren.app.ui.common.ChooseAvatarView
import com.velviren.app.ui.registration.base.RegistrationBasePresenter
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.subjects.PublishSubject

class DetailsPresenter(
    private val detailsView: DetailsFragment,
    referralInfo: ReferralInfo?
) : RegistrationBasePresenter(detailsView) {

    val details = Details()
    /**
     * Every emission carries the same details instance, so a subscriber that keeps it also sees
     * later edits.
     */
    val obsDetails: PublishSubject<Details> = PublishSubject.create()


    init {
        referralInfo?.let {
            details.firstName = it.firstname
            details.lastName = it.lastname
            // The referral phone number is copied only together with a non-empty country code.
            if (!it.ccode.isNullOrEmpty()){
                details.ccode = it.ccode
                details.phone = it.phonenumber!!
            }
        }
    }

    override fun initReactions() {
        details.ccode="1"
        (detailsView.requireActivity() as CameraActivity).imageResult
            .subscribe {

                detailsView.view!!.findViewById<ChooseAvatarView>(
                    R.id.registrationDetailsAvatar).setAvatar(it.uri.toString(),

                )
                details.pic = it.uri.toString()
                if (details.isValid)
                    obsDetails.onNext(details)
            }.addTo(compositeDisposable)

        with(detailsView) {
            // Each doOnNext writes its field before the merged subscriber reads isValid.
            // startWith(Unit) runs that check once at subscription, so the button state is set
            // before any input.
            listOf(
                userActionTypeFirstName().doOnNext { details.firstName = it.toString() },
                userActionTypeLastName().doOnNext { details.lastName = it.toString() },
                userActionTypePhoneNumber().doOnNext { details.phone = it.toString() },
                selectCountryCode().doOnNext { details.ccode = it.code }
            ).merge().startWith(Unit).subscribe {
                shootBalloon()
                val isValid = details.isValid
                detailsView.buttonEnabled.accept(isValid)
                if (isValid)
                    obsDetails.onNext(details)
            }.addTo(compositeDisposable)
        }

    }
}
