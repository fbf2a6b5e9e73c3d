/*
 * Extension helpers shared by the UI: pixel unit conversion, custom dialogs, click logging, error
 * reporting, image compression, avatar loading, Realm conversions and small Rx operators. The
 * invite, member-info and confirmation dialogs all build on showCustomDialog. They report back
 * through Rx types: a Single or Maybe that ends when the dialog closes, or a relay. Each dialog
 * owns a CompositeDisposable that its dismiss listener disposes. Clicks go through loggedClicks or
 * flowableLoggedClicks, so every tap is recorded under the view's resource name.
 */
package com.velviren.app.util

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.support.media.ExifInterface
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.velviren.app.MyCrashlytics
import com.velviren.app.MyPreferences
import com.velviren.app.R
import com.velviren.app.network.VelviRenApi
import com.velviren.app.realm.RealmPair
import com.velviren.app.ui.common.Progress
import com.velviren.app.ui.velviren.everminderinfo.VelviRenInfoActivity
import com.velviren.app.ui.group.groupinfo.GroupInfoFragment
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.PublishRelay

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.BackpressureStrategy
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object KotlinUtil {

    /**
     * Copies every element into a new unmanaged RealmList in iteration order; an empty collection
     * gives an empty list.
     */
    fun toRealm(list: Collection<String>): RealmList<String> {
        val realmList = RealmList<String>()
        realmList.addAll(list)
        return realmList
    }

}

fun View.dpToPx(dp: Int) = context.dpToPx(dp)

/**
 * Truncates toward zero: 10 dp at density 2.625 is 26.25, which becomes 26 px.
 */
fun Context.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density).toInt()
}

/**
 * scaledDensity includes the user's font-size setting, so the same sp gives more pixels when
 * larger text is chosen.
 */
fun Context.spToPx(sp: Int): Int {
    return (sp * resources.displayMetrics.scaledDensity).toInt()
}

/**
 * Returns a fractional value without rounding, so 26 px at density 2.625 is about 9.9 dp.
 */
fun Context.pxToDp(px: Int): Float {
    return px / resources.displayMetrics.density
}

fun Context.pxToSp(px: Int): Float {
    return px / resources.displayMetrics.scaledDensity
}

/**
 * Request code used by the share and email intents of showInvitationDialog, so the caller's
 * onActivityResult can recognise their results.
 */
const val INVITE_REQUEST = 654

/**
 * Title is removed and the window background made transparent so only the layout's own shape
 * shows. The dialog is already shown on return. With blockCancel, neither the back button nor an
 * outside touch closes it.
 */
fun showCustomDialog(
    context: Context,
    @LayoutRes layoutId: Int,
    blockCancel: Boolean = false,
    @StyleRes themeResId: Int = 0
): Dialog {
    return Dialog(context, themeResId).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(layoutId)
        if (blockCancel) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        show()
    }
}

/**
 * The returned Single emits once the dialog is dismissed by any path. When inviteLaterCallback is
 * given, cancelling is blocked, so the user must pick one of the options.
 */
fun showInvitationDialog(
    activity: Activity,
    picUrl: String?,
    firstName: String,
    message: String,
    phoneNumber: String?,
    inviteLaterCallback: (() -> Unit)? = null
): Single<Unit> {
    val dialog =
        showCustomDialog(activity, R.layout.dialog_invite, blockCancel = inviteLaterCallback != null)
    val layout = dialog.findViewById<View>(R.id.inviteRoot)
    layout.findViewById<CircleImageView>(R.id.inviteImage).loadAvatar(picUrl)
    layout.findViewById<TextView>(R.id.inviteName).text = firstName

    val bag = CompositeDisposable()

    // take(1) keeps a second quick tap from sending the message twice; the dialog closes before
    // the number is checked.
    layout.findViewById<TextView>(R.id.inviteSms)
        .loggedClicks()
        .take(1)
        .subscribe {
            dialog.dismiss()

            if (phoneNumber.isNullOrEmpty()) {
                Toast.makeText(layout.context, "Please enter a phone number", Toast.LENGTH_SHORT).show()
            } else {
                SmsUtil.sendSms(activity, phoneNumber, message)
            }
        }.addTo(bag)

    // The intent is limited to one fixed package. If no activity resolves, a toast is shown
    // instead; the dialog closes either way.
    layout.findViewById<TextView>(R.id.inviteWhatsApp).setOnClickListener {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        if (phoneNumber != null) {
            // The number is passed as the text, unchanged, followed by the fixed suffix, so any
            // formatting characters in it are kept.
            sendIntent.putExtra("jid", phoneNumber + "@s.whatsapp.net")
        }
        sendIntent.setPackage("com.whatsapp")
        if (sendIntent.resolveActivity(activity.packageManager) == null) {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show()
        } else {
            activity.startActivityForResult(sendIntent, INVITE_REQUEST)
        }
        dialog.dismiss()
    }

    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps and leaves the
    // recipient for the user to fill in.
    layout.findViewById<TextView>(R.id.inviteEmail).setOnClickListener {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_SUBJECT, "VelviRen Invitation")
            putExtra(Intent.EXTRA_TEXT, message)
        }
        // Records the moment the email app was launched in preferences before leaving the app.
        MyPreferences.showContacts = DateTime.now()
        activity.startActivityForResult(intent, INVITE_REQUEST)
        dialog.dismiss()
    }

    // The "later" option exists only with a callback; the dialog is dismissed first, so the
    // returned Single has emitted by the time the callback runs.
    layout.findViewById<TextView>(R.id.inviteLater).apply {
        if (inviteLaterCallback != null) {
            setOnClickListener {
                dialog.dismiss()
                inviteLaterCallback()
            }
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    val relay = PublishRelay.create<Unit>()
    // Disposing the bag here ends the SMS click subscription. The relay then fires for every kind
    // of close, and firstOrError turns the first emission into the result.
    dialog.setOnDismissListener {
        bag.dispose()
        relay.accept(Unit)
    }
    return relay.firstOrError()
}

/**
 * Shows a member card with avatar, name and optional birthday. When extras are given, a
 * GroupMembershipHelper adds admin and remove controls. The returned relay emits on every
 * adminChanged call, including the one made while the helper is being built; PublishRelay does not
 * replay, so that first emission is lost to callers subscribing after return.
 */
fun Fragment.showVelviRenDialog(
    pic: String?,
    firstName: String,
    lastName: String,
    velvirenId: String,
    year: String?,
    month: String?,
    day: String?,
    velvirenDialogExtras: VelviRenDialogExtras? = null
): PublishRelay<Unit> {
    val dialog = showCustomDialog(requireContext(), R.layout.dialog_velviren_info)
    val layout = dialog.findViewById<View>(R.id.velvirenInfoRoot)
    val bag = CompositeDisposable()
    layout.findViewById<CircleImageView>(R.id.velvirenInfoImage).loadAvatar(pic)
    layout.findViewById<TextView>(R.id.velvirenInfoName).text = listOf(firstName, lastName).joinToString(" ")
    // With no month the birthday row is hidden. Otherwise the 1-based month becomes a date in 2000
    // and is printed as a name, so "3" shows "March". The day text is shown unchanged, and the
    // year only when present.
    if (month.isNullOrEmpty()) {
        layout.findViewById<LinearLayout>(R.id.velvirenInfoBirthdayLayout).visibility = View.GONE
    } else {
        val monthDate = LocalDate(2000, Integer.parseInt(month), 1)
        layout.findViewById<TextView>(R.id.velvirenInfoDay).text = day
        layout.findViewById<TextView>(R.id.velvirenInfoMonth).text = monthDate?.let { MONTH_FORMATTER.print(it) }
        if (year.isNullOrEmpty()) {
            layout.findViewById<TextView>(R.id.velvirenInfoYear).visibility = View.GONE
        } else {
            layout.findViewById<TextView>(R.id.velvirenInfoYear).text = year
        }
    }

    val adminChanged = PublishRelay.create<Unit>()

    if (velvirenDialogExtras != null) {
        GroupMembershipHelper(
            requireActivity(), velvirenDialogExtras,
            object : GroupMembershipHelper.Callback {
                // Layout and text point at the same TextView, so the helper's visibility and label
                // changes both land on that one view.
                override val adminLayout = layout.findViewById<TextView>(R.id.velvirenInfoAdmin)
                override val adminText = layout.findViewById<TextView>(R.id.velvirenInfoAdmin)
                override val delete = layout.findViewById<TextView>(R.id.velvirenInfoDelete)

                override fun finishNoChange() {
                    dialog.dismiss()
                }

                // With extras set, the receiver must be a GroupInfoFragment, or the cast after
                // dismissal throws ClassCastException.
                override fun finishUserDeleted() {
                    dialog.dismiss()
                    (this@showVelviRenDialog as GroupInfoFragment).removeMember()
                }

                override fun adminChanged() {
                    adminChanged.accept(Unit)
                }

                override fun finishAdminRemoved() {
                    dialog.dismiss()
                }
            },
            bag
        )
    }

    // Passes the same extras on, so the info screen can offer the same membership actions.
    layout.findViewById<TextView>(R.id.velvirenInfoMoreInfo)
        .loggedClicks()
        .subscribe {
            dialog.dismiss()
            VelviRenInfoActivity.start(this, velvirenId, velvirenDialogExtras)
        }.addTo(bag)

    // Disposing the bag also ends the helper's click subscriptions, since they were added to it.
    dialog.setOnDismissListener {
        bag.dispose()
    }
    return adminChanged
}

/**
 * Reuses the group-name dialog with its text field hidden and buttons relabelled. The Maybe
 * succeeds with Unit on "yes" and completes empty on close, cancel or back. A new dialog is built
 * on each subscription, not when this function is called.
 */
fun Context.showConfirmationDialog(message: String): Maybe<Unit> {
    return Maybe.create { emitter ->
        val dialog = showCustomDialog(this, R.layout.dialog_group_name)
        val bag = CompositeDisposable()
        val layout = dialog.findViewById<View>(R.id.groupNameRoot)
        layout.findViewById<AppCompatEditText>(R.id.groupNameText).visibility = View.GONE
        layout.findViewById<TextView>(R.id.groupNameTitle).text = message
        layout.findViewById<TextView>(R.id.groupNameCancel).text = "no"

        listOf<View>(
            layout.findViewById(R.id.groupNameClose),
            layout.findViewById(R.id.groupNameCancel)
        ).map { it.loggedClicks() }.merge().subscribe {
            dialog.dismiss()
        }.addTo(bag)

        layout.findViewById<TextView>(R.id.groupNameSave).apply {
            text = "yes"
            loggedClicks().subscribe {
                // Success is emitted before dismissal; the onComplete in the dismiss listener that
                // follows is ignored, because a Maybe accepts only one terminal signal.
                emitter.onSuccess(Unit)
                dialog.dismiss()
            }.addTo(bag)
        }

        dialog.setOnDismissListener {
            bag.dispose()
            emitter.onComplete()
        }
    }
}

val ViewGroup.children get() = ViewGroupChildrenIterable(this)

/**
 * Each click is logged to crash reporting under the view's resource name before it reaches
 * subscribers.
 */
fun View.loggedClicks() =
    clicks()
        .doOnNext { MyCrashlytics.log("${normalizedId()}.onClick") }

/**
 * DROP discards clicks arriving when downstream has no outstanding request, such as while a
 * concurrency-1 flatMap is busy.
 */
fun View.flowableLoggedClicks() =
    clicks()
        .toFlowable(BackpressureStrategy.DROP)
        .doOnNext { MyCrashlytics.log("${normalizedId()}.onClick") }

/**
 * Emits the clicked view itself, so clicks merged from several views can still be told apart.
 */
val View.loggedClicksView get() = loggedClicks().map { this }

/**
 * Gives the full resource name, such as "package:id/name", or "NO_ID" for views without an id.
 */
fun View.normalizedId() = if (id == View.NO_ID) "NO_ID" else resources.getResourceName(id)!!

fun View.addOneShotGlobalLayoutListener(action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before running the action, so the action runs once, on
            // the next layout pass only.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

/**
 * API response errors supply their own status and readable message; any other throwable falls back
 * to its message, which may be null.
 */
val Throwable.status get() = (this as? VelviRenApi.ResponseStatusException)?.status ?: this.message
val Throwable.readableMessage get() = (this as? VelviRenApi.ResponseStatusException)?.readableMessage ?: this.message
/**
 * API errors decide for themselves whether to be reported. Otherwise everything except IOException
 * is reported, so plain network failures are only logged locally.
 */
val Throwable.report get() = if (this is VelviRenApi.ResponseStatusException) this.report else this !is IOException

fun Throwable.log() {
    if (report) {
        MyCrashlytics.logException(this)
    } else {
        Log.e("asdf", "throwable", this)
    }
}

/**
 * Both functions would compile to a static log(Throwable) in the same file class; the JVM name
 * keeps them from clashing.
 */
@JvmName("logThrowable")
fun log(throwable: Throwable) = throwable.log()

/**
 * Throws NullPointerException before the view is created or after it is destroyed.
 */
fun Fragment.requireView() = view!!

fun newUuid() = UUID.randomUUID().toString()

/**
 * Target file that compressImage writes, named after the given uuid in the app cache directory.
 */
fun Context.getFile(uuid: String) = File(cacheDir, "$uuid.jpg")

/**
 * The content URI is opened three times because each read consumes its stream. The first read gets
 * only the bounds, the second decodes a downsampled bitmap, and the third reads EXIF. Reading runs
 * on the io scheduler; rotation and JPEG writing run on computation. The Single emits the written
 * file.
 */
fun Context.compressImage(uuid: String, uri: Uri) = Single.fromCallable {
    val (width, height) = contentResolver.openInputStream(uri)!!.use {
        BitmapFactory.Options().apply { inJustDecodeBounds = true }.let { options ->
            BitmapFactory.decodeStream(it, null, options)
            options.outWidth to options.outHeight
        }
    }
    val bitmap = contentResolver.openInputStream(uri).use {
        val stream = checkNotNull(it)
        BitmapFactory.Options().apply {
            // Downsampling uses the larger side: for 4000×3000, getScale halves 4000 to 2000 and
            // then to 1000, so the sample size is 4.
            inSampleSize = listOf(width, height).max()!!.getScale()
        }.let { options ->
            BitmapFactory.decodeStream(stream, null, options)
                ?: throw DecodeException("could not decode $uri")
        }
    }
    // Decoding ignores EXIF orientation, so orientation is read separately and applied as a
    // rotation below.
    val ei = contentResolver.openInputStream(uri)!!.use { ExifInterface(it) }
    bitmap to ei
}.subscribeOn(Schedulers.io())
    .observeOn(Schedulers.computation())
    .map { (bitmap, ei) ->
        val matrix = Matrix()
        matrix.postRotate(
            when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                // Only the three pure rotations are applied; flipped, transposed or missing
                // orientations keep the image as decoded.
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                else -> 0f
            }
        )
        // createBitmap can return the source itself when no transform is needed, so the source is
        // recycled only when a new bitmap was made. The result is saved as JPEG at quality 50 and
        // then recycled.
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).let {
            if (it != bitmap) bitmap.recycle()
            getFile(uuid).also { file ->
                FileOutputStream(file).let { fileOutputStream ->
                    it.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream)
                }
                it.recycle()
            }
        }
    }
private const val MAX_DIMENSION = 1024

// Power-of-two sample size that halves the dimension until it fits MAX_DIMENSION
private fun Int.getScale(): Int {
    var maxDimension = this
    var scale = 1
    // The check is strict: 1024 gives scale 1, 1025 halves once to 512 and gives 2, and zero or
    // negative input gives 1.
    while (maxDimension > MAX_DIMENSION) {
        maxDimension /= 2
        scale *= 2
    }
    return scale
}

/**
 * A valid absolute URL is used as is; anything else, null included, goes through
 * AvatarPicHelper.getPicFullUrl. Animations are turned off for CircleImageView targets, and a face
 * placeholder shows while loading.
 */
fun ImageView.loadAvatar(url: String?) {
    val fullUrl = if (url != null) {
        if (URLUtil.isValidUrl(url)) url else null
    } else {
        null
    } ?: AvatarPicHelper.getPicFullUrl(url)
    Log.e("asdf", "loadAvatar $fullUrl")
    Glide.with(context).load(fullUrl).apply {
        if (this@loadAvatar is CircleImageView) {
            dontAnimate()
        }
    }.placeholder(R.drawable.face).listener(object :
        RequestListener<String?, GlideDrawable> {
        override fun onException(
            e: Exception?,
            model: String?,
            target: com.bumptech.glide.request.target.Target<GlideDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.e("asdf", "glide onException", e)

            // Returning false in both callbacks leaves Glide's default handling in place; the
            // listener only logs.
            return false
        }

        override fun onResourceReady(
            resource: GlideDrawable?,
            model: String?,
            target: com.bumptech.glide.request.target.Target<GlideDrawable>?,
            isFromMemoryCache: Boolean,
            isFirstResource: Boolean
        ): Boolean {
            Log.e("asdf", "glide onResourceReady")
            return false
        }

    }).into(this)
}

fun Collection<String>.toRealm() = KotlinUtil.toRealm(this)

/**
 * Built with associate, so if two pairs share a key, the later one wins.
 */
fun RealmList<RealmPair>.toMap() =
    associate { it.toPair() }

/**
 * Folds the entries into one new RealmList of RealmPair, in the map's iteration order.
 */
fun Map<String, String>.toRealm() =
    entries.fold(RealmList<RealmPair>()) { acc, (k, v) -> acc.apply { add(RealmPair(k, v)) } }

private inline fun <reified T> Observable<*>.filterIsInstance(): Observable<T> {
    return filter { it is T }.map { it as T }
}

/**
 * The result is a Maybe because the filter can drop the single value.
 */
private inline fun <reified T> Single<*>.filterIsInstance(): Maybe<T> {
    return filter { it is T }.map { it as T }
}

private inline fun <reified T> Maybe<*>.filterIsInstance(): Maybe<T> {
    return filter { it is T }.map { it as T }
}

/**
 * Changes only the background; the view's enabled state is left as it is.
 */
fun View.setEnabledColor(enabled: Boolean) {
    setBackgroundResource(if (enabled) R.drawable.ripple else R.color.buttonDisabled)
}

/**
 * Capitalization always applies; NameFilter is attached only when numbers are disallowed.
 */
fun EditText.namify(allowNumbers: Boolean) {
    addTextChangedListener(CapitalizationTextWatcher(this))
    if (!allowNumbers) {
        NameFilter.attach(this)
    }
}

/**
 * ["a","b","c"] gives "a, b and c". For ["a"] the empty first part is filtered out, giving "a"; an
 * empty list gives "".
 */
fun List<String>.joinAnd() =
    listOf(dropLast(1).joinToString(", "), lastOrNull())
        .filterNot { it.isNullOrEmpty() }
        .joinToString(" and ")

/**
 * On each distinct collapsed value, any running animation is cancelled and a new one runs from the
 * current alpha. It fades alphaVictim toward 0 or 1 and sets this view's height to value ×
 * (expanded − collapsed) + collapsed; with expanded 200, collapsed 0 and value 0.5, the height is
 * 100.
 */
fun View.animateToolbar(
    collapsedObservable: Observable<Boolean>,
    expanded: Int,
    collapsed: Int = 0,
    alphaVictim: View = this
): Disposable {
    // Read lazily, so resources are looked up on the first emission only.
    val time: Long by lazy {
        resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }
    var animator: ValueAnimator? = null
    return collapsedObservable.distinctUntilChanged().subscribe {
        animator?.cancel()
        ValueAnimator.ofFloat(alphaVictim.alpha, if (it) 0f else 1f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                alphaVictim.alpha = value
                layoutParams = layoutParams.apply {
                    height = (value * (expanded - collapsed) + collapsed).toInt()
                }
            }
            duration = time
            start()
        }.also {
            animator = it
        }
    }
}

/**
 * The indicator is hidden on success, error or dispose, since doFinally covers all three.
 */
fun <T> Single<T>.progress(progress: Progress) =
    doOnSubscribe { progress.showProgress(true) }
        .doFinally { progress.showProgress(false) }

/**
 * The indicator is hidden at the first item or on termination; disposing before either leaves it
 * shown.
 */
fun <T> Observable<T>.progress(progress: Progress) =
    doOnSubscribe {
        progress.showProgress(true)
    }.doOnNext {
        progress.showProgress(false)
    }.doOnTerminate {
        progress.showProgress(false)
    }

fun <T> Observable<T>.filterNot(condition: (T) -> Boolean) = filter { !condition(it) }
fun <T> Single<T>.filterNot(condition: (T) -> Boolean) = filter { !condition(it) }
fun <T> Maybe<T>.filterNot(condition: (T) -> Boolean) = filter { !condition(it) }
/**
 * Returns (matching, non-matching); each half subscribes to the source separately.
 */
fun <T> Observable<T>.split(condition: (T) -> Boolean) = filter { condition(it) } to filterNot(condition)
fun <T> Single<T>.split(condition: (T) -> Boolean) = filter { condition(it) } to filterNot(condition)
fun <T> Maybe<T>.split(condition: (T) -> Boolean) = filter { condition(it) } to filterNot(condition)
/**
 * Results keep the order of the list; each value is cast to T without a check.
 */
fun <T> List<Single<out T>>.zip() = Single.zip(this) { it.map { value -> value as T } }

/**
 * Full month name pattern, used by showVelviRenDialog to print the birthday month.
 */
private val MONTH_FORMATTER: DateTimeFormatter = DateTimeFormat.forPattern("MMMM")!!

/**
 * Hides the soft keyboard for the window the view is attached to, with no flags.
 */
fun closeKeyboard(view: View) {
    (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}
