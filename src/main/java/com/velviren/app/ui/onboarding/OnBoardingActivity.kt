/*
 * Decides which screen a launch leads to. A device with a stored serial id goes straight to the
 * plain flow. A first launch asks Branch for referral data and races that reply against a
 * 30-second timer. The Branch callback and the timer both push a Result into one relay, and only
 * the first value that reaches it is acted on. The plain flow opens the main screen for a
 * logged-in user and shows the onboarding pager otherwise. A referral always shows the pager, and
 * its info is passed to each page and then to registration.
 */
package com.velviren.app.ui.onboarding

import android.os.Bundle
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.View
import com.appsee.Appsee
import com.velviren.app.MyCrashlytics
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.base.BaseActivity
import com.velviren.app.network.VelviRenApi
import com.velviren.app.network.http.VelviRenApiInterface
import com.velviren.app.network.http.HttpClient
import com.velviren.app.network.reqres.ReferralInfo
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.util.loggedClicks
import com.jakewharton.rxbinding2.support.v4.view.RxViewPager
import com.jakewharton.rxrelay2.PublishRelay
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.joda.time.LocalTime
import java.util.concurrent.TimeUnit

class OnBoardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        Appsee.start()

        // A stored serial id means this is not the first launch, so the referral lookup and its
        // timer are skipped entirely.
        if (UserManager.isSerialIdExist()) {
            VelviRenApi.sendDeviceInfo()
            noBranch()
            return
        }
        // The id is stored before the lookup starts, so the next launch takes the early return
        // above even if this one times out.
        UserManager.setSerialId()

        VelviRenApi.sendDeviceInfo()
        val started = LocalTime.now()
        // Set only when a referral id arrives, and captured by the callback. The timeout report
        // can then show whether an id had arrived before the timer fired.
        var initialized: LocalTime? = null
        val publishRelay = PublishRelay.create<Result>()
        // firstOrError keeps only the first Result accepted. Whichever answers first (the timer, a
        // failure path or a referral) decides the route, and later values are ignored.
        publishRelay.firstOrError().subscribe { it ->
            when (it) {
                is Result.Timeout -> {
                    // Sent as a non-fatal report. A null initialized means Branch never delivered
                    // a referral id within the 30 seconds.
                    MyCrashlytics.logException(
                            BranchTimeoutException("started: $started, initialized: $initialized, now: ${LocalTime.now()}"))
                    noBranch()
                }
                is Result.NoBranch -> noBranch()
                is Result.Referred -> startRegistration(it.referralInfo)
            }
        }.addTo(createDisposable)

        // Fall back to the plain flow if Branch does not answer in time
        Observable.just(Result.Timeout)
                .delay(30L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(publishRelay).addTo(createDisposable)

        Branch.getInstance().initSession(object : Branch.BranchUniversalReferralInitListener {
            override fun onInitFinished(referredUniversalLinkObject: BranchUniversalObject?,
                                        linkProperties: LinkProperties?,
                                        error: BranchError?) {
                // A missing object, missing metadata or no referralid key yields null, which leads
                // to the plain flow.
                val hash = referredUniversalLinkObject?.contentMetadata?.customMetadata?.get("referralid")
                if (hash != null) {
                    initialized = LocalTime.now()
                    // The request runs on the io scheduler and reports on the main thread, where
                    // the relay's subscriber may start an activity. A failed request also sends
                    // NoBranch.
                    HttpClient<VelviRenApiInterface>("https://referrals.example:3001/", VelviRenApiInterface::class.java).clientApi
                            .getReferralInfo(hash)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ it ->
                                val info = it.body()
                                // The server marks an unknown referral id with this status, which
                                // is treated like no referral, as is a reply without a body.
                                if (info == null || info.status == "NOSUCHIDENTIFIER") {
                                    publishRelay.accept(Result.NoBranch)
                                } else
                                    publishRelay.accept(Result.Referred(info))
                            }, { publishRelay.accept(Result.NoBranch) })
                } else {
                    // With no referral id, any error is logged, and the plain flow follows either
                    // way.
                    if (error != null)
                        Log.e("MyApp", error.message)
                    publishRelay.accept(Result.NoBranch)
                }
            }
        }, intent.data, this)
    }

    /**
     * Routes without referral data. A logged-in user goes to the main screen and this activity
     * finishes; anyone else sees the pager with no referral.
     */
    private fun noBranch() {
        if (UserManager.isUserLogin()) {
            MainActivity.newIntent()
                    .let(::startActivity)
            finish()
        } else {
            startRegistration(null)
        }
    }

    /**
     * The outcomes the relay carries; only Referred holds data.
     */
    private sealed class Result {
        object Timeout : Result()
        object NoBranch : Result()
        class Referred(val referralInfo: ReferralInfo) : Result()
    }

    /**
     * Shows the onboarding pager. The referral info, possibly null, is handed to every page and
     * later to registration.
     */
    private fun startRegistration(referralInfo: ReferralInfo?) {
        onboardingRoot.setBackgroundResource(R.drawable.onboarding_background)
        onboardingViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = OnboardingFragment.newInstance(position, referralInfo)

            // Must match the positions 0 to 4 that the page fragment handles, because any other
            // position makes it throw.
            override fun getCount() = 5
        }
        RxViewPager.pageSelections(onboardingViewPager)
                .subscribe {
                    // Index 4 is the last of the five pages, where Got it is swapped for Get
                    // started. A null index counts as not last.
                    if (it?.let { it == 4 } == true) {
                        onboardingGotIt.visibility = View.GONE
                        onboardingGetStarted.visibility = View.VISIBLE
                    } else {
                        onboardingGotIt.visibility = View.VISIBLE
                        onboardingGetStarted.visibility = View.GONE
                    }
                }.addTo(createDisposable)

        onboardingTabLayout.setupWithViewPager(onboardingViewPager)
        onboardingGotIt.loggedClicks()
                .subscribe {
                    // Advances one page, and the page-selection subscription above then updates
                    // the buttons.
                    onboardingViewPager.currentItem++
                }.addTo(createDisposable)

        onboardingGetStarted.loggedClicks()
                .subscribe {
                    launchRegistration(referralInfo)
                }.addTo(createDisposable)
    }

    private fun launchRegistration(referralInfo: ReferralInfo?) {
        // Finishing first keeps this screen off the back stack once registration opens.
        finish()
        RegistrationActivity.start(this, referralInfo)
    }

    private class BranchTimeoutException(message: String) : Exception(message)
}
