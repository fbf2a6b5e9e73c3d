/*
 * Walks the registration screen through its pager tabs (details, birthday, verification) against a
 * stub server that each test instance starts. Helpers open the screen with the intent the tour
 * fires, type into fields, click views and popup items, and send SMS broadcasts. The assertions
 * then check the server's recorded SMS, users, everminders, events and files. The tests rely on
 * the order the flow keeps: details must pass validation before the birthday tab, the birthday
 * step leads to the code SMS, and a right code finishes the activity and starts the main screen.
 * tearDown destroys the controller and resets the RxJava hooks, so one test's scheduler does not
 * carry into the next.
 */
package com.velviren.app.registration

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.velviren.app.AppTestRunner
import com.velviren.app.R
import com.velviren.app.UserManager
import com.velviren.app.network.reqres.ReferralInfo
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.registration.RegistrationActivity
import com.velviren.app.ui.registration.view.pager.RegistrationPagerAdapter.Tab
import com.velviren.app.pickPicture
import com.velviren.app.waitFor
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistrationTest {
    /**
     * Each test instance starts its own server, and its recorded SMS and records are what the
     * assertions read.
     */
    private val server = StubServer.start()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A ten-digit number such as 5551234567: the fixed "555" plus a random seven-digit part, so
     * separate runs rarely share a number.
     */
    private val phone = "555" + (1000000..9999999).random()
    private lateinit var controller: ActivityController<RegistrationActivity>
    /**
     * This reads through the controller on every use, so it gives the activity that open() built.
     * Using it before open() throws, because controller is lateinit.
     */
    private val a get() = controller.get()

    @After
    fun tearDown() {
        // A test that fails before open() leaves the controller unset, and this check keeps
        // teardown from throwing a second exception of its own.
        if (::controller.isInitialized) controller.destroy()
        // Undoes the computation scheduler handler that wrongCodeTimeoutAndResend installs.
        RxJavaPlugins.reset()
    }

    /** Opens registration with the intent the tour's "Get started" fires. */
    private fun open(referral: ReferralInfo? = null) {
        // A plain Activity acts as the caller so that start() runs as the tour runs it. Its
        // recorded next intent, with any referral extra, then builds the registration screen.
        val tour = Robolectric.buildActivity(Activity::class.java).setup().get()
        RegistrationActivity.start(tour, referral)
        controller = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(tour).nextStartedActivity).setup()
    }

    private fun click(id: Int) = a.findViewById<View>(id).let {
        // A disabled view would ignore the click without any error, so this assert makes a blocked
        // button fail here rather than at a later wait.
        assertTrue(it.isEnabled)
        it.performClick()
        // A wait whose condition is already true, used as a settle step after each click.
        waitFor("idle") { true }
    }
    private fun type(id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks an item of the popup menu last shown. */
    private fun pick(title: String) {
        var list: View = shadowOf(app).latestPopupWindow.contentView
        // The popup's content view may wrap the list in containers, so this descends through first
        // children until it reaches the ListView. A view on that path that is not a ViewGroup
        // throws ClassCastException.
        while (list !is ListView) list = (list as ViewGroup).getChildAt(0)
        // The position is that of the first adapter item whose text equals the title, and no match
        // throws NoSuchElementException. The item is clicked with a null view and id 0.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }, 0)
        waitFor("idle") { true }
    }

    private fun details(first: String, last: String, phone: String) {
        type(R.id.edtFirstName, first)
        type(R.id.edtLastName, last)
        type(R.id.edtPhone, phone)
        click(R.id.registrationDetailsButton)
    }

    /** Takes the date picker's default date and goes on to verification. */
    private fun birthday(): String {
        click(R.id.edtAnniversaryDate)
        // Done accepts the date the dialog shows preset. The button text read next is returned, so
        // callers can compare it with the saved event.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDone).performClick()
        val shown = text(R.id.buttonBirthDateText)
        click(R.id.registrationBirthdayButton)
        return shown
    }

    /** The SMS arrives as SmsRetriever delivers it. */
    private fun receiveSms(sms: String) = app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms))

    /** Opens registration, sends the details and types a wrong code; gives the first SMS. */
    private fun sendWrongCode(): String {
        open()
        details("Mira", "Stone", phone)
        birthday()
        // The server's SMS log is keyed by country code and number joined together. With no
        // country picked, that code is "1" here, e.g. 15551234567.
        waitFor("the code SMS") { server.lastSms("1$phone") != null }
        val first = server.lastSms("1$phone")
        // Types "1111" when the first SMS contains "0000" and "0000" otherwise, so the typed code
        // differs from the one the SMS holds.
        type(R.id.edtVerificationCode, if (first.contains("0000")) "1111" else "0000")
        click(R.id.registrationVerificationButton)
        return first
    }

    /**
     * Pulls recorded intents one by one until one targets MainActivity, skipping any started
     * before it. If none does, the sequence ends at null and first() throws.
     */
    private fun main(): Intent = generateSequence { shadowOf(a).nextStartedActivity }
            .first { it.component?.className == MainActivity::class.java.name }

    /** Details with avatar and country popup, birthday picker, code read from the SMS, register, main screen. */
    @Test
    fun registerWithSmsCode() {
        open()
        // A 40 by 40 PNG written to the cache dir gives the gallery result a real file Uri to
        // load.
        val png = File(app.cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        click(R.id.registrationDetailsAvatar)
        pick("From Gallery")
        val gallery = shadowOf(a).nextStartedActivityForResult
        // The gallery request is answered directly with RESULT_OK and the file Uri. The avatar
        // image must then be visible.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.chooseAvatarImage).visibility)
        click(R.id.edtCountryCode)
        pick("United Kingdom")
        // The pick writes the dialing code into the field. The digits without the plus, "44", are
        // the code checked on the server below.
        assertEquals("+44", text(R.id.edtCountryCode))
        details("Mira", "Stone", phone)
        assertEquals(Tab.BIRTHDAY, a.registrationView.currentPageTab)

        val birthday = birthday()
        assertEquals(Tab.VERIFICATION, a.registrationView.currentPageTab)
        // After the UK pick, the SMS key becomes "44" plus the number instead of "1" plus the
        // number.
        waitFor("the code SMS") { server.lastSms("44$phone") != null }

        val sms = server.lastSms("44$phone")
        receiveSms(sms)
        waitFor("the code") { text(R.id.edtVerificationCode).isNotEmpty() }
        // The field is filled from the broadcast text, so the code it shows must appear within
        // that SMS.
        assertTrue(sms.contains(text(R.id.edtVerificationCode)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.verificationOk).performClick()

        waitFor("registration") { a.isFinishing }
        // UserManager holds the ids of the account just registered. The server's user record and
        // the user's own everminder record are matched through them.
        val user = server.users().single { it.userid == UserManager.user.userId }
        val me = server.everminders(user.userid).single { it.everminderid == user.everminderid }
        assertEquals(listOf("Mira", "Stone", "44", phone), listOf(me.firstname, me.lastname, me.ccode, me.phone))
        // The birthday is stored as an event whose everlist holds only the user's own everminder
        // id. Month 6 and day 15 come from the picker's preset date, and the event's year must
        // appear in the text birthday() returned.
        val event = server.events().single { it.everlist == listOf(me.everminderid) && it.eventtype == "birthday" }
        assertTrue(birthday.contains(event.year) && event.month == "6" && event.day == "15")
        // Push token, avatar upload and device info are polled together after the activity
        // finishes, instead of being asserted at once.
        waitFor("token, device info and avatar") {
            server.deviceIds().containsKey(user.userid) && server.file("profiles/${me.everminderid}.png") != null &&
                    server.deviceInfo()[UserManager.user.serialId]?.get("userid") == user.userid
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, main()).setup().get()
        // The main screen that registration starts must open on pager page 1.
        assertEquals(1, main.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
    }

    /** A referral pre-fills details and birthday; a photo picked last is uploaded; the code is typed by hand. */
    @Test
    fun referralPrefillsAndTypedCode() {
        // The referral carries the names, country code "1", the test's number, the referrer's name
        // and the numbers 3, 4, 1990. The last three come back below as month 3, day 4 and year
        // 1990.
        open(ReferralInfo("STATUSOK", "Rina", "Levi", "1", phone, "Hosty", 3, 4, 1990))
        assertEquals(listOf("Rina", "Levi", "+1", phone),
                listOf(text(R.id.edtFirstName), text(R.id.edtLastName), text(R.id.edtCountryCode), text(R.id.edtPhone)))
        assertEquals("Please confirm the information Hosty has entered for you.", text(R.id.registrationDetailsFooter))
        // The photo is picked after the fields are prefilled. Its upload is awaited at the end
        // under the user's everminder id.
        pickPicture(a, a.findViewById(R.id.registrationDetailsAvatar))
        click(R.id.registrationDetailsButton)
        assertEquals("Hosty has added your birthday already! Please confirm.", text(R.id.registrationBirthdayText))
        click(R.id.registrationBirthdayButton)
        waitFor("the code SMS") { server.lastSms("1$phone") != null }

        // Takes the first run of four digits in the SMS as the code and types it by hand; no
        // broadcast is sent.
        type(R.id.edtVerificationCode, Regex("\\d{4}").find(server.lastSms("1$phone"))!!.value)
        click(R.id.registrationVerificationButton)
        waitFor("registration") { a.isFinishing }
        val user = server.users().single { it.userid == UserManager.user.userId }
        // main() throws if no MainActivity intent was recorded, so this check also proves that the
        // main screen was started.
        assertNotNull(main())
        val event = server.events().single { it.everlist == listOf(user.everminderid) && it.eventtype == "birthday" }
        assertEquals(listOf("1990", "3", "4"), listOf(event.year, event.month, event.day))
        waitFor("the photo") { server.file("profiles/${user.everminderid}.png") != null }
    }

    /** The details page's checks, in their order, each as a toast; the page stays; a number the server refuses. */
    @Test
    fun detailsValidationToasts() {
        open()
        // A hyphen typed inside a name is checked against the character after it.
        a.findViewById<EditText>(R.id.edtFirstName).run { setText("Ann Lee"); text.insert(3, "-"); assertEquals("Ann Lee", text.toString()) }
        // Each pair holds three fields to submit and the toast they must raise. The pager must
        // stay on DETAILS after every case.
        for ((input, message) in listOf(
                Triple("Mira", "Stone", "555") to "Please enter a valid phone number.",
                Triple("Mi", "Stone", phone) to "The first name must have at least three letters.",
                Triple("Mira", "St", phone) to "The last name must have at least three letters.")) {
            details(input.first, input.second, input.third)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertEquals(Tab.DETAILS, a.registrationView.currentPageTab)
        }
        // A number the server refuses (/sendCellInfo fails) leads back to the details page.
        details("Mira", "Stone", "000000")
        birthday()
        // The refusal comes back only after the birthday step has sent the number, so the toast is
        // polled.
        waitFor("the server's refusal") { ShadowToast.getTextOfLatestToast() == "Invalid phone number" }
        assertEquals(Tab.DETAILS, a.registrationView.currentPageTab)
    }

    /** A wrong code shows the error and Resend; no code within 30 s shows the timeout; Resend sends a new SMS. */
    @Test
    fun wrongCodeTimeoutAndResend() {
        val clock = TestScheduler()
        // A TestScheduler as the computation scheduler holds its timers until advanceTimeBy moves
        // the clock. The 30-second timeout therefore fires only at the line that advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val first = sendWrongCode()
        waitFor("the error") { a.findViewById<View>(R.id.wrongTextCodeTv).isShown }
        assertEquals(a.getString(R.string.wrong_code_text), text(R.id.wrongTextCodeTv))
        // A wrong code clears the field.
        assertEquals("", text(R.id.edtVerificationCode))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnResend).visibility)

        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        waitFor("the timeout") { text(R.id.wrongTextCodeTv) == a.getString(R.string.timeout_code_text) }

        click(R.id.btnResend)
        assertEquals(a.getString(R.string.verification_code_resend), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnResend).visibility)
        // !== compares identity, so any new SMS object the server records counts, even one with
        // the same text.
        waitFor("a new SMS") { server.lastSms("1$phone") !== first }
    }

    /** After a wrong code and Resend, the new SMS opens one dialog, not one per send. */
    @Test
    fun resendThenSmsOpensOneDialog() {
        val first = sendWrongCode()
        waitFor("Resend") { a.findViewById<View>(R.id.btnResend).isShown }
        click(R.id.btnResend)
        waitFor("a new SMS") { server.lastSms("1$phone") !== first }

        receiveSms(server.lastSms("1$phone"))
        waitFor("the code") { text(R.id.edtVerificationCode).isNotEmpty() }
        // Counting only the dialogs still showing tells one dialog apart from several stacked up
        // by repeated sends.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    /** The pager marks the details page visible before its view exists, and again on Back: the first name gets the focus. */
    @Test
    fun backToDetailsFocusesFirstName() {
        open()
        details("Mira", "Stone", phone)
        assertEquals(Tab.BIRTHDAY, a.registrationView.currentPageTab)
        // Back on the birthday tab returns the pager to DETAILS. The focus check covers the second
        // time that page is marked visible.
        a.onBackPressed()
        waitFor("idle") { true }
        assertEquals(Tab.DETAILS, a.registrationView.currentPageTab)
        assertTrue(a.findViewById<View>(R.id.edtFirstName).isFocused)
    }
}
