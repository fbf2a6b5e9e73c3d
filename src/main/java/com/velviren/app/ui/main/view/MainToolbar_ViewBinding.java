/*
 * ButterKnife binding for MainToolbar that assigns the create-event and notification buttons by id
 * and clears both fields on unbind.
 */
package com.velviren.app.ui.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velviren.app.R;

public class MainToolbar_ViewBinding implements Unbinder {
    private MainToolbar target;

    @UiThread
    public MainToolbar_ViewBinding(MainToolbar target) {
        // Uses the toolbar as its own view root for the id lookups.
        this(target, target);
    }

    @UiThread
    public MainToolbar_ViewBinding(MainToolbar target, View source) {
        this.target = target;

        // Throws when either id is missing or not an ImageView, naming the field in the error.
        target.btnCreateEvent = Utils.findRequiredViewAsType(source, R.id.btn_create_event, "field 'btnCreateEvent'", ImageView.class);
        target.btnNotification = Utils.findRequiredViewAsType(source, R.id.btn_notification, "field 'btnNotification'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainToolbar target = this.target;
        // Clearing target first makes any later unbind call fail with the guard above.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnCreateEvent = null;
        target.btnNotification = null;
    }
}
