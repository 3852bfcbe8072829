/*
 * Shows the signed-in account's profile: the avatar, the nickname, a masked phone number and
 * email, and a verification status that controls both the row labels and what tapping the
 * verification row does. onCreate binds the views, wires the row click listeners and renders once
 * from cached AccountManager data. onStart then asks the server for USER_STATUS and re-renders
 * whether the request succeeds or fails. Rendering and click routing both read the shared
 * AccountManager bInfo object. For the photo-update status, getUserInfos fetches the full profile,
 * fills bInfo and PaperworkPicture, and only then opens RealnamePhoto.
 */
package com.renvora.information;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.information.password.PasswordSafetyActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnameInfo2Activity;
import com.renvora.realname.RealnamePassGuardKeyBoardDialog;
import com.renvora.realname.RealnamePhoto;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout_head;
	private LinearLayout layout_nick_name;
	private LinearLayout layout_verified;
	private LinearLayout layout_email;
	private LinearLayout layout_password;
	private LinearLayout layout_phone;
	private LinearLayout layout_author;
	private TextView tv_nick_name;
	private TextView tv_bingd_phone_number;
	private TextView tv_binding_email;
	private CircleImageView headView;
	/**
	 * Status codes compared against bInfo.getUSER_STATUS() in both switches; a value outside this
	 * set changes no label in initPersonalInformation and falls to the default branch in onClick,
	 * which opens RealnameInfo2Activity.
	 */
	public final static String REALNAME_PASSED = "01";
	public final static String REALNAME_AUDITING = "02";
	public final static String REALNAME_UNPASSED_TRY_AGAIN = "03";
	public final static String CUSTOMER_NEED_AUTHOR = "04";
	public final static String SETTLEMENT_INFORMATION_UPDATE_AUDITING = "05";
	public final static String SETTLEMENT_INFORMATION_UPDATE_UNPASSED = "06";
	public final static String REALNAME_PASSED_COM = "11";
	public final static String REALNAME_PASSED_PIC_UNPASSED = "12";
	public final static String REALNAME_PASSED_PIC_AUDITING = "13";
	/**
	 * Set in onCreate to this activity and used later by the getUserInfos callback to build its
	 * Intent.
	 */
	private Context mContext;
	
	/**
	 * Made visible only for REALNAME_PASSED_PIC_UNPASSED; every other matched status hides it.
	 */
	private ImageView ImageTips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run before init and initPersonalInformation, because both dereference the
		// view fields it assigns.
		setContentView(R.layout.information_activity);
		mContext = PersonalInformationActivity.this;
		findView();
		init();
		initPersonalInformation();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible again, so returning from an editing screen
		// triggers a fresh status request and a re-render.
		getUserStatus();
	}

	private void findView() {

		layout_head = (LinearLayout) findViewById(R.id.layout_head);
		headView = (CircleImageView) findViewById(R.id.info_head_pic);
		layout_nick_name = (LinearLayout) findViewById(R.id.layout_nick_name);
		tv_nick_name = (TextView) findViewById(R.id.setNickName);
		layout_verified = (LinearLayout) findViewById(R.id.layout_verified);
		layout_author = (LinearLayout) findViewById(R.id.layout_realname_auther);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		tv_bingd_phone_number = (TextView) findViewById(R.id.bing_phone_tv);
		layout_email = (LinearLayout) findViewById(R.id.layout_email);
		tv_binding_email = (TextView) findViewById(R.id.tv_binding_email);
		layout_password = (LinearLayout) findViewById(R.id.layout_password);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		ImageTips = (ImageView) findViewById(R.id.image_tips);

	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.informaiton_personal));

		// Every row shares this activity as its listener; onClick tells them apart by view id.
		layout_head.setOnClickListener(this);
		layout_nick_name.setOnClickListener(this);
		layout_verified.setOnClickListener(this);
		layout_email.setOnClickListener(this);
		layout_password.setOnClickListener(this);
		layout_author.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		
	}
	
	//获取用户认证状态
		private void getUserStatus() {
			// This request only sends the user name and TYPE "1", and its callback reads just
			// USER_STATUS from the reply; getUserInfos sends the same command with TYPE "2".
			JSONObject json = new JSONObject();
			try
			{
				json.put("USERMP", AccountManager.getInstance().getUserName());
				json.put("TYPE", "1");
			}
			catch (JSONException e)
			{
				// A failed put is only logged, and the request is still sent with whatever fields
				// were added.
				AppLogger.e(e.toString());
			}
			// Wraps the payload under the NEW_MER_INFO command so it can be queued through
			// VolleyHelper.
			JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
					json);

			VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

						@Override
						public void onResponse_Error(String RetCode,
								String ErrorMsg) {
							// On a failed request the screen is still re-rendered from the cached
							// bInfo data, so it shows the last known status.
							initPersonalInformation();
						}

						@Override
						public void onResponse_Body(int CommandID,
								String TokenID, JSONObject body)
								throws JSONException {
							try 
							{
								// optString returns "" for a missing key, so a reply without
								// USER_STATUS stores an empty status, which matches no case in the
								// label switch.
								AccountManager.getInstance().bInfo
								.setUSER_STATUS(body.optString("USER_STATUS"));
							} 
							catch (Exception e)
							{
								AppLogger.e("获取用户状态错误"+e.getMessage());
							}
							
							// Re-renders even when storing the status threw, so the labels always
							// follow whatever bInfo now holds.
							initPersonalInformation();
						}
					});
		}

	/**
	 * 显示用户信息
	 */
	private void initPersonalInformation() {
		// Strips every data-URI prefix so only the base64 payload reaches ImageUtil.
		String photo = AccountManager.getInstance().bInfo.getHEADPHOTO()
				.replace("data:image/jpg;base64,", "");
		
		try
		{
			//判断用户是否有头像，Bitmap是否为空
			if (!TextUtils.isEmpty(photo)
					&& ImageUtil.GenerateImage(photo, Constants.headPhotoPath))
			{
				// The bitmap is read from the file at headPhotoPath, which is used only when
				// GenerateImage returns true. The file is then deleted, so each render decodes the
				// photo again from bInfo.
				headView.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath)
				.getPath()));
				File photoFile=new File(Constants.headPhotoPath);
				if (photoFile.exists()) {
					photoFile.delete();
				}
				
			}
			else
			{
				headView.setImageResource(R.drawable.touxiang);
			}
		}
		catch (Exception e)
		{
			// An exception inside this block is logged and leaves the avatar as it was, and
			// rendering continues with the nickname and other rows.
			AppLogger.e(e.getMessage());
		}
		

		// An empty nickname shows the R.string.set prompt instead of blank text.
		String nick_name = AccountManager.getInstance().bInfo.getNICKNAME();
		if (!TextUtils.isEmpty(nick_name)) {
			tv_nick_name.setText(nick_name);
		} else {
				tv_nick_name.setText(getResources().getString(R.string.set));
		}
		// The phone row shows the account user name, masked with '*' by Util before display; the
		// email row below is masked the same way.
		tv_bingd_phone_number.setText(Util.replaceCharInString(
				AccountManager.getInstance().getUserName(), 3, 4, '*'));
		tv_binding_email.setText(Util.replaceCharWithLengthInString(
				AccountManager.getInstance().bInfo.getEMAIL(), 2, 4, '*'));

		// Sets the labels of two rows, tv_realname_auther and tv_verified, from the status. An
		// unmatched status leaves both labels and the tip icon as they were from the previous
		// render.
		switch (AccountManager.getInstance().bInfo.getUSER_STATUS())
		{
		case REALNAME_PASSED:// 审核通过
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.query_info));
			break;

		case REALNAME_AUDITING:// 审核中
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.auditing));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.auditing));
			break;

		case REALNAME_UNPASSED_TRY_AGAIN:// 审核不通过，需重新提交
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.realname_auther_fail));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.auther_fail));
			break;

		case CUSTOMER_NEED_AUTHOR:// 待认证
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.real_name_auther));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.real_name_auther));
			break;

		// The settlement statuses keep the query_info label on the real-name row and show the
		// failure or auditing text only on the verified row.
		case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:// 结算信息修改不通过
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.auther_fail));
			break;

		case SETTLEMENT_INFORMATION_UPDATE_AUDITING:// 结算信息审核中
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.auditing));
			break;
		case REALNAME_PASSED_COM:
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.query_info));
			break;
		// These two photo-related cases use literal text rather than string resources.
		case REALNAME_PASSED_PIC_UNPASSED:
			ImageTips.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText("资料待更新");
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.query_info));
			break;
		case REALNAME_PASSED_PIC_AUDITING:
			ImageTips.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_realname_auther)).setText("照片审核中");
			((TextView) findViewById(R.id.tv_verified)).setText(getResources().getString(R.string.query_info));
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// This Intent is shared by the simple navigation cases. Each of them calls switchPage
		// right after startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_head:
			intent.setClass(PersonalInformationActivity.this,
					UploadPhotoActivity.class);
			startActivity(intent);
			switchPage();
			break;

		case R.id.layout_nick_name:
			intent.setClass(PersonalInformationActivity.this,
					NickNameActivity.class);
			startActivity(intent);
			switchPage();
			break;

		case R.id.layout_verified:
			AppLogger.d(getResources().getString(R.string.account_state)
					+ AccountManager.getInstance().bInfo.getUSER_STATUS());
			
			// The verified row either opens a screen directly or shows a CustomDialog, chosen by
			// the same status codes used for the labels.
			switch (AccountManager.getInstance().bInfo.getUSER_STATUS())
			{
			// Both passed states go straight to the real-name info screen.
			case REALNAME_PASSED:
			case REALNAME_PASSED_COM:
				Intent intent1 = new Intent(PersonalInformationActivity.this,
						RealnameInfo2Activity.class);
				startActivity(intent1);
				switchPage();
				break;
			// The braces give this case its own scope, so builder names can repeat across cases of
			// the same switch; REALNAME_AUDITING declares its builder without braces.
			case REALNAME_UNPASSED_TRY_AGAIN:
			{
				CustomDialog.Builder builder = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder.setTitle(getResources().getString(R.string.noti_info));

				builder.setMessage(getResources().getString(R.string.user_realinfo_audit_unpassed));
				builder.setNegativeButton(
						getResources().getString(R.string.unsubmiti_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.setPositiveButton(
						getResources().getString(R.string.resubmit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent2 = new Intent(
										PersonalInformationActivity.this,
										RealnameBase.class);
								startActivity(intent2);
								dialog.cancel();
								switchPage();
							}
						});
				// show() is wrapped because showing a dialog can throw once the activity is going
				// away; the failure is only logged.
				try
				{
					CustomDialog alert = builder.create();
					alert.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				break;
			case REALNAME_AUDITING:
				CustomDialog.Builder builder = new CustomDialog.Builder(PersonalInformationActivity.this);
				builder.setTitle(getResources().getString(R.string.noti_info));
				
				builder.setMessage(getResources().getString(R.string.user_realinfo_auditing));
				builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				
				try {
					CustomDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					AppLogger.e("PersonalInformationActivity已退出");
				}
				break;
			case CUSTOMER_NEED_AUTHOR:
			{
				CustomDialog.Builder builder1 = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder1.setTitle(getResources().getString(R.string.noti_info));

				builder1.setMessage(
						getResources().getString(R.string.user_audit_realinfo));
				builder1.setNegativeButton(
						getResources().getString(R.string.unaudit_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder1.setPositiveButton(
						getResources().getString(R.string.realname_audit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent2 = new Intent(
										PersonalInformationActivity.this,
										RealnameBase.class);
								startActivity(intent2);

								dialog.cancel();
								switchPage();
							}
						});
				try
				{
					CustomDialog alert = builder1.create();
					alert.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				break;
			// Confirming here does not open the photo screen at once. It first reloads the full
			// profile through getUserInfos, which opens RealnamePhoto after storing the reply.
			case REALNAME_PASSED_PIC_UNPASSED:// 查看拍照实名照片
			{
				CustomDialog.Builder builder2 = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder2.setTitle(getResources().getString(R.string.noti_info));
				builder2.setMessage("您提交的实名认证照片有待更新,请先前往修改");
				builder2.setNegativeButton("暂不修改",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder2.setPositiveButton("确定修改",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								getUserInfos();
							}
						});
				try
				{
					CustomDialog alert2 = builder2.create();
					alert2.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				break;
			case REALNAME_PASSED_PIC_AUDITING:
			{
				CustomDialog.Builder builder2 = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder2.setTitle(getResources().getString(R.string.noti_info));
				builder2.setMessage("您的实名认证照片正在审核中,暂时无法修改提现信息");
				
				builder2.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				try
				{
					CustomDialog alert2 = builder2.create();
					alert2.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				// return leaves onClick; nothing runs after the outer switch, so this has the same
				// effect as break.
				return;
			case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:// 结算信息修改不通过
			{
				CustomDialog.Builder builder2 = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder2.setTitle(getResources().getString(R.string.noti_info));

				builder2.setMessage(getResources().getString(R.string.user_jiesuan_audit_unpassed));
				builder2.setNegativeButton(
						getResources().getString(R.string.unsubmiti_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder2.setPositiveButton(
						getResources().getString(R.string.resubmit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Resubmitting settlement data opens a password keyboard dialog
								// instead of an activity, and switchPage is still called
								// afterward.
								RealnamePassGuardKeyBoardDialog pwdDialog = new RealnamePassGuardKeyBoardDialog(
										PersonalInformationActivity.this);
								pwdDialog.show();
								dialog.cancel();
								switchPage();
							}
						});
				try
				{
					CustomDialog alert2 = builder2.create();
					alert2.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				return;
			case SETTLEMENT_INFORMATION_UPDATE_AUDITING:// 结算信息审核中
			{
				CustomDialog.Builder builder2 = new CustomDialog.Builder(
						PersonalInformationActivity.this);
				builder2.setTitle(getResources().getString(R.string.noti_info));

				builder2.setMessage(
						getResources().getString(R.string.user_realinfo_auditing2));
				
				builder2.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				try
				{
					CustomDialog alert2 = builder2.create();
					alert2.show();
				}
				catch (Exception e)
				{
					AppLogger.e("PersonalInformationActivity已退出");
				}
			}
				return;
			// Covers every other status, including an empty one, by opening the real-name info
			// screen.
			default:
				Intent intent2 = new Intent(PersonalInformationActivity.this,
						RealnameInfo2Activity.class);
				startActivity(intent2);
				switchPage();
			}

			break;
		case R.id.layout_realname_auther:
			AppLogger.d(getResources().getString(R.string.realname_state)
					+ AccountManager.getInstance().bInfo.getUSER_STATUS());
			// Routing for the real-name row is delegated entirely to CommonMethodOfEnterMoney.
			CommonMethodOfEnterMoney.RealnameMethod(PersonalInformationActivity.this);

			break;
		case R.id.layout_phone:
			intent.setClass(PersonalInformationActivity.this,
					UpdateBindingPhoneNumberActivity.class);
			startActivity(intent);
			switchPage();
			break;
		case R.id.layout_email:
			intent.setClass(PersonalInformationActivity.this,
					BindingEmailActivity.class);
			startActivity(intent);
			switchPage();
			break;

		case R.id.layout_password:
			intent.setClass(PersonalInformationActivity.this,
					PasswordSafetyActivity.class);
			startActivity(intent);
			switchPage();
			break;
		}

	}

	/**
	 * 重新获取用户资料信息，并更新对象中信息
	 */
	private synchronized void getUserInfos() {
		// synchronized holds the activity's lock only while the request is built and queued; the
		// callbacks run later, outside the lock.
		String usermp = AccountManager.getInstance().getUserName();
		AppLogger.d("用户手机号usermp: " + usermp);
		JSONObject json = new JSONObject();
		try
		{
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("TYPE", "2");
		}
		catch (JSONException e)
		{
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
				json);

		// The progress indicator is shown before queueing, and both callbacks dismiss it first.
		showProgress(PersonalInformationActivity.this);

		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode,
							String ErrorMsg) {
						dismissProgress();
						// On error the server message is shown and nothing is stored or opened.
						toastShort(ErrorMsg);

					}

					@Override
					public void onResponse_Body(int CommandID, String TokenID,
							JSONObject body) throws JSONException {
						dismissProgress();
						// Copies the reply into the shared bInfo and PaperworkPicture singletons.
						// Because optString yields "" for missing keys, an absent field overwrites
						// the stored value with an empty string.
						try
						{
							// 基础信息
							AccountManager.getInstance().bInfo
									.setUSERID(body.optString("USERID"));
							AccountManager.getInstance().bInfo
									.setUSERNAME(body.optString("USERNAME"));
							AccountManager.getInstance().bInfo
									.setIDCARDNO(body.optString("IDCARDNO"));
							AccountManager.getInstance().bInfo
									.setEMAIL(body.optString("EMAIL"));
							AccountManager.getInstance()
									.bInfo
									.setUSER_STATUS(
											body.optString("USER_STATUS"));
							AccountManager.getInstance().bInfo
									.setCARDNO(body.optString("CARDNO"));
							AccountManager.getInstance().bInfo
									.setBRANCHNAME(body.optString("BRANCHNAME"));
							AccountManager.getInstance().bInfo
									.setBANKCODE(body.optString("BANKCODE"));
							// replaceFirst removes only the first data-URI prefix from each image
							// string, whereas the avatar path in initPersonalInformation removes
							// every occurrence.
							PaperworkPicture
									.getInstance()
									.setID_FRONT(
											body.optString("ID_FRONT")
													.replaceFirst(
															"data:image/jpg;base64,",
															""));
							PaperworkPicture
									.getInstance()
									.setID_BACK(
											body.optString("ID_BACK")
													.replaceFirst(
															"data:image/jpg;base64,",
															""));
							PaperworkPicture
									.getInstance()
									.setHAND_IDCARD(
											body.optString("HAND_IDCARD")
													.replaceFirst(
															"data:image/jpg;base64,",
															""));
							PaperworkPicture
									.getInstance()
									.setBANK_FRONT(
											body.optString("BANK_FRONT")
													.replaceFirst(
															"data:image/jpg;base64,",
															""));
							// The audit flags and REASON are stored as they arrive, with no prefix
							// stripping.
							PaperworkPicture.getInstance().setID_FRONT_AUDIT(
									body.optString("ID_FRONT_AUDIT"));
							PaperworkPicture.getInstance().setID_BACK_AUDIT(
									body.optString("ID_BACK_AUDIT"));
							PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(
									body.optString("HAND_IDCARD_AUDIT"));
							PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(
									body.optString("BANK_FRONT_AUDIT"));
							PaperworkPicture.getInstance().setREASON(
									body.optString("REASON"));
							// The photo screen is opened only after every field above has been
							// stored. An exception while storing skips the navigation and is only
							// logged, with the progress indicator already dismissed.
							Intent intent_to_pic = new Intent(mContext,
									RealnamePhoto.class);
							startActivity(intent_to_pic);
							switchPage();
						}
						catch (Exception e)
						{
							AppLogger.e(e.toString());
						}

					}
				});

	}
}
