/*
 * Lets a subclass screen take a picture with the camera or pick one from the gallery, then
 * publishes the chosen image through imageResult. showProfilePicDialog shows a two-item popup and
 * launches the matching system intent. onActivityResult turns the returned image into an ImageData
 * whose file is the output of compressImage. A camera capture keeps its target uri and uuid in
 * tmpData between launch and result, and that value is saved in the instance state so it survives
 * activity recreation.
 */
package com.velviren.app.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import com.velviren.app.BuildConfig
import com.velviren.app.MyCrashlytics
import com.velviren.app.ui.common.rx.RxPopup
import com.velviren.app.util.compressImage
import com.velviren.app.util.getFile
import com.velviren.app.util.newUuid
import com.jakewharton.rxrelay2.BehaviorRelay
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.parcel.Parcelize
import java.io.File

abstract class CameraActivity : BaseActivity() {
    /**
     * Pending camera capture: the content uri the camera writes to, and the uuid that also names
     * the compressed output.
     */
    @Parcelize
    class TmpData(val uri: Uri, val uuid: String) : Parcelable

    private var tmpData: TmpData? = null

    /**
     * file is compressImage's stream, handed on without being subscribed here; uri is the source
     * image.
     */
    class ImageData(val file: Single<File>, val uri: Uri)

    /**
     * BehaviorRelay replays the latest ImageData to each new subscriber, so an observer that
     * subscribes late still receives the last picked image.
     */
    val imageResult: BehaviorRelay<ImageData> = BehaviorRelay.create<ImageData>()

    class CameraException(throwable: Throwable) : Exception(throwable)
    class GalleryException(throwable: Throwable) : Exception(throwable)

    private val rxPermissions by lazy { RxPermissions(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a capture that was pending when the activity was recreated. Without it,
        // onActivityResult would fail its checkNotNull.
        tmpData = savedInstanceState?.getParcelable(KEY_TMP_DATA)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_TMP_DATA, tmpData)
    }

    /**
     * The returned Disposable is also added to createDisposable.
     */
    fun showProfilePicDialog(view: View): Disposable {
        val popup = RxPopup(view).apply {
            setItems(listOf(FROM_CAMERA, FROM_GALLERY))
            show()
        }

        // Only the first popup click is handled; later clicks are ignored.
        return popup.itemClicks.firstElement()
                .flatMap {
                    when (it) {
                        FROM_CAMERA -> {
                            rxPermissions.request(Manifest.permission.CAMERA)
                                    .firstOrError()
                                    .filter { it && tmpData == null }
                                    .map {
                                        // The filter above passes only when the permission was
                                        // granted and no capture is pending, so a second tap
                                        // during a capture launches nothing.
                                        val uuid = newUuid()
                                        getFile(uuid).also { it.createNewFile() }.let {
                                            // The authority is the application id plus
                                            // ".fileprovider"; getUriForFile throws if no provider
                                            // is configured for it.
                                            val uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + FILEPROVIDER, it)
                                            // Set before the camera launches, so onActivityResult
                                            // can find the target uri and uuid.
                                            tmpData = TmpData(uri, uuid)
                                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                                                putExtra(MediaStore.EXTRA_OUTPUT, tmpData!!.uri)
                                                // Hints for various camera apps to open the front camera
                                                putExtra("android.intent.extras.CAMERA_FACING", 1)
                                                putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                                                putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                                            }
                                            startActivityForResult(intent, REQUEST_CAMERA)
                                        }
                                    }
                        }

                        // The chooser offers ACTION_GET_CONTENT, with ACTION_PICK over external
                        // images added as an extra initial choice.
                        FROM_GALLERY -> Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }.let {
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply { type = "image/*" }.let { pickIntent ->
                                Intent.createChooser(it,"Select Image").apply {
                                    putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))
                                }.let {
                                    startActivityForResult(it, REQUEST_GALLERY)
                                }
                            }

                            // Lets the flatMap emit one value and finish; the gallery path needs
                            // no permission.
                            Maybe.just(Unit)
                        }
                        else -> throw IllegalArgumentException()
                    }
                }
                .subscribe()
                .addTo(createDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CAMERA) {
            // A camera result with no pending capture throws here.
            checkNotNull(tmpData).let { data ->
                if (resultCode == Activity.RESULT_OK) {
                    // compressImage runs only on RESULT_OK. The doOnError logging fires only when
                    // a consumer subscribes to ImageData.file.
                    compressImage(data.uuid, data.uri)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { MyCrashlytics.logException(CameraException(it)) }
                            .let { imageResult.accept(ImageData(it, data.uri)) }
                }

                // Cleared on every camera result, cancelled ones included, so the next capture is
                // allowed.
                tmpData = null
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            // Throws if an OK gallery result carries no uri. Each pick gets a fresh uuid.
            data.data!!.let { uri ->
                compressImage(newUuid(), uri)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError { MyCrashlytics.logException(GalleryException(it)) }
                        .let {
                            imageResult.accept(ImageData(it, uri))
                        }
            }
        }
    }

    companion object {
        /**
         * Distinct codes route each activity result to the right branch.
         */
        private const val REQUEST_CAMERA = 1478
        private const val REQUEST_GALLERY = 1479
        private const val KEY_TMP_DATA = "tmpData"
        /**
         * Each label is both the popup text and the key for the when branch.
         */
        private const val FROM_CAMERA = "From Camera"
        private const val FROM_GALLERY = "From Gallery"

        private const val FILEPROVIDER = ".fileprovider"
    }
}
