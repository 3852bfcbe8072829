package com.renvora.mpos.swipeback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that the user closes by swiping right from its left edge, when the subclass allows it.
 */
public abstract class SwipeBackActivity extends AppCompatActivity {
    private float downX = -1;

    /**
     * Whether the screen takes part in swipe-back at all.
     */
    protected boolean supportSlideBack() {
        return true;
    }

    /**
     * Whether the screen may be swiped away now.
     */
    protected boolean canBeSlideBack() {
        return true;
    }

    /**
     * Called after a swipe closed the screen.
     */
    public void onSlideDone() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (supportSlideBack() && canBeSlideBack()) {
            int width = getWindow().getDecorView().getWidth();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // only a touch that starts in the left tenth of the screen can swipe back
                    downX = ev.getX() < width / 10f ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (downX >= 0 && width > 0 && ev.getX() - downX > width / 3f) {
                        downX = -1;
                        finish();
                        onSlideDone();
                        return true;
                    }
                    downX = -1;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
