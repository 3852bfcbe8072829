/*
 * First step of a small-merchant application form: it collects merchant name, region, detailed
 * address and business scope, then passes them to MimerApplyActivity2. On create it sends two
 * requests. One copies the saved merchant record into AccountManager's bInfo and then fills the
 * form from it. The other loads the scope options into scoleList. The region comes back from
 * SelectRegionActivity through onActivityResult, and the scope is picked from a dialog list.
 * checkData reads every field back from the views just before moving on.
 */
package com.renvora.miner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.MimerPicture;
import com.renvora.address.activity.SelectRegionActivity;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimerApplyActivity1 extends BaseActivity implements View.OnClickListener {
	private EditText et_detail_addr;
	private TextView tv_address_name;
	private TextView tv_scepe_name;
	private EditText business_account_name_et;//收货人

	private Button next;
	private RelativeLayout rl_select_regionr,rl_select_scope;
	private static final String TAG = MimerApplyActivity1.class.getSimpleName();
	
	
	/**
	 * Request code passed to SelectRegionActivity and matched again in onActivityResult.
	 */
	public static final int REQUESTCODE_PIC_ADDRESS = 1;
	/**
	 * Set only by onActivityResult to build the region label; the address that is sent is read
	 * back from that label in checkData.
	 */
	private RegionBean province;
	private RegionBean city;
	private RegionBean district;
	private String address;//地址
	
	private String scope_name;//经营范围
	
	private String detailAddr;//详细地址
	
	private Context mContext;
	private String account_name;
	private ScopeListViewAdapter slvAdapter;
	private String scolesJson;
	/**
	 * Shared by setScolseList, showSelectFee and the dialog adapter; it is cleared and refilled on
	 * each scope response, and its checked flags persist between dialog openings.
	 */
	private ArrayList<MimerScoleBean> scoleList = new ArrayList<>();	
	private String scope_code;//经营范围编码

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.applay_small_business_layout);
		mContext=MimerApplyActivity1.this;
		initTitle();
		findViews();
		setViews();
		// Both requests run at once and may finish in either order. The scope list selects its
		// first entry only when no scope_code has been set yet.
		getMimerInfo();
		getScopes();
	}

	/**
	 * Tip labels that checkData shakes when the matching field fails validation.
	 */
	private TextView tv_tip_account_name,tv_addr_tip,tv_tip_detailaddr,tv_scope_tip;
	
	/**
	 * Must run after findViews, because it writes into the views; it reads bInfo, so call it only
	 * after getMimerInfo has stored the response.
	 */
	private void initLocalData(){
		account_name = AccountManager.getInstance().bInfo.getMIMER_NAME();		
		 String totalAddress = AccountManager.getInstance().bInfo.getMIMER_ADDRESS();

		// Splits at the last space: "A B C D" gives address "A B C " (trailing space kept) and
		// detailAddr "D"; with no space, splitIndex is -1, so address is "" and detailAddr is the
		// whole string.
		int splitIndex = totalAddress.lastIndexOf(" ");
		 address = totalAddress.substring(0,splitIndex+1);
		 detailAddr = totalAddress.substring(splitIndex+1,totalAddress.length());
		 // Overwrites scope_code even when the scope list has already selected its first entry, so
		 // the saved scope wins whichever response arrives last.
		 scope_code = AccountManager.getInstance().bInfo.getMIMER_MCCCODE();
		 scope_name = AccountManager.getInstance().bInfo.getMIMER_MCCNAME();
		 tv_address_name.setText(address);
		 et_detail_addr.setText(detailAddr);
		 business_account_name_et.setText(account_name);
		 tv_scepe_name.setText(scope_name);
	}
	
	private void findViews() {
		et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
		business_account_name_et = (EditText) findViewById(R.id.business_account_name_et);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_scepe_name = (TextView) findViewById(R.id.tv_scepe_name);
		next = (Button) findViewById(R.id.next);
		
		rl_select_regionr = (RelativeLayout) findViewById(R.id.rl_select_region);
		rl_select_scope=(RelativeLayout) findViewById(R.id.rl_select_scope);
		
		tv_tip_account_name= (TextView) findViewById(R.id.tv_tip_account_name);
		
		tv_addr_tip= (TextView) findViewById(R.id.tv_addr_tip);
		tv_tip_detailaddr= (TextView) findViewById(R.id.tv_tip_detailaddr);
		tv_scope_tip= (TextView) findViewById(R.id.tv_scope_tip);
	}

	/**
	 * All three views share this activity as listener; onClick tells them apart by view id.
	 */
	private void setViews() {

		next.setOnClickListener(this);
		rl_select_regionr.setOnClickListener(this);
		rl_select_scope.setOnClickListener(this);
	}
	
	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("小微商户申请");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	/**
	 * Dismisses the progress indicator on either outcome, though only getMimerInfo shows one.
	 */
	private void getScopes()
	{
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MIMER_SCOPE,  WebJsonHelper.UserJsonNoPWD());
		VolleyHelper.getInstance().addSSLTask(entity,new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();

				// The raw scope JSON is kept in AccountManager as well as in this activity.
				AccountManager.getInstance().setScolesjson(body.toString());
				scolesJson=body.toString();
				setScolseList(body);

			}
		});
	}
	/**
	 * Copies the server record into the shared bInfo first, so that initLocalData, which reads
	 * only bInfo, shows the fresh values.
	 */
	private void getMimerInfo()
	{
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MIMER_INFO,
				WebJsonHelper.UserJsonNoPWD());
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				// optString yields "" for absent keys; any exception from here or from
				// initLocalData is only logged, leaving the form as it was.
				try {
					AccountManager.getInstance().bInfo
							.setMIMER_STATUS(body.optString("STATUS"));
					AccountManager.getInstance().bInfo
							.setMIMER_STATUS_INFO(body.optString("STATUS_INFO"));
					AccountManager.getInstance().bInfo.setMIMER_NAME(body
							.optString("MER_NAME"));
					AccountManager.getInstance().bInfo
							.setMIMER_ADDRESS(body.optString("ADDRESS"));
					AccountManager.getInstance().bInfo
							.setMIMER_MCCCODE(body.optString("MCCCODE"));
					AccountManager.getInstance().bInfo
							.setMIMER_MCCNAME(body.optString("MCCNAME"));
					// Removes the first occurrence of the data-URI prefix, so only the base64
					// payload is stored.
					MimerPicture
							.getInstance()
							.setMIMER_DOOR(
									body.optString("DOOR_PIC")
											.replaceFirst(
													"data:image/jpg;base64,",
													""));
					initLocalData();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}
		});
	}
	/**
	 * When the body has no LIST the old options stay; an entry that fails to parse is skipped
	 * while the rest are still added.
	 */
	private void setScolseList(JSONObject body) {
		if (body.has("LIST")) {
			scoleList.clear();
			JSONArray list = body.optJSONArray("LIST");
			for (int i = 0; i < list.length(); i++) {
				try {
					MimerScoleBean bean=new MimerScoleBean();
					bean.setMccCode(list.getJSONObject(i).optString("MCCCODE"));
					bean.setMccName(list.getJSONObject(i).optString("MCCNAME"));
					scoleList.add(bean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Auto-selects only when no scope is known yet, for example when the merchant-info
			// response has not arrived or carried no MCCCODE.
			if (TextUtils.isEmpty(scope_code)) {
				showSelectFee(0);//默认选中第一个
			}
		}
	}
	/**
	 * 显示选中的经营范围
	 *
	 * @param index 经营范围列表中的位置
	 */
	private void showSelectFee(int index) {
		// An out-of-range index is ignored: with an empty list, index 0 does nothing, scope_code
		// stays empty and checkData blocks the next step.
		if(index<scoleList.size()) {
			MimerScoleBean bean=scoleList.get(index);
			tv_scepe_name.setText(bean.getMccName());
			scope_code=bean.getMccCode();
			scope_name=bean.getMccName();
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_select_region) {//选择行政区域
			Intent intent = new Intent(this, SelectRegionActivity.class);
			startActivityForResult(intent, REQUESTCODE_PIC_ADDRESS);
			return;
		}
		if(v.getId()==R.id.rl_select_scope){//选择经营范围
			// With zero or one option no dialog opens; a single option was already picked by the
			// default selection when no code was set.
			if(scoleList.size()>1){
				final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.layout_dialog_fee);
				ListView rates_lst=(ListView) window.findViewById(R.id.rates_lst);
				// A fresh adapter is built on each opening but wraps the same list, so the
				// previously checked row still shows as checked.
				slvAdapter=new ScopeListViewAdapter(mContext, scoleList);
				rates_lst.setAdapter(slvAdapter);
				rates_lst.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, final MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard and lets the touch through to the list items.
						if (MimerApplyActivity1.this.getCurrentFocus() != null) {
							imm.hideSoftInputFromWindow(MimerApplyActivity1.this.getCurrentFocus().getWindowToken(), 0);
						}
						return false;
					}
				});
				rates_lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id)
					{
						// Tapping the already chosen row leaves the dialog open and changes
						// nothing.
						if(clickPosition==position)
						{//选中项未变，不做处理
						}
						else
						{
							if(position< scoleList.size())
							{
								clickPosition=position;
								// Clears every flag first, so exactly one row ends up checked.
								for(int i=0;i< scoleList.size();i++)
								{
									scoleList.get(i).setIsChecked(false);
								}
								 scoleList.get(position).setIsChecked(true);
								tv_scepe_name.setText( scoleList.get(position).getMccName());
								slvAdapter.notifyDataSetChanged();
								alertDialog.dismiss();
								// Updates scope_code and scope_name to match the row shown as
								// checked.
								showSelectFee(position);
							}

						}

					}
				});
			}
		}
		if (v.getId() == R.id.next) {//下一步
			if (checkData()) {
				Intent intent = new Intent(this, MimerApplyActivity2.class);
				Bundle bundle=new Bundle();
				bundle.putString("NAME", account_name);
				// Rejoins the two parts with one space: loaded "A B C D" becomes label "A B C"
				// after trimming, plus " D", which restores the original string.
				bundle.putString("ADDRESS", address+" "+detailAddr);
				bundle.putString("SCOPE", scope_code);

				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		}
	}

	/**
	 * Builds the label by joining province, city and optional district names with no separator; a
	 * cancelled selection leaves the label unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PIC_ADDRESS:// 选择地址
			if (resultCode == RESULT_OK) {
				String addr_name = "";
				// Expects province and city in the extras; only district is checked for presence.
				Bundle bundle = data.getExtras();
				this.province = (RegionBean)bundle.get("province");
				addr_name += this.province.getREGION_NAME();
				this.city = (RegionBean)bundle.get("city");
				addr_name += this.city.getREGION_NAME();
				if (bundle.containsKey("district")) {
					this.district = (RegionBean)bundle.get("district");
					addr_name += this.district.getREGION_NAME();
				}
				tv_address_name.setText(addr_name);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * -1 means no row has been tapped in the scope dialog yet, so the first tap at any position
	 * counts as a change.
	 */
	private int clickPosition=-1;//经营范围选择
	
	/**
	 * Re-reads the fields from the views so that the values sent are current. It checks name, then
	 * scope, then region, then detailed address. The first failure shows a toast, shakes its tip
	 * and returns false.
	 */
	private boolean checkData() {
		boolean dataLegal = false;

		address = tv_address_name.getText().toString().trim();
		detailAddr=et_detail_addr.getText().toString().trim();
		account_name = business_account_name_et.getText().toString().trim();// 姓名

		if (TextUtils.isEmpty(this.account_name)) {
			toastShort("请填写收货人名称");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_tip_account_name);

		} else if(TextUtils.isEmpty(scope_code)){
			toastShort("请填写商户经营范围");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_scope_tip);
		}else if (TextUtils.isEmpty(this.address)) {
			toastShort("请选择所在地区");
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_addr_tip);
		} else if (TextUtils.isEmpty(this.detailAddr)) {
			toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
			YoYo.with(Techniques.Shake).duration(1000).playOn(tv_tip_detailaddr);
		} else {
			dataLegal = true;
		}

		return dataLegal;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the dialog selection index.
		clickPosition=-1;//经营范围选择
	}
}
