/*
 * Fragment base that gives activity launches made through its start methods a randomly chosen
 * enter and exit transition, and offers three busy indicators: a spinning image, a non-cancelable
 * loading dialog built in onCreate, and a message overlay laid over the host activity's content
 * frame. The overlay is built on the first showProgress and kept in fields. root is refreshed on
 * each show and is what isProgressShowing and hideProgress inspect, so hiding before any show does
 * nothing. Fading the overlay is left to the shared AnimatorUtils instance.
 */
package com.elrinex.mpos.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.anim.AnimatorUtils;
import com.elrinex.mpos.tools.Util;
import com.renvora.mpos.R;

import java.util.Random;

public class BaseFragment extends Fragment {

    /**
     * Each row is an enter/exit animation pair for overridePendingTransition.
     */
    private static final int[][] anim = {{R.anim.fade_in_center, R.anim.fade_out_center},
            {R.anim.in_right_left, R.anim.out_right_left}, {R.anim.in_left_right, R.anim.out_left_right}};
    private RelativeLayout mProgress;
    private View progressView;
    private FrameLayout root;
    private TextView textView;
    protected Dialog loadingDialog = null;

    protected void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition();
    }

    private void overridePendingTransition() {
        // Picks one of the three rows each time, so consecutive launches can use different
        // transitions.
        int randomIndex = new Random().nextInt(anim.length);
        // Must run right after the start call so it applies to the transition that call begins.
        getActivity().overridePendingTransition(anim[randomIndex][0], anim[randomIndex][1]);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition();
    }

    /**
     * Calls the superclass start directly and then applies the same random transition as
     * startActivity.
     */
    public void startActivityAlpha(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition();
    }

    public void showRotateProgress(ImageView img) {
        // Rotates about the image's own center, one full turn every 800 ms at constant speed,
        // repeating until dismissRotateProgress clears it.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(800);
        LinearInterpolator li = new LinearInterpolator();
        animation.setInterpolator(li);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        img.setVisibility(View.VISIBLE);
        img.setAnimation(animation);
    }

    public void dismissRotateProgress(ImageView img) {
        img.setVisibility(View.GONE);
        img.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment creation and needs the host activity to be attached at this
        // point.
        loadingDialog = createLoadingDialog(getActivity(), null);
    }

    protected Dialog createLoadingDialog(Context context, String msg) {

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);// 得到加载view
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_root);// 加载布局
        TextView msgTextView = (TextView) v.findViewById(R.id.dialog_msg);// 提示文字
        // A null or empty message keeps whatever text the dialog layout already shows.
        if (msg != null && !msg.equals("")) {
            msgTextView.setText(msg);// 设置加载信息
        }

        Dialog loadingDialog = new Dialog(context);// 创建dialog

        // Back-key cancel is off, so the dialog only closes when code dismisses it.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
	public boolean isProgressCancelable = true;
	public void showProgress(String msg,boolean cancelable) {
		isProgressCancelable = cancelable;
		// The overlay is built only once; later calls reuse the same views and only change the
		// message.
		if (mProgress == null) {
			mProgress = new RelativeLayout(getActivity());
			// A full-size frame with the 250 by 36 dp progress view centered inside it.
			mProgress.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			progressView = LayoutInflater.from(getActivity()).inflate(
					R.layout.progress_layout, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Util.dip2px(getActivity(),250),
					Util.dip2px(getActivity(),36));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView = (TextView) progressView
					.findViewById(R.id.tvProgressContent);

			mProgress.addView(progressView, params);
		}
		textView.setText(msg);

		// Attached over the activity's content view unless the overlay is already its child;
		// otherwise only the message changes.
		root = (FrameLayout) getActivity().findViewById(android.R.id.content);
		if (!isProgressShowing()) {
			if (root != null) {
				root.addView(mProgress);
				// alphaShow fades from the overlay's current alpha to 1, so an overlay left faded
				// by an earlier hide fades back in.
				AnimatorUtils.getInstance().alphaShow(mProgress, 300);
			}
		}
	}

	public void showProgress(String msg) {
		// The one-argument form always records cancelable as false.
		showProgress(msg, false);
	}

	public boolean isProgressShowing() {

		boolean hasPro = false;

		// Before the first showProgress, root is null, so nothing is treated as showing.
		if (root == null) return false;

		// Shows as present only when this exact overlay instance is a child of the current content
		// frame.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) == mProgress) {
				hasPro = true;
			}
		}

		return hasPro;
	}

	public void hideProgress() {

		if (isProgressShowing()) {
			// The overlay is removed from the frame right after the fade starts; mProgress is kept
			// for reuse by the next showProgress.
			AnimatorUtils.getInstance().alphaDismiss(mProgress, 300);
			root.removeView(mProgress);
		}
	}

}
