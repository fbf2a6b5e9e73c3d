/*
 * A FrameLayout that inflates the notification icon layout into itself and binds its count text
 * and root frame through ButterKnife. No click stream or text setter is declared; the bound fields
 * are package-private, so code in this package can reach them.
 */
package com.velviren.app.ui.main.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velviren.app.R;

public class NotificationToolbarIcon extends FrameLayout {
    @BindView(R.id.tv_number)
    TextView tvNumber;

    @BindView(R.id.root)
    FrameLayout rootView;

    public NotificationToolbarIcon(Context context) {
        super(context);
        init(context);
    }

    public NotificationToolbarIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationToolbarIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * inflate with attachToRoot true returns this view, so ButterKnife binds against the icon
     * itself; all three constructors rely on this one path.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toolbar_notification_icon, this, true);
        ButterKnife.bind(this, v);
    }
}
