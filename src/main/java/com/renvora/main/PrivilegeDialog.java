/*
 * Shows one privilege coupon dialog at a time. ShowPrivilegeDialog dismisses whatever is held in
 * the static currentDialog, builds a new dialog from the gift's value and validity dates, and
 * shows it. Each dialog clears currentDialog on dismiss only if it is still the current one, so
 * dismissing an older dialog cannot null out its replacement. The close icon dismisses the dialog;
 * the action button opens GoodsListActivity first and then dismisses.
 */
package com.renvora.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.bean.GiftBean;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.mpos.R;

public class PrivilegeDialog {
	/**
	 * Keeps the shown dialog, and through it its Context, reachable until the dialog is dismissed.
	 */
	public static Dialog currentDialog;

	public static void ShowPrivilegeDialog(final Context context,GiftBean giftBean){
		if(currentDialog != null){
			currentDialog.dismiss();
		}
		currentDialog = new Dialog(context, R.style.share_dialog_style);
		final Dialog dialog = currentDialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Example: A is dismissed when B replaces it, but A's listener can run after
				// currentDialog already holds B; the identity check then leaves B in place.
				if(currentDialog == dialog){
					currentDialog = null;
				}
			}
		});
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater对象
		currentDialog.setCanceledOnTouchOutside(false);
		View content  = inflater.inflate(R.layout.privilege_dialog_layout, null);
		TextView money = (TextView) content.findViewById(R.id.privilege_tv3);
		TextView time = (TextView) content.findViewById(R.id.privilege_tv4);
		money.setText(giftBean.getGiftValue());
		// The dates are shown as "start - end", exactly as the bean returns them.
		time.setText("有效期："+giftBean.getGiftStartDate()+" - "+giftBean.getGiftEndDate());
		String exchange = context.getResources().getString(R.string.privilege_get_coupon);
		TextView title = (TextView) content.findViewById(R.id.privilege_tv1);
		// The title resource is parsed as HTML, so markup inside it is rendered.
		title.setText(Html.fromHtml(exchange));
		ImageView close = (ImageView) content.findViewById(R.id.giftBack);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn = (Button) content.findViewById(R.id.right_now_go);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent execIntent = new Intent(context, GoodsListActivity.class);
				context.startActivity(execIntent);
				dialog.dismiss();
			}
		});
		// The content fills the dialog in both width and height.
		currentDialog.setContentView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		currentDialog.show();//显示对话
	}
}
