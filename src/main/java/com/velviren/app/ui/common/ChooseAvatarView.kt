/*
 * Vertical, centered avatar picker that shows either a circular avatar image or a placeholder, and
 * opens the host activity's profile picture dialog when tapped. The click subscription exists only
 * between attach and detach. setAvatar switches between the two states purely through view
 * visibility.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velviren.app.R
import com.velviren.app.base.CameraActivity
import com.velviren.app.util.loadAvatar
import com.velviren.app.util.loggedClicks
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class ChooseAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context,
    attrs, defStyleAttr) {
  private val compositeDisposable = CompositeDisposable()

  init {
    inflate(context, R.layout.choose_avatar_layout, this)
    orientation = VERTICAL
    gravity = Gravity.CENTER
  }

  /**
   * Requires the view's context to be a CameraActivity; any other context makes this cast throw on
   * the first tap.
   */
  private fun getCameraActivity() = context as CameraActivity

  /**
   * A non-null url makes the placeholder text INVISIBLE, so it keeps its space, and loads the url
   * into the image. Null shows the placeholder and hides the image without clearing what it
   * loaded.
   */
  fun setAvatar(url: String?) {
    if (url != null) {
      findViewById<FrameLayout>(R.id.chooseAvatarPlaceholderImage).visibility = View.GONE
      findViewById<TextView>(R.id.chooseAvatarPlaceholderText).visibility = View.INVISIBLE
      findViewById<CircleImageView>(R.id.chooseAvatarImage).run {
        visibility = View.VISIBLE
        loadAvatar(url)
      }
    } else {
      findViewById<FrameLayout>(R.id.chooseAvatarPlaceholderImage).visibility = View.VISIBLE
      findViewById<TextView>(R.id.chooseAvatarPlaceholderText).visibility = View.VISIBLE
      findViewById<CircleImageView>(R.id.chooseAvatarImage).run {
        visibility = View.GONE
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    compositeDisposable += loggedClicks().subscribe {
      getCameraActivity().showProfilePicDialog(this)
    }
  }

  override fun onDetachedFromWindow() {
    compositeDisposable.clear()
    super.onDetachedFromWindow()
  }
}
