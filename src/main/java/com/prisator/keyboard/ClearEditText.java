/*
 * An AppCompatEditText that shows a clear icon at its right end while it has focus and contains
 * text. Lifting a finger over the icon empties the field and notifies an OnclearListener. init
 * takes the existing right drawable or a default one, then registers the view as its own focus
 * listener and text watcher, so both paths toggle the icon through setClearIconVisible. A
 * horizontal shake animation is also offered.
 */
package com.prisator.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisator.opensdk.safekeyboard.R;

/**
 * 带删除功能的EditText
 **/
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
	OnclearListener onclearListener;

	/**
	 * 清除按钮的图片
	 **/
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,获取图片的顺序是左上右下（0,1,2,3,）
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.login_cancel);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
		// the icon would not appear.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		// 默认设置隐藏图标
		setClearIconVisible(false);
		// 设置焦点改变的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
	}

	/**
	 * 用手指抬起的位置来模拟点击图标：
	 * 当抬起的位置 在EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
	 * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
	 **/

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the currently shown right drawable, so taps where the icon is hidden do nothing.
		if (getCompoundDrawables()[2] != null) {
			// The horizontal check only: with width 300, right padding 20 and icon width 40, a
			// lift between x 240 and 280 counts.
			boolean touchable = event.getAction() == MotionEvent.ACTION_UP
					&& (event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth())
					&& (event.getX() < ((getWidth() - getPaddingRight()))));
			if (touchable) {
				// Emptying the text fires onTextChanged, which hides the icon.
				setText("");
				clear();
			}
		}

		// The event is always passed on, so normal cursor and focus handling still happen.
		return super.onTouchEvent(event);
	}

	public void clear() {
		if (onclearListener!=null){
			onclearListener.onClear();
		}
	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {

		setClearIconVisible(s.length() > 0);
	}

	public void setShakeAnimation() {
		this.setAnimation(shakeAnimation(5));
	}
	/**
	 * 设置点击X清空EditText内容时的监听
	 *
	 */
	public void setClearListener(OnclearListener clearListener){
		this.onclearListener=clearListener;
	}

	public interface OnclearListener{
		void onClear();
	}

	public static Animation shakeAnimation(int counts) {
		// Moves 10 pixels right. CycleInterpolator repeats this counts times within the 1000 ms
		// duration, so 5 gives five back-and-forth shakes.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}

}
