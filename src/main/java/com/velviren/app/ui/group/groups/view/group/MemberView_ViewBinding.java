/*
 * ButterKnife binding for MemberView, imported from the editgroup package: it fills the member
 * image and name fields by id and nulls them on unbind.
 */
package com.velviren.app.ui.group.groups.view.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velviren.app.R;
import com.velviren.app.ui.group.editgroup.MemberView;

public class MemberView_ViewBinding implements Unbinder {
    private MemberView target;

    @UiThread
    public MemberView_ViewBinding(MemberView target) {
        // The target is also the view root, so both ids are searched within the member view.
        this(target, target);
    }

    @UiThread
    public MemberView_ViewBinding(MemberView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if either id is absent or has the wrong view type, with
        // the field name in the message.
        target.imvMember = Utils.findRequiredViewAsType(source, R.id.imvMember, "field 'imvMember'", ImageView.class);
        target.tvMemberName = Utils.findRequiredViewAsType(source, R.id.tvMemberName, "field 'tvMemberName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberView target = this.target;
        // Guards against double unbind; after the first call target is null and this throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imvMember = null;
        target.tvMemberName = null;
    }
}
