/*
 * Hosts the reminders list screen. It builds the view and its presenter, reloads the shared source
 * each time the fragment resumes, and sends the activity's add button to the creation screen. On
 * resume it may also schedule a one-time highlight around that add button, shown one second later
 * as a ring cut into a tinted overlay. The pending timer lives in disposable and is cancelled on
 * pause and on view destruction, so the highlight never appears after the user leaves. The shown
 * flag and the showShowcase preference keep it from coming back once it has been displayed or
 * dismissed.
 */
package com.velviren.app.ui.velviren.everminders

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.ui.common.SearchableList
import com.velviren.app.ui.velviren.createeverminder.CreateVelviRenActivity
import com.velviren.app.ui.velviren.everminders.view.EverMindersView
import com.velviren.app.ui.main.MainActivity
import com.velviren.app.ui.main.view.FragmentLifecycle
import com.velviren.app.ui.sources.VelviRenSource
import com.velviren.app.util.dpToPx
import com.velviren.app.util.loggedClicks
import com.github.amlcurran.showcaseview.MaterialShowcaseDrawer
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener
import com.github.amlcurran.showcaseview.targets.ViewTarget

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

class EverMindersFragment : FragmentLifecycle() {

    private lateinit var everMindersView: EverMindersView
    /**
     * Nullable because onDestroy can run without onCreateView having assigned it; the safe call
     * then skips the presenter.
     */
    private var everMindersPresenter: EverMindersPresenter? = null

    /**
     * Non-null only while the highlight is on screen, because the hide listener resets it; hide
     * calls made after that do nothing.
     */
    var showcaseView: ShowcaseView? = null
    /**
     * Set when the highlight is built and never reset here, so it appears at most once per
     * fragment instance.
     */
    var shown = false
    /**
     * The pending one-second timer; while it is non-null, a second resume cannot schedule another
     * one.
     */
    private var disposable: Disposable? = null

    /**
     * Creates a fresh view and presenter on each call and links them both ways; the presenter
     * starts listening to the source as soon as it is constructed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        everMindersView = EverMindersView(this)
        val presenter = EverMindersPresenter(everMindersView)
        everMindersView.presenter = presenter
        everMindersPresenter = presenter
        return everMindersView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap on the add button ends onboarding for good: it hides any visible highlight, turns
        // the preference off, then opens the creation screen.
        viewCreatedDisposable += (requireActivity() as MainActivity)
                .findViewById<ImageView>(R.id.btnAddContact).loggedClicks().subscribe {
                    showcaseView?.hide()
                    MyPreferences.showShowcase = false
                    CreateVelviRenActivity.start(requireActivity())
                }

        // Forwards the list's search focus changes into searchFocusChanges for as long as this
        // view exists.
        everMindersView.findViewById<SearchableList>(R.id.evermindersList)
                .searchFocusChanges.subscribe(searchFocusChanges).addTo(viewCreatedDisposable)
    }

    override fun onDestroy() {
        everMindersPresenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * The result is not returned here; the list only changes through the presenter's subscription
     * to the same source.
     */
    private fun refresh() {
        VelviRenSource.reload()
    }

    override fun onFragmentResume() {
        refresh()

        // Shows the onboarding showcase for the add button one second after resuming
        if (!shown && disposable == null && MyPreferences.showShowcase && activity != null) {
            // The delay runs on a background scheduler by default, so observeOn brings the
            // subscriber back to the main thread before any view is touched or built.
            disposable = Observable.just(Unit)
                    .delay(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Marked first, so every later resume of this fragment instance fails the
                        // guard above.
                        shown = true

                        val contentText = Html.fromHtml("<br>Make an <b>VelviRen</b> from scratch or add one from contacts to get reminded about their <b>birthdays</b> and <b>anniversaries</b>.<br><br><b>Invite</b> them to the app, and they'll get reminded about yours too!")
                        val newShowcaseView = ShowcaseView.Builder(requireActivity())
                                .setTarget(ViewTarget((requireActivity() as MainActivity).findViewById<ImageView>(R.id.btnAddContact)))
                                .setContentTitle("\n\nCreate an VelviRen!")
                                .setContentText(contentText)
                                .hideOnTouchOutside()
                                .setShowcaseDrawer(object : MaterialShowcaseDrawer(resources) {
                                    // Draws a 28dp circle with SRC, which replaces the overlay
                                    // pixels there. It then draws a 15dp circle with MULTIPLY and
                                    // zero source alpha, which multiplies the destination alpha by
                                    // zero and clears the centre. The result is a ring 13dp wide
                                    // (28 − 15) centred on the add button at x, y.
                                    override fun drawShowcase(buffer: Bitmap, x: Float, y: Float, scaleMultiplier: Float) {
                                        val circleRadius = requireContext().dpToPx(28)
                                        val circleRadiusCut = requireContext().dpToPx(15)
                                        val mErasePaint = Paint()
                                        mErasePaint.color = 0x00FFFFFF
                                        mErasePaint.alpha = 0
                                        mErasePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                                        mErasePaint.isAntiAlias = true

                                        val eraserPaint = Paint()
                                        eraserPaint.color = 0x00FFEB00
                                        eraserPaint.alpha = 100
                                        eraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                                        eraserPaint.isAntiAlias = true

                                        val eraserCanvas = Canvas(buffer)
                                        eraserCanvas.drawCircle(x, y, circleRadius.toFloat(), eraserPaint)
                                        eraserCanvas.drawCircle(x, y, circleRadiusCut.toFloat(), mErasePaint)
                                    }

                                    // Clears the buffer, then paints it edge to edge with SRC so
                                    // the shader's colour replaces every pixel. The gradient spans
                                    // the top 275dp, and CLAMP extends its end colour down the
                                    // rest of the bitmap.
                                    override fun erase(bitmapBuffer: Bitmap) {
                                        bitmapBuffer.eraseColor(Color.TRANSPARENT)

                                        val width = bitmapBuffer.width.toFloat()
                                        val height = bitmapBuffer.height.toFloat()

                                        val showcaseColor = ContextCompat.getColor(requireContext(), R.color.showcaseEnd)

                                        val eraserCanvas = Canvas(bitmapBuffer)
                                        val eraserPaint = Paint()
                                        val linearGradient = LinearGradient(0f, 0f, 0f, requireActivity().dpToPx(275).toFloat(), showcaseColor, showcaseColor, Shader.TileMode.CLAMP)
                                        eraserPaint.shader = linearGradient
                                        eraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                                        eraserCanvas.drawRect(0f, 0f, width, height, eraserPaint)
                                    }
                                })
                                .setStyle(R.style.MyShowcase)
                                .setShowcaseEventListener(object : SimpleShowcaseEventListener() {
                                    // Dropping the reference makes the fragment field act as the
                                    // on-screen flag.
                                    override fun onShowcaseViewHide(showcaseView: ShowcaseView?) {
                                        this@EverMindersFragment.showcaseView = null
                                    }
                                })
                                .setOnClickListener(object : View.OnClickListener {
                                    // Tapping the showcase's own button dismisses it and turns the
                                    // preference off, so later resumes no longer schedule it.
                                    override fun onClick(v: View?) {
                                        showcaseView?.hide()
                                        MyPreferences.showShowcase = false
                                    }
                                })
                                .build()
                        // Puts the text above the highlight and pins the dismiss button to the
                        // bottom-start corner, inset by button_margin on all four sides.
                        newShowcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE)
                        val buttonLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                        val margin: Int = newShowcaseView.resources.getDimension(R.dimen.button_margin).toInt()
                        buttonLayoutParams.setMargins(margin, margin, margin, margin)
                        newShowcaseView.setButtonPosition(buttonLayoutParams)
                        // Stored only after build, so the add-button handler and this click
                        // listener reach the highlight through the field from this point on.
                        showcaseView = newShowcaseView
                    }
        }
    }

    override fun onFragmentPause() {
        // Cancels a timer that has not fired yet; clearing the field lets the next resume schedule
        // again if the highlight was never shown.
        disposable?.dispose()
        disposable = null

        super.onFragmentPause()
    }

    override fun onDestroyView() {
        // Same cancellation as on pause, because the delayed code needs an attached activity and
        // its add button.
        disposable?.dispose()
        disposable = null
        // The presenter feeds this view only; a recreated view gets a new one in onCreateView.
        everMindersPresenter?.onDestroy()

        super.onDestroyView()
    }

}
