/*
 * ButterKnife binding class for ChooseVelviRenToolbar: it looks up the back button, title and next
 * button by id, stores them in the toolbar's fields, and nulls them again on unbind.
 */
package com.velviren.app.ui.chooseeverminders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velviren.app.R;

public class ChooseVelviRenToolbar_ViewBinding implements Unbinder {
    private ChooseVelviRenToolbar target;

    @UiThread
    public ChooseVelviRenToolbar_ViewBinding(ChooseVelviRenToolbar target) {
        // The target serves as its own view root, so ids are searched inside the toolbar itself.
        this(target, target);
    }

    @UiThread
    public ChooseVelviRenToolbar_ViewBinding(ChooseVelviRenToolbar target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in the message.
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseVelviRenToolbar target = this.target;
        // A second unbind throws; target is nulled first, so the binding keeps no reference to the
        // toolbar.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBack = null;
        target.tvTitle = null;
        target.btnNext = null;
    }
}
