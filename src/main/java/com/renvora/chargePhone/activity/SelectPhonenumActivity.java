/*
 * Lets the user enter or pick a phone number, choose a top-up face value from a grid, fetch its
 * price and carrier from the server, then verify the order and open the confirmation screen. Each
 * edit updates phonenum and resets the selection through clearAll. Tapping a grid cell with a
 * valid number calls telQuery, and its success stores currentAmount, shows price and carrier, and
 * enables submit. Submit runs checkData and then telCheck, which fills info and starts
 * ConfirmChargeActivity. The two requests share phonenum, currentAmount, info and adapter.choosed,
 * so telCheck depends on an earlier successful telQuery.
 */
package com.renvora.chargePhone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.chargePhone.adapter.ChargeAmountAdapter;
import com.renvora.chargePhone.bean.ChargeAmount;
import com.renvora.chargePhone.bean.ChargeInfo;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给手机充值，选择面值界面
 */
public class SelectPhonenumActivity extends BaseActivity implements OnClickListener{
	private static final String TAG=SelectPhonenumActivity.class.getSimpleName();
	private static final String TIP_SOURCE="支持移动、联通、电信";
	/**
	 * onActivityResult matches this code to know the result is a phone entry picked from contacts.
	 */
	private static final int REQUESTCODE_PIC_CONTACK = 1;					//跳转到系统联系人标记

	private EditText et_phonenum;
	private TextView tv_source,tv_amount;
	private Button btn_submit;
	private LinearLayout ll_sel_contact,ll_privilege;
	private GridView gv_charge_amount;
	private ChargeAmountAdapter adapter;
	
	/**
	 * Filled across two responses: price and carrier in telQuery, then amount, cash and phone
	 * number in telCheck, before being passed on as an extra.
	 */
	private ChargeInfo info=new ChargeInfo();	//充值相关参数
	/**
	 * Read once when the activity object is constructed, and sent as USERMP in both requests.
	 */
	private String USERMP=AccountManager.getInstance().getUserName();
	/**
	 * Mirrors the edit box through tw_phone, and stays empty until the first edit.
	 */
	private String phonenum="";
	private ChargeAmount currentAmount;	//当前选中的充值面值，如果未查询，为null
	
	private TextWatcher tw_phone=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	LogUtil.d(TAG, "onTextChanged...s="+s);
        	phonenum=s.toString();
        	// Any edit resets the selection, so a changed number is always priced again.
        	clearAll();	//号码改变，直接清空
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargephone_sel_phonenum);
		initTitle();
		findViews();
		setViews();
	}
	private void findViews() {
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_sel_contact = (LinearLayout) findViewById(R.id.ll_sel_contact);
		ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
		gv_charge_amount = (GridView) findViewById(R.id.gv_charge_amount);	
	}
	private void setViews() {
		btn_submit.setOnClickListener(this);
		et_phonenum.addTextChangedListener(tw_phone);
		ll_sel_contact.setOnClickListener(this);
		
		// The adapter's choosed index marks the highlighted cell; -1 means none.
		adapter=new ChargeAmountAdapter(this);
		gv_charge_amount.setAdapter(adapter);
		// A transparent selector hides GridView's own press highlight, so only the adapter's
		// choosed cell looks selected.
		gv_charge_amount.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_charge_amount.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// A request is sent only when the tapped cell's id differs from currentAmount's,
				// so re-tapping the selected value does nothing, and checkData (with its toast) is
				// skipped then. Example: currentAmount id 3, tap id 3 gives no request; tap id 5
				// with a valid number calls telQuery.
				if((currentAmount==null||currentAmount.getId()!=adapter.getItem(position).getId())&&checkData()){
					telQuery(position);
				}
			}
		});
	}
	/** 清空选择的面值等 **/
	private void clearAll() {
		tv_source.setText(TIP_SOURCE);
		adapter.choosed=-1;
		adapter.notifyDataSetChanged();
		ll_privilege.setVisibility(View.INVISIBLE);
		btn_submit.setEnabled(false);
		currentAmount=null;
	}
	private void initTitle() {
		TextView tv_title=(TextView) findViewById(R.id.title);
		tv_title.setText("手机充值");
	}	
	/** 判断用户输入的手机号码是否有效 **/
	private boolean checkData() {
		// Empty is checked before format, so an empty box gets the fill-in prompt rather than the
		// invalid-number one; both failures shake the box and return false.
		boolean result=false;
		if(TextUtils.isEmpty(phonenum)){
			toastShort("请填写手机号");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
		}else if(!Util.isPhone(phonenum)){
			toastShort("手机号不对");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_phonenum);
		}else{
			result=true;
		}
		return result;
	}	
	/** 去选择联系人 **/
	private void gotoPicContacts() {
		// Excludes this screen from foreground-state tracking while the system picker is on top;
		// onActivityResult removes the exclusion.
		AppForegroundStateManager.getInstance().addExcludeActivity(SelectPhonenumActivity.class);
		Intent intent=new Intent(Intent.ACTION_PICK);
		// Phone-entry MIME type, so the returned URI points at one number row whose "data1" column
		// holds the number.
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if(checkData()){
				telCheck();
			}
			break;
		case R.id.ll_sel_contact:
			gotoPicContacts();	//去选择联系人
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PIC_CONTACK:
			// Removed before checking resultCode, so a cancelled pick also undoes the exclusion.
			AppForegroundStateManager.getInstance().removeExcludeActivity(SelectPhonenumActivity.class);
			if (resultCode == Activity.RESULT_OK && data != null) {
				Cursor	cursor = null;
				try {
					Uri uri = data.getData();
					cursor = this.getContentResolver().query(uri, null, null, null,null);
					if(cursor!=null&&cursor.moveToFirst()){
						// Any exception in lookup or parsing lands in the catch below, which asks
						// the user to type the number instead.
						String number=cursor.getString(cursor.getColumnIndex("data1"));
						if(number.startsWith("+86")){	//去除号码前的+86
							number=number.substring(3);
						}
						// Example: "+86 100 0000-0000" loses "+86", then whitespace, then dashes,
						// giving "10000000000".
						number=number.replaceAll("\\s*", "");
						number=number.replaceAll("-", "");
						// setText fires tw_phone, which already clears the selection; clearAll()
						// below does the same, so a picked number starts with no amount selected.
						et_phonenum.setText(number);
						et_phonenum.setSelection(number.length());
						clearAll();										//清空选择的信息
						// Closed here on success; the finally block checks isClosed so the cursor
						// is not closed twice.
						cursor.close();
					}
				} catch (Exception e) {
					toastLong("亲，选择失败了，改为手动输入试试吧！");
				} finally {
					if(cursor!=null&&!cursor.isClosed()){
						cursor.close();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** 选择面值后查询价格和运营商 **/
	private void telQuery(final int position) {
		// Captured as final so the callback records the value that was queried, even if other
		// cells are tapped meanwhile.
		final ChargeAmount amount=adapter.getItem(position);
		//请求参数
		JSONObject json=new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("PHONE", phonenum);
			json.put("CARDNUM", amount.getAmount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity= WebJsonHelper.webJson(CommandBean.TEL_QUERY, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		// Dismissed in both callbacks, on error and on success.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode："+RetCode+"，ErrorMsg："+ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(SelectPhonenumActivity.this).setTitle("提示").setMessage(ErrorMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				// A response can arrive after the screen starts finishing, and the dialog is shown
				// only while it is not.
				if(!isFinishing())
					dialog.show();
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);
				try {
					//取值
					double INPIRCE=body.getDouble("INPIRCE");	//特惠价
					String CARRIER=body.getString("CARRIER");	//运营商
					//更新UI
					ll_privilege.setVisibility(View.VISIBLE);
					tv_amount.setText(DoubleUtil.doubleToStr(INPIRCE)+"元");
					info.setPrice(INPIRCE);	//充值信息
					tv_source.setText(CARRIER);
					info.setSource(CARRIER);
					btn_submit.setEnabled(true);
					// Selection is committed only on success, so a failed query keeps the previous
					// currentAmount and highlighted cell.
					currentAmount=amount;	//当前选中的充值面值
					adapter.choosed=position;
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 核查充值信息 **/
	private void telCheck() {
		//请求参数
		JSONObject json=new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("PHONE", phonenum);
			// currentAmount must be non-null here; submit becomes enabled only in telQuery's
			// success path, and clearAll disables it again.
			json.put("CARDNUM", currentAmount.getAmount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject entity=WebJsonHelper.webJson(CommandBean.TEL_CHECK, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode："+RetCode+"，ErrorMsg："+ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(SelectPhonenumActivity.this).setTitle("提示").setMessage(ErrorMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if(!isFinishing())
					dialog.show();
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID,JSONObject body) throws JSONException {
				dismissProgress();
				LogUtil.d(TAG, "返回参数：");
				LogUtil.debugJson(TAG, body);
				try {
					double CASH=body.getDouble("CASH");
					//封装参数
					info.setAmount(currentAmount.getAmount());
					info.setCash(CASH);
					info.setPhonenum(phonenum);
					//跳转界面
					Intent intent=new Intent(SelectPhonenumActivity.this,ConfirmChargeActivity.class);
					// putExtra accepts ChargeInfo as Serializable or Parcelable, so the next
					// screen receives its own deserialized copy.
					intent.putExtra("key_chargeinfo", info);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the user stays here and can press submit again.
					toastShort("核查失败，请重试");
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Clears the highlight index on the adapter before the activity is torn down.
		adapter.choosed=-1;
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		LogUtil.d(TAG, "finish。。。");
		super.finish();
	}
}
