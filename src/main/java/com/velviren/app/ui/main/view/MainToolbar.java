/*
 * A LinearLayout toolbar for the main screen that inflates a create-event button and a
 * notification button and turns their clicks into RxJava observables. Each constructor calls init,
 * which inflates the layout into this view, binds the buttons with ButterKnife, then wraps them
 * with RxView.clicks for callers to subscribe through the getters.
 */
package com.velviren.app.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velviren.app.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

public class MainToolbar extends LinearLayout {

    @BindView(R.id.btn_create_event)
    ImageView btnCreateEvent;

    @BindView(R.id.btn_notification)
    ImageView btnNotification;

    /**
     * Both streams remain null in layout-editor previews, since init skips creating them there.
     */
    private Observable<Object> createEventClickObs;
    private Observable<Object> notificationClickObs;

    public Observable<Object> getCreateEventClickObs() {
        return createEventClickObs;
    }

    public Observable<Object> getNotificationClickObs() {
        return notificationClickObs;
    }

    public MainToolbar(Context context) {
        super(context);
        init(context);
    }

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Binding must come before RxView.clicks, otherwise the buttons would still be null when
     * wrapped. inflate with attachToRoot true adds the layout under this toolbar and returns the
     * toolbar itself as v.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.main_toolbar_layout, this, true);

        ButterKnife.bind(this, v);

        // In edit mode the Rx click bindings are skipped, so previews render without them.
        if (!isInEditMode()) {
            createEventClickObs = RxView.clicks(btnCreateEvent);
            notificationClickObs = RxView.clicks(btnNotification);
        }
    }

}
