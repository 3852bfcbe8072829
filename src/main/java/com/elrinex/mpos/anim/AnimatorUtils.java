/*
 * Shared helper that runs property animations on views: a scale bounce, fades in and out, a
 * cycling dots suffix on a text label, and a there-and-back color sweep on text or hint color. A
 * view's tag doubles as its busy flag: isAnimating reads it, MAnimatorListener sets it on start
 * and clears it on end or cancel, and zoom, showButtonProgress and argbGradual return early for a
 * view that is busy. Properties that View does not expose as plain setters are reached through the
 * MView wrapper, which ObjectAnimator drives by reflection on its getter and setter names. The
 * text animation keeps the original label in its listener and writes it back when the animator
 * ends or is cancelled.
 */
package com.elrinex.mpos.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

public class AnimatorUtils {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the
     * buttonText field below.
     */
    private static AnimatorUtils instance;
    /**
     * Overwritten by each showButtonProgress call; the per-animation copy that is later restored
     * lives in that call's listener.
     */
    private String buttonText;

    public static AnimatorUtils getInstance() {
        if (instance == null)
            instance = new AnimatorUtils();
        return instance;
    }

    private AnimatorUtils() {

    }

    /**
     * 缩放
     *
     * @param v        要缩放的view
     * @param zoomRate 缩放比例(0到无穷大)  大于1 放大  小于1 缩小
     * @param duration 动画时间
     */
    public void zoom(View v, float zoomRate, int duration) {
        // Returns early if the view is null or its tag is true.
        if (isAnimating(v)) return;
        // Starts at zoomRate and settles back to 1, so 1.2 begins 20% larger and shrinks to normal
        // size.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", zoomRate, 1), PropertyValuesHolder.ofFloat("scaleY", zoomRate, 1));
        animator.setDuration(duration);
        animator.addListener(new MAnimatorListener(v));
        animator.start();
        v.setTag(true);
    }


    /**
     * Uses the label's current text as the loading text, so the dots are appended to the existing
     * label.
     */
    public ObjectAnimator showButtonProgress(TextView v) {
        String text = v.getText().toString();
        return showButtonProgress(v, text);
    }


    /**
     * 文本变化动画 在text后添加 ..... 等
     * 动画自动循环
     * 取消动画 同步还原原文本
     *
     * @param v           指定view
     * @param loadingStr 动画文本
     */
    public ObjectAnimator showButtonProgress(TextView v, final String loadingStr) {
        // Returns null for a busy or null view, so callers must null-check before cancelling the
        // returned animator.
        if (isAnimating(v)) return null;
        final MView mView = new MView(v);
        buttonText = v.getText().toString();
        // An empty label would restore nothing on reset, so the loading text is saved in its
        // place.
        if (TextUtils.isEmpty(buttonText))
            buttonText = loadingStr;
        // The evaluator ignores its start and end values and derives the text only from fraction;
        // ObjectAnimator applies it through MView.setText.
        ObjectAnimator animator = ObjectAnimator.ofObject(mView, "text", new TypeEvaluator<String>() {
            @Override
            public String evaluate(float fraction, String startValue, String endValue) {
                // Each suffix is four characters, so the label keeps a constant length; for
                // example fraction 0.1 gives 0.4 and one dot, and 0.6 gives 2.4 and three dots.
                float fractionTime = fraction / 0.25f;
                if (fractionTime < 1)
                    return loadingStr + ".   ";
                if (fractionTime < 2)
                    return loadingStr + "..  ";
                // Because this test uses <=, three dots show up to fraction 0.75 and the blank
                // suffix only after that.
                if (fractionTime <= 3)
                    return loadingStr + "... ";
                return loadingStr + "    ";
            }
        }, loadingStr, loadingStr);
        // Setting 100 repeats means 101 runs of 2000 ms, roughly 202 seconds, before
        // onAnimationEnd restores the text on its own.
        animator.setRepeatCount(100);
        animator.setDuration(2000);
        MAnimatorListener listener = new MAnimatorListener(v);
        // The label as it was before the animation, written back by the listener on end or cancel.
        listener.savedText = buttonText;
        animator.addListener(listener);
        animator.start();
        return animator;
    }


    /**
     * 判断是否在进行动画
     *
     * @param v 指定view
     * @return
     */
    private boolean isAnimating(View v) {
        // A null view counts as busy, so every guarded method returns before touching it.
        if (v == null)
            return true;
        // Assumes the tag is either null or a Boolean; null counts as idle.
        return v.getTag() != null && (boolean) (v.getTag());
    }

    /**
     * 显示  alpha 0 -> 1
     *
     * @param v        指定view
     * @param duration 动画时间
     */
    public void alphaShow(View v, int duration) {
        // A hidden view is just made visible without a fade, whatever its current alpha is.
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            return;
        }
        // On Honeycomb and later, alpha is animated from its current value through MView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MView mView = new MView(v);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "alpha", v.getAlpha(), 1);
            animator.setDuration(duration);
            animator.addListener(new MAnimatorListener(v));
            animator.start();
            v.setTag(true);
        } else {
            v.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(duration);
            v.startAnimation(alphaAnimation);
        }
    }

    /**
     * 隐藏  alpha 1->0
     *
     * @param v        指定的view
     * @param duration 动画时间
     */
    public void alphaDismiss(View v, int duration) {
        // Only a visible view is faded out; otherwise this call does nothing.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MView mView = new MView(v);
            // The view stays VISIBLE at alpha 0 on this path; only the older path below sets it
            // INVISIBLE.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "alpha", v.getAlpha(), 0);
            animator.setDuration(duration);
            animator.addListener(new MAnimatorListener(v));
            animator.start();
            v.setTag(true);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(duration);
            v.startAnimation(alphaAnimation);
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 渐变色扩散
     *
     * @param textView 指定textView
     */
    public final ObjectAnimator argbGradual(TextView textView) {
        if (isAnimating(textView))
            return null;
        int startColor;
        int endColor;
        String propertyName;
        // With blank text (after trimming), the hint color is swept toward a fixed opaque color;
        // otherwise the text color is swept toward the hint color.
        if (TextUtils.isEmpty(textView.getText().toString().trim())) {
            propertyName = "hintTextColor";
            startColor = textView.getCurrentHintTextColor();
            endColor = 0xff5EDD9E;
        } else {
            // ObjectAnimator capitalises the property name itself, so this resolves to
            // setTextColor.
            propertyName = "TextColor";
            startColor = textView.getCurrentTextColor();
            endColor = textView.getCurrentHintTextColor();
        }
        // The argument type is Integer, so the animator calls the int setter of the chosen color
        // property.
        ObjectAnimator animator = ObjectAnimator.ofObject(textView, propertyName, new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer value1, Integer value2) {
                float sigleTotal = 0.5f;
                // The animation is split into two halves: the first runs value1 to value2, the
                // second runs back, so the color ends where it started.
                int time = (int) (fraction / sigleTotal);
                // Progress within the current half; for example fraction 0.75 gives half 1, change
                // 0.5, which is midway back from the end color.
                float change = (fraction % sigleTotal) / sigleTotal;
                int startInt;
                int endInt;
                if (time % 2 == 0) {
                    startInt = value1;
                    endInt = value2;
                } else {
                    startInt = value2;
                    endInt = value1;
                }
                // Each ARGB channel is unpacked and interpolated on its own, so colors with
                // different alpha blend correctly.
                int startA = (startInt >> 24) & 0XFF;
                int startR = (startInt >> 16) & 0XFF;
                int startG = (startInt >> 8) & 0XFF;
                int startB = startInt & 0XFF;

                int endA = (endInt >> 24) & 0XFF;
                int endR = (endInt >> 16) & 0XFF;
                int endG = (endInt >> 8) & 0XFF;
                int endB = endInt & 0XFF;

                //计算变化的值
                int fractionAlpha = (int) ((endA - startA) * change);
                int fractionRed = (int) ((endR - startR) * change);
                int fractionGreen = (int) ((endG - startG) * change);
                int fractionBlue = (int) ((endB - startB) * change);

                // The casts above truncate toward zero, so each channel stays between its start
                // and end value and fits back into eight bits.
                fractionAlpha += startA;
                fractionRed += startR;
                fractionGreen += startG;
                fractionBlue += startB;
                return (fractionAlpha << 24) | (fractionRed << 16) | (fractionGreen << 8) | fractionBlue;
            }
        }, startColor, endColor);
        // A single run of 1000 ms with no repeat.
        animator.setDuration(1000);
        animator.addListener(new MAnimatorListener(textView));
        animator.start();
        return animator;
    }



    /**
     * Property target for ObjectAnimator: it exposes getter/setter pairs for height, width, alpha
     * and text on the wrapped view.
     */
    private class MView {
        private View mView;
        private int height, width;

        /**
         * Width and height are cached only when the view already has layout params.
         */
        public MView(View v) {
            mView = v;
            if (mView.getLayoutParams() == null)
                return;
            height = mView.getLayoutParams().height;
            width = mView.getLayoutParams().width;
        }

        /**
         * Reads the live layout height, while getWidth returns the cached value.
         */
        public int getHeight() {
            height = mView.getLayoutParams().height;
            return height;
        }

        /**
         * Writes through to the layout params and asks for a new layout so the size change is
         * drawn.
         */
        public void setHeight(int height) {
            this.height = height;
            mView.getLayoutParams().height = height;
            mView.requestLayout();
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
            mView.getLayoutParams().width = width;
            mView.requestLayout();
        }

        /**
         * Does nothing before Honeycomb, where View has no alpha property.
         */
        public void setAlpha(float alpha) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mView.setAlpha(alpha);
            }
        }

        /**
         * Reports fully opaque before Honeycomb.
         */
        public float getAlpha() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return mView.getAlpha();
            }
            return 1;
        }

        /**
         * Returns an empty string for views that do not show text.
         */
        public String getText() {
            if (mView instanceof TextView || mView instanceof Button) {
                return ((TextView) mView).getText().toString();
            }
            return "";
        }

        public void setText(String text) {
            if (mView instanceof TextView || mView instanceof Button) {
                ((TextView) mView).setText(text);
            }
        }
    }

    /**
     * Keeps the busy tag in sync with the animator and restores the saved label when it stops.
     */
    private class MAnimatorListener implements Animator.AnimatorListener {
        private View v;
        private String savedText;

        private MAnimatorListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Marks the view busy once the animator actually starts, so a second guarded call is
            // refused.
            v.setTag(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animationReSet();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animationReSet();
        }

        /**
         * Runs for both cancel and end; a cancelled Animator also reports end, so this can run
         * twice.
         */
        private void animationReSet() {
            v.setTag(false);
            if (!TextUtils.isEmpty(savedText)) {
                if (v instanceof TextView || v instanceof Button) {
                    ((TextView) v).setText(savedText);
                }
                // Clearing the saved text makes the restore happen once, even though reset is
                // called twice after a cancel.
                savedText = null;
            }

        }
    }

}
