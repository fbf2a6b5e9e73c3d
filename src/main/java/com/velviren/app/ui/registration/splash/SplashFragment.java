/*
 * Shows the first registration screen and exposes its button taps as a stream. When the hosting
 * RegistrationActivity holds referral info, the greeting, subtitle and button text are replaced
 * with the invitee's first name and the host's name; otherwise the layout's own texts stay. The
 * presenter subscribes to userActionGetStarted to move the flow on.
 */
package com.velviren.app.ui.registration.splash;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velviren.app.R;
import com.velviren.app.network.reqres.ReferralInfo;
import com.velviren.app.ui.registration.RegistrationActivity;
import com.velviren.app.ui.registration.RegistrationContract;
import com.velviren.app.ui.registration.base.RegistrationBaseFragment;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;

public class SplashFragment extends RegistrationBaseFragment implements RegistrationContract.SplashView {

    @BindView(R.id.hello_tv)
    public TextView helloTv;

    @BindView(R.id.registrationSplashButton)
    public TextView tvGetStarted;

    @BindView(R.id.tvWelcomeToVelviRen)
    public TextView tvWelcomeToVelviRen;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Whatever the base class returns is discarded; this fragment inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.registration_splash_view_layout, container, false);
        // Binding has to happen before the TextView fields are used below, or they are still null.
        ButterKnife.bind(this, rootView);

        // The cast requires the fragment to be hosted by RegistrationActivity; any other host
        // throws ClassCastException.
        RegistrationActivity registrationActivity = (RegistrationActivity) requireActivity();
        ReferralInfo referralInfo = registrationActivity.getReferralInfo();
        if (referralInfo != null) {
            // For example, a first name of Sam gives the two-line greeting "Sam," then "Welcome to
            // VelviRen!".
            helloTv.setText(referralInfo.getFirstname() + ",\nWelcome to VelviRen!");
            tvWelcomeToVelviRen.setText("Let's see what information " + referralInfo.getHostname() + " has entered for you");
            tvGetStarted.setText("Next");
        }

        return rootView;
    }

    @NonNull
    @Override
    public Observable<Object> userActionGetStarted() {
        // Each tap on the button emits one item for as long as the subscription lasts.
        return RxView.clicks(tvGetStarted);
    }

    @NonNull
    @Override
    public String getTitle() {
        return "Welcome!";
    }
}
