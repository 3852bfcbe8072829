/*
 * Runs a CountDownTimer on a text view. startCountDown disables the view and reports the remaining
 * whole seconds to the tick listener every second. At the end it enables the view again, gives the
 * tick listener 0 and calls the finish listener. A new start, setNormalText or detaching from the
 * window cancels a running count and enables the view again, without calling either listener.
 */
package com.renvora.mpos.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.concurrent.TimeUnit;

/**
 * A text button that counts down (e.g. before another SMS code may be asked for); it can't be
 * tapped while it counts.
 */
public class CountDownTextView extends AppCompatTextView {

    public interface OnCountDownTickListener {
        void onTick(long remainSeconds);
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    private CountDownTimer timer;
    private OnCountDownTickListener tickListener;
    private OnCountDownFinishListener finishListener;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown(long time, TimeUnit unit) {
        // A running timer is stopped first, so two counts never tick into the same view.
        cancel();
        setEnabled(false);
        timer = new CountDownTimer(unit.toMillis(time), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tickListener != null) {
                    // Ticks arrive a few milliseconds late, so the value is rounded rather than
                    // cut off: 59 980 ms left reports 60, not 59.
                    tickListener.onTick(Math.round(millisUntilFinished / 1000.0));
                }
            }

            @Override
            public void onFinish() {
                // Cleared so that a later cancel() finds no timer and leaves the view as it is.
                timer = null;
                setEnabled(true);
                if (tickListener != null) {
                    tickListener.onTick(0);
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }.start();
    }

    public CountDownTextView setOnCountDownTickListener(OnCountDownTickListener listener) {
        tickListener = listener;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        finishListener = listener;
        return this;
    }

    /**
     * The text shown when no count runs; stops a running count.
     */
    public void setNormalText(String text) {
        cancel();
        setText(text);
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it no longer calls back into a view that is off the screen.
        cancel();
        super.onDetachedFromWindow();
    }
}
