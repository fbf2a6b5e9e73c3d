/*
 * Binds and clears SplashFragment's three TextView fields by view id. The constructor looks up
 * each required view in the given root and assigns it to the fragment. unbind then nulls those
 * fields so the fragment stops holding the views.
 */
package com.velviren.app.ui.registration.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velviren.app.R;

public class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  @UiThread
  public SplashFragment_ViewBinding(SplashFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.helloTv = Utils.findRequiredViewAsType(source, R.id.hello_tv, "field 'helloTv'", TextView.class);
    target.tvGetStarted = Utils.findRequiredViewAsType(source, R.id.registrationSplashButton, "field 'tvGetStarted'", TextView.class);
    target.tvWelcomeToVelviRen = Utils.findRequiredViewAsType(source, R.id.tvWelcomeToVelviRen, "field 'tvWelcomeToVelviRen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashFragment target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helloTv = null;
    target.tvGetStarted = null;
    target.tvWelcomeToVelviRen = null;
  }
}
