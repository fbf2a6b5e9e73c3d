/*
 * A LinearLayout toolbar that inflates its own back button, title and next button, and exposes the
 * two button clicks as RxJava observables. Each constructor ends in init, which inflates the
 * layout, binds the views with ButterKnife and then wraps the buttons with RxView.clicks. Callers
 * subscribe through the getters and set the title or hide the next button directly.
 */
package com.velviren.app.ui.chooseeverminders.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velviren.app.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

public class ChooseVelviRenToolbar extends LinearLayout {

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.btn_next)
    TextView btnNext;

    /**
     * Both streams stay null when the view is built in the layout editor, because init skips them
     * there.
     */
    private Observable<Object> clickBackObs;
    private Observable<Object> clickNextObs;

    /**
     * Returns null in edit mode, so subscribers must not assume a stream exists in previews.
     */
    public Observable<Object> getClickBackObs() {
        return clickBackObs;
    }

    public Observable<Object> getClickNextObs() {
        return clickNextObs;
    }

    public ChooseVelviRenToolbar(Context context) {
        super(context);
        init(context);
    }

    public ChooseVelviRenToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseVelviRenToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: ButterKnife.bind must fill btnBack and btnNext before RxView.clicks wraps
     * them, or the click streams would be built on null views. With attachToRoot true, inflate
     * returns this toolbar itself, so v is this.
     */
    private void init(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.choose_velviren_toolbar, this, true);

        ButterKnife.bind(this, v);

        // isInEditMode is true in the layout preview, where Rx click bindings are not created.
        if (!isInEditMode()) {
            clickBackObs = RxView.clicks(btnBack);
            clickNextObs = RxView.clicks(btnNext);
        }
    }

    public void setTitle(@Nullable String title) {
        tvTitle.setText(title);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the title does not shift when next
     * is hidden.
     */
    public void hideNextBtn() {
        btnNext.setVisibility(INVISIBLE);
    }

}
