/*
 * FrameLayout that sets fitsSystemWindows in every constructor and, on API 20 and up, drops the
 * left, top and right system window insets before default handling.
 */
package com.velviren.app.ui.common

import android.content.Context
import android.os.Build.VERSION_CODES.KITKAT_WATCH
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

open class InsetLayout : FrameLayout {
  constructor(context: Context) : super(context) {
    fitsSystemWindows = true
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    fitsSystemWindows = true
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    fitsSystemWindows = true
  }

  // Only the bottom system window inset is applied
  @RequiresApi(KITKAT_WATCH)
  override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
    // For example, insets of 0, 63, 0, 126 reach the default handling as 0, 0, 0, 126.
    return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.systemWindowInsetBottom))
  }
}
