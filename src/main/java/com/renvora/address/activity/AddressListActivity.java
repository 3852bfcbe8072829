/*
 * Shows the user's saved delivery addresses, loaded from the server with the ADDR command, and
 * lets the user add, edit or delete them. A tap, or a confirmed long press, becomes a Handler
 * message carrying the Address in a Bundle, and handleMessage then opens UpdateAddressActivity1 or
 * sends ADDR_DEL. A successful add, edit or delete calls queryAddress again, which reloads the
 * whole list. notify_refresh is set when the edited or deleted address id equals the static
 * checked_addr_id; leaving by back key or back button then sets result code 101.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.adapter.AddressListAdapter;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once at construction and sent as USERMP in each request.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private static final String TAG = AddressListActivity.class.getSimpleName();
	public static final String KEY_ADDR = "addr";
	private SwipeMenuListView lv_address;
	private LinearLayout ll_nodata;
	private AddressListAdapter adapter;
	private Button btn_add;
	private LinearLayout ll_add_btn;
	public static final int REQUESTCODE_ADD_ADDR = 1;// 添加收货地址
	public static final int REQUESTCODE_UPDATE_ADDR = 2;// 修改收货地址
	public static final int MSG_DELETE = 1;
	public static final int MSG_UPDATE = 2;
	/**
	 * Static, so its value lives beyond this instance; only read here, where a matching edited or
	 * deleted id sets notify_refresh.
	 */
	public static int checked_addr_id = 0;
	/**
	 * Never reset to false, so once set it stays set for the life of this activity.
	 */
	private boolean notify_refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		findViews();
		// The no-argument Handler binds to the main looper here, so setViews, initTitle and the
		// first query run on a later pass, after onCreate has returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				setViews();
				initTitle();
				queryAddress();
			}
		});
	}

	private void findViews() {
		lv_address = (SwipeMenuListView) findViewById(R.id.lv_address);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		btn_add = (Button) findViewById(R.id.btn_add);
		ll_add_btn = (LinearLayout) findViewById(R.id.ll_add_btn);
	}

	private void showNoData() {
		lv_address.setVisibility(View.GONE);
		ll_nodata.setVisibility(View.VISIBLE);

	}

	private void setViews() {
		ll_add_btn.setVisibility(View.VISIBLE);
		adapter = new AddressListAdapter(this, handler);

		btn_add.setOnClickListener(this);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Address address = adapter.getItem(position);
				editAddress(address);

			}
		});
		lv_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Declared final so the confirm button's listener can pass it to deleteAddress.
				final Address address = adapter.getItem(position);
				CustomDialog dialog = new CustomDialog.Builder(
						AddressListActivity.this)
						.setTitle("提示")
						.setMessage("是否确定删除该地址？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										deleteAddress(address);
									}
								}).create();
				dialog.show();
				return true;
			}
		});

	}

	/**
	 * Wraps the address in a Bundle under "addr" and queues it, so the network delete starts from
	 * handleMessage rather than inside the dialog callback.
	 */
	private void deleteAddress(Address address) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("addr", address);
		Message msg = handler.obtainMessage(MSG_DELETE, bundle);
		handler.sendMessage(msg);

	}

	private void editAddress(Address address) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("addr", address);
		Message msg = handler.obtainMessage(MSG_UPDATE, bundle);
		handler.sendMessage(msg);

	}

	/**
	 * Both message types expect msg.obj to be a Bundle holding an Address under "addr"; any other
	 * what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE:
				Bundle data = (Bundle) msg.obj;
				Address addr = (Address) data.get("addr");
				LogUtil.d(TAG, "删除地址：" + addr.toString());
				deleteAddr(addr);
				break;
			case MSG_UPDATE:
				Bundle bundle = (Bundle) msg.obj;
				Address address = (Address) bundle.get("addr");
				LogUtil.d(TAG, "修改地址：" + address.toString());
				updateAddr(address);
				break;
			default:
				break;
			}
		}
	};

	private void updateAddr(Address addr) {

		// The outcome returns through onActivityResult under REQUESTCODE_UPDATE_ADDR.
		Intent target = new Intent(this, UpdateAddressActivity1.class);
		target.putExtra(KEY_ADDR, addr);
		startActivityForResult(target, REQUESTCODE_UPDATE_ADDR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_ADD_ADDR:// 添加地址，返回此界面需要刷新地址
			if (resultCode == RESULT_OK) {
				queryAddress();
			}
			break;
		case REQUESTCODE_UPDATE_ADDR:// 修改地址，返回此界面需要刷新地址
			if (resultCode == RESULT_OK) {
				// The edit screen reports the edited id as "addrid", defaulting to 0. Example:
				// checked_addr_id 12 and addrid 12 set notify_refresh; addrid 0 only reloads the
				// list.
				int addrid = data.getExtras().getInt("addrid", 0);
				if (addrid > 0) {
					if (addrid == checked_addr_id) {
						notify_refresh = true;
					}
				}
				queryAddress();
			}
			break;
		default:
			break;
		}

	}

	private void deleteAddr(final Address addr) {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("ADDR_ID", addr.getADDRESS_ID());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_DEL,
				json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {

				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// 刷新地址列表
					new Handler().post(new Runnable() {
						public void run() {
							if (addr.getADDRESS_ID() == checked_addr_id) {
								notify_refresh = true;
							}
							queryAddress();
						}
					});

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {

				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						AddressListActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				// Skips the dialog when the activity is already closing, because a window cannot
				// be shown on a finishing activity.
				if (!isFinishing()) {
					dialog.show();
				}

			}
		});

	}

	/**
	 * 根据屏幕密度将 dp 转成 px
	 */
	int dp2px(float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 16dp at density 1.5 gives
		// 24.5 and becomes 24, while 15dp gives 23.0 and stays 23.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handles only the first back-key event, not repeats: sets result 101 if needed, finishes
		// and consumes the key, matching the back_btn path below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (notify_refresh) {
				LogUtil.d(TAG, "通知刷新");
				setResult(101);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTitle() {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText("我的收货地址");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent intent = new Intent(this, AddAddressActivity1.class);
			startActivityForResult(intent, REQUESTCODE_ADD_ADDR);
			break;

		case R.id.back_btn:
			if (notify_refresh) {
				LogUtil.d(TAG, "通知刷新");
				setResult(101);
			}
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends only USERMP; each call replaces the whole list with the server's current data.
	 */
	private void queryAddress() {

		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR, json);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {

				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// ADDR holds the address array as a JSON string; if the key is missing, the
					// exception is logged and the list is left as it was.
					final String addr = body.getString("ADDR");

					new Handler().post(new Runnable() {
						public void run() {
							Gson gson = new Gson();
							List<Address> list = gson.fromJson(addr,
									new TypeToken<List<Address>>() {
									}.getType());// 解析服务器返回的地址列表
							// The old items are cleared first, so a reload replaces rather than
							// appends. A null or empty result switches to the no-data view, and a
							// non-empty one restores the list view that showNoData may have
							// hidden.
							adapter.clearItem();
							if (list != null && list.size() > 0) {
								adapter.addAll(list);
								lv_address.setVisibility(View.VISIBLE);
								ll_nodata.setVisibility(View.GONE);
							} else {
								showNoData();
							}

							adapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {

				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						AddressListActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				if (!isFinishing()) {
					dialog.show();
				}
			}
		});
	}
}
