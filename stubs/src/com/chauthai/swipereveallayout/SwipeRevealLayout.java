// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), not served here: a row whose main view slides sideways to reveal the view behind it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The first child is the back view, the last child the main view. A horizontal drag moves the
 * main view away from the back view's side, at most the back view's width; released past half
 * that width it settles open, else closed.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private boolean open;
    /** Set by ViewBinderHelper.bind: where the open state of the bound item is kept. */
    ViewBinderHelper helper;
    String id;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startTouch(event);
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) checkDrag(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(event);
                if (dragging) {
                    float openOffset = openOffset();
                    float x = startTranslation + event.getX() - downX;
                    main().setTranslationX(openOffset < 0 ? Math.max(openOffset, Math.min(0, x)) : Math.min(openOffset, Math.max(0, x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpen(Math.abs(main().getTranslationX()) > Math.abs(openOffset()) / 2, true);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The back view's width is known only now.
        if (changed && !dragging && getChildCount() >= 2) main().setTranslationX(open ? openOffset() : 0);
    }

    void setOpen(boolean open, boolean animate) {
        this.open = open;
        if (helper != null) helper.openStates.put(id, open);
        if (getChildCount() < 2) return;
        View main = main();
        float target = open ? openOffset() : 0;
        main.animate().cancel();
        if (animate) main.animate().translationX(target).setDuration(200);
        else main.setTranslationX(target);
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        startTranslation = main().getTranslationX();
        dragging = false;
    }

    private void checkDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** The main view's translation when open: the back view's width, away from the back view's side. */
    private float openOffset() {
        View back = getChildAt(0);
        View main = main();
        boolean backOnRight = back.getLeft() + back.getRight() > main.getLeft() + main.getRight();
        return backOnRight ? -back.getWidth() : back.getWidth();
    }

    private View main() {
        return getChildAt(getChildCount() - 1);
    }
}
