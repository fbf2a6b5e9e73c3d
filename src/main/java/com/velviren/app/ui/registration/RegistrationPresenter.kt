/*
 * Drives a multi-page registration flow. It subscribes to the splash, details, birthday and
 * verification streams and stores their values in a RegistrationNetworkHelper. When the
 * verification page is reached, it requests an SMS code, waits for the code to arrive and then
 * registers the user. Every page switch goes through goToPrevPage or goToNextPage, which call
 * onPageChange. compositeDisposable lasts until onDestroy, while verificationDisposable holds only
 * the current code send. onDestroy must be called to release both, close any open dialog and
 * destroy the child presenters.
 */
package com.velviren.app.ui.registration

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.velviren.app.App
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.RegistrationBroadcastReceiver
import com.velviren.app.UserManager
import com.velviren.app.data.velviren.VelviRenRepositoryVelviRenImpl
import com.velviren.app.network.VelviRenApi
import com.velviren.app.ui.registration.base.RegistrationBasePresenter
import com.velviren.app.ui.registration.birthday.BirthdayFragment
import com.velviren.app.ui.registration.details.DetailsPresenter
import com.velviren.app.ui.registration.splash.SplashPresenter
import com.velviren.app.ui.registration.verification.VerificationPresenter
import com.velviren.app.ui.registration.view.RegistrationView
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter
import com.velviren.app.util.AppSignatureHelper
import com.velviren.app.util.closeKeyboard
import com.velviren.app.util.loggedClicks
import com.velviren.app.util.log
import com.velviren.app.util.showCustomDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

/**
 * birthdayFragment is used only to subscribe during construction and is not stored.
 */
class RegistrationPresenter(
        splashPresenter: SplashPresenter,
        val detailsPresenter: DetailsPresenter,
        birthdayFragment: BirthdayFragment,
        private val verificationPresenter: VerificationPresenter,
        private val registrationView: RegistrationView,
        private val registrationActivity: RegistrationActivity
) {
    /**
     * Set when a received code opens the verification dialog and reset to null by its dismiss
     * listener, so onDestroy closes only a dialog that is still showing.
     */
    private var dialog: Dialog? = null
    /**
     * Holds the personal data, birthday and verify code pushed in by the screen streams, which
     * startRegistrationFlow later sends.
     */
    val registrationNetworkHelper = RegistrationNetworkHelper()

    /**
     * Kept only so onDestroy can forward to each child presenter; birthdayFragment is not
     * included.
     */
    private val presenters = listOf<RegistrationBasePresenter>(
            splashPresenter,
            detailsPresenter,
            verificationPresenter
    )

    /**
     * Holds the subscriptions of one code send, the SMS relay chain and the 30-second timeout; it
     * is cleared on each page change and on each resend.
     */
    private val verificationDisposable = CompositeDisposable()
    /**
     * These subscriptions are made at construction, before any page is shown.
     */
    private val compositeDisposable = CompositeDisposable().apply {
        splashPresenter.delegateGetStarted()
                .subscribe {
                    registrationView.goToNextPage()
                }.addTo(this)
        detailsPresenter.obsDetails
                .subscribe {
                    // prepareCcode's result is asserted non-null, so a country code it returns
                    // null for throws inside this subscriber.
                    val ccode = registrationNetworkHelper.prepareCcode(it.ccode)!!
                    registrationNetworkHelper.personalData = RegistrationNetworkHelper.PersonalData(it.firstName,
                            it.lastName, it.phone, ccode, it.pic)
                }.addTo(this)
        birthdayFragment.birthday
                .subscribe {
                    // The year is asserted non-null, while month and day are passed through as
                    // they are.
                    registrationNetworkHelper.birthday =
                            RegistrationNetworkHelper.Birthday(it.year!!, it.month, it.day)
                }.addTo(this)
        verificationPresenter.verificationObs
                .subscribe {
                    registrationNetworkHelper.verifyCode = it
                }.addTo(this)
        verificationPresenter.resendObs
                .subscribe {
                    // Drops the earlier send's SMS relay and timeout subscriptions, as onPageChange does.
                    verificationDisposable.clear()
                    sendRegistrationCode()
                }.addTo(this)
    }

    /**
     * The view moves first, so onPageChange reads the new page's tab.
     */
    fun goToPrevPage() {
        registrationView.goToPrevPage()
        onPageChange()
    }

    fun goToNextPage() {
        registrationView.goToNextPage()
        onPageChange()
    }

    /**
     * Called once the code dialog closes. A request error or a missing usercode marks the code as
     * wrong; otherwise the ids are stored, the token and device info are sent, an optional photo
     * is uploaded and the main activity starts.
     */
    fun startRegistrationFlow() {
        registrationNetworkHelper.startRegistrationRequest()
                .doOnError { verificationPresenter.verificationCodeNotCorrect() }
                .filter {
                    // A null usercode empties the Maybe, so the main activity is not started.
                    if (it.usercode == null) {
                        verificationPresenter.verificationCodeNotCorrect(); false
                    } else true
                }
                .flatMapSingleElement {
                    UserManager.setUserId(it.userid)
                    UserManager.setUserCode(it.usercode)
                    registrationActivity.sendToken()
                    VelviRenApi.sendDeviceInfo()
                    // Send image
                    val pic = registrationNetworkHelper.personalData!!.pic
                    // With no picture chosen, the chain goes straight on to the main activity.
                    if (pic.isNullOrEmpty()) {
                        Single.just(Unit)
                    } else {
                        // A non-empty pic requires an image result to be present, or this throws.
                        val imageData = registrationActivity.imageResult.value!!
                        // An upload failure is logged and mapped to Unit, so registration still
                        // finishes.
                        imageData.file
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap { file ->
                                    VelviRenRepositoryVelviRenImpl.sendContactImage(it.everminderid, file)
                                }
                                .map { }
                                .onErrorReturn { log(it) }
                    }
                }
                // The error is already shown as a wrong code by doOnError above.
                .subscribeBy(onError = {}) {
                    registrationActivity.startMainActivity()
                }.addTo(compositeDisposable)
    }

    private fun onPageChange() {
        // Clearing here cancels a pending timeout or relay listener from an earlier visit before
        // the verification page sends a new code.
        closeKeyboard()
        verificationDisposable.clear()

        if (registrationView.currentPageTab == RegistrationPagerAdapter.Tab.VERIFICATION) {
            sendRegistrationCode()
        }
    }

    private fun sendRegistrationCode() {
        // The first app signature hash is sent with the cell request; first() throws if there is
        // none.
        val appSignatures = AppSignatureHelper(App.instance).appSignatures
        val hash = appSignatures.first()
        // Each code from the relay fills the field and opens a dialog. flatMapSingle holds back
        // startRegistrationFlow until that dialog is dismissed.
        RegistrationBroadcastReceiver.relay
                .doOnNext {
                    verificationPresenter.setVerificationCode(it)
                }
                .flatMapSingle {
                    // Completes once the verification dialog is dismissed
                    Single.create<Unit> { emitter ->
                        dialog = showCustomDialog(registrationActivity, R.layout.dialog_verification).apply {
                            // Scoped to this dialog, so the click subscriptions end with it.
                            val dialogDisposable = CompositeDisposable()
                            findViewById<View>(R.id.verificationRoot).run {
                                // A click on either the close icon or the OK text dismisses the
                                // dialog.
                                listOf<View>(findViewById<ImageView>(R.id.verificationClose),
                                        findViewById<TextView>(R.id.verificationOk))
                                        .map { it.loggedClicks() }
                                        .merge()
                                        .subscribe { dismiss() }
                                        .addTo(dialogDisposable)
                            }
                            // Dismissal resumes the chain above, which then runs
                            // startRegistrationFlow.
                            setOnDismissListener {
                                dialog = null
                                dialogDisposable.dispose()
                                emitter.onSuccess(Unit)
                            }
                        }
                    }
                }
                .subscribe {
                    startRegistrationFlow()
                }.addTo(verificationDisposable)
        SmsRetriever.getClient(App.instance).run {
            startSmsRetriever().addOnCompleteListener {
                // A failed retriever start is only logged; the code request below is still sent.
                if (!it.isSuccessful) {
                    MyCrashlytics.logException(UnsuccessfulStartRetrieverException())
                }

                // On error the pager moves back two pages and a toast is shown. On success a
                // 30-second timer calls showTimeout unless a page change, resend or onDestroy
                // clears it first.
                registrationNetworkHelper.startSendCellInfoRequest(hash)
                        .subscribeBy(
                                onError = {
                                    registrationView.goToPrevPage()
                                    registrationView.goToPrevPage()
                                    Toast.makeText(registrationActivity, "Invalid phone number", Toast.LENGTH_SHORT).show()
                                },
                                onSuccess = {
                                    Observable.just(Unit)
                                            .delay(30, TimeUnit.SECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                verificationPresenter.showTimeout()
                                            }.addTo(verificationDisposable)
                                })
            }
        }
    }

    private class UnsuccessfulStartRetrieverException : Exception()

    private fun closeKeyboard() {
        /**
         * The cast throws if registrationView is not a View.
         */
        closeKeyboard(registrationView as View)
    }

    fun onDestroy() {
        // Both disposables are released before the dialog is dismissed, so its dismiss listener
        // cannot trigger registration.
        verificationDisposable.dispose()
        compositeDisposable.dispose()
        dialog?.dismiss()
        presenters.forEach { it.onDestroy() }
    }

}
