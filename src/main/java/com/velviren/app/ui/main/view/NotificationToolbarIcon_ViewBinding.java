/*
 * ButterKnife binding for NotificationToolbarIcon that assigns the count TextView and the root
 * FrameLayout by id and nulls both on unbind.
 */
package com.velviren.app.ui.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velviren.app.R;

public class NotificationToolbarIcon_ViewBinding implements Unbinder {
    private NotificationToolbarIcon target;

    @UiThread
    public NotificationToolbarIcon_ViewBinding(NotificationToolbarIcon target) {
        // The icon acts as its own view root for the lookups.
        this(target, target);
    }

    @UiThread
    public NotificationToolbarIcon_ViewBinding(NotificationToolbarIcon target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if either id is missing or has an unexpected type,
        // reporting the field name.
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationToolbarIcon target = this.target;
        // After the first unbind target is null, so a repeat call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvNumber = null;
        target.rootView = null;
    }
}
