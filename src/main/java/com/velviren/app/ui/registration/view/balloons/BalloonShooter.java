/*
 * Animates balloon images rising through a container. Each shoot call re-reads the container's
 * measured size and adds a new 200-pixel ImageView at a random horizontal spot on the bottom edge.
 * It then starts a one-second accelerating ValueAnimator that moves the balloon up by the
 * container's height. When the animation ends the view is removed from the container, so finished
 * balloons don't pile up.
 */
package com.velviren.app.ui.registration.view.balloons;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velviren.app.R;

import java.util.Random;

public class BalloonShooter {
    private final ViewGroup frameLayout;
    private final Context context;
    private float screenHeight;
    private float screenWidth;

    public BalloonShooter(Context context, ViewGroup frameLayout) {
        this.frameLayout = frameLayout;
        this.context = context;
        // Measured sizes are zero until layout has run, which is why shoot reads them again.
        screenHeight = frameLayout.getMeasuredHeight();
        screenWidth = frameLayout.getMeasuredWidth();
    }

    private int getRandomInRange(int from, int to) {
        // Picks an integer from from to to inclusive: for 200 and 880 the remainder modulo 681 is
        // taken as 0..680, so the result lies in 200..880.
        return from + Math.abs(new Random().nextInt() % (to - from + 1));
    }

    private void addToFrameLayout(ImageView imageView) {
        int viewSize = 200;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize);
        // For a container 1080 wide, the left margin falls in 200..880, so the 200-pixel balloon
        // stays inside and at least one balloon width from the left side.
        layoutParams.leftMargin = getRandomInRange(viewSize, (int) screenWidth - viewSize);
        layoutParams.topMargin = (int) screenHeight - viewSize;
        frameLayout.addView(imageView, layoutParams);
    }

    private ImageView createBalloonImageView() {
        ImageView balloonImageView = new ImageView(context);
        balloonImageView.setImageResource(R.drawable.ic_balloon_get_started);
        return balloonImageView;
    }

    private ValueAnimator createAnimation(ImageView balloonImageView) {
        // Translating from 0 to minus the height lifts the balloon from the bottom row by one full
        // container height, so its bottom ends at the top edge, just out of view.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, -screenHeight);

        valueAnimator.addUpdateListener(animation -> {
            balloonImageView.setTranslationY((float) animation.getAnimatedValue());
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeView(balloonImageView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(1000);

        return valueAnimator;
    }

    public void shoot() {
        screenHeight = frameLayout.getMeasuredHeight();
        screenWidth = frameLayout.getMeasuredWidth();
        ImageView balloonImageView = createBalloonImageView();
        addToFrameLayout(balloonImageView);
        createAnimation(balloonImageView).start();
    }

    private void removeView(View view) {
        frameLayout.removeView(view);
    }
}
