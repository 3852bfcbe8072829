/*
 * Shows the signed-in user's delivery addresses, fetched from the server, and lets the user pick
 * one to return to the caller, add a new one, or edit one from a left-swipe menu. queryAddress
 * sends the ADDR command with the user name through VolleyHelper, parses the reply's ADDR string
 * into Address objects with Gson and refills the adapter. Edit and delete requests travel as
 * handler messages carrying the Address in a Bundle under KEY_ADDR; the adapter gets the same
 * handler so its rows can post them. When the edited or deleted address matches the static
 * checked_addr_id, notify_refresh is set, and back navigation then returns result code 101.
 */
package com.renvora.address.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.adapter.SelectAddressAdapter;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 * 
 */

public class SelectAddressActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = SelectAddressActivity.class.getSimpleName();
	// 传入和返回地址信息的key
	public static final String KEY_ADDR = "addr";
	// 新增地址请求码
	public static final int REQUESTCODE_ADD_ADDR = 1;
	/**
	 * Request code for the edit screen; onActivityResult uses it to tell an edit result from an
	 * add result.
	 */
	public static final int REQUESTCODE_UPDATE_ADDR = 2;
	private LinearLayout ll_nodata;
	private SwipeMenuListView lv_address;
	private Button btn_add;
	private SelectAddressAdapter adapter;
	/**
	 * Set only when the edited or deleted address id equals checked_addr_id, and read only in
	 * onBackPressed.
	 */
	private boolean notify_refresh = false;
	/**
	 * Read once when the activity instance is constructed; every request in this activity sends
	 * this value.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();

	public static final int MSG_DELETE = 1;
	public static final int MSG_UPDATE = 2;
	/**
	 * Static, so it is shared by all instances; this class only reads it, comparing it with the
	 * ids of edited and deleted addresses.
	 */
	public static int checked_addr_id = 0;
	/**
	 * msg.obj must be a Bundle holding an Address under KEY_ADDR, or the cast or the toString call
	 * fails; messages come from editAddress, deleteAddress and the adapter.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_DELETE:
				Bundle b = (Bundle) msg.obj;
				Address addr_d = (Address) b.get(KEY_ADDR);
				LogUtil.d(TAG, "删除地址：" + addr_d.toString());
				deleteAddr(addr_d);
				break;
			case MSG_UPDATE:
				b = (Bundle) msg.obj;
				Address addr_e = (Address) b.get(KEY_ADDR);
				LogUtil.d(TAG, "修改地址：" + addr_e.toString());
				updateAddr(addr_e);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the edit screen with the address; its result arrives in the REQUESTCODE_UPDATE_ADDR
	 * branch of onActivityResult.
	 */
	private void updateAddr(Address addr)
	{
		Intent target = new Intent(this, UpdateAddressActivity1.class);
		target.putExtra(KEY_ADDR, addr);
		startActivityForResult(target, REQUESTCODE_UPDATE_ADDR);
	}

	/**
	 * An added address is passed straight back to this screen's caller and the list closes, so it
	 * is never reloaded; after an edit the list stays open and is queried again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Intent intent;
		switch (requestCode)
		{
		case REQUESTCODE_ADD_ADDR:
			if (resultCode == RESULT_OK)
			{
				// Reusing the launching intent as the result keeps whatever extras the caller sent
				// alongside the new address.
				intent = getIntent();
				// 取出返回的地址信息
				Address address = (Address) data.getSerializableExtra(KEY_ADDR);
				intent.putExtra(KEY_ADDR, address);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case REQUESTCODE_UPDATE_ADDR:
			if (resultCode == RESULT_OK)
			{
		    	// Missing id defaults to 0, which never sets the flag; for example, with
		    	// checked_addr_id 5, an edit returning addrid 5 sets notify_refresh, while addrid
		    	// 7 only reloads the list.
		    	int addrid  = data.getExtras().getInt("addrid",0);

				// 修改的是当前选中的地址时，返回时通知页面刷新
				if(addrid>0){
					if(addrid==checked_addr_id){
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

	private void showNoData()
	{
		lv_address.setVisibility(View.GONE);
		ll_nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends ADDR_DEL with the user name and the address id; success reloads the list, an error
	 * shows the server message in a dialog. A JSONException while building the body is only
	 * printed and the request is still sent.
	 */
	private void deleteAddr(final Address addr)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("USERMP", USERMP);
			json.put("ADDR_ID", addr.getADDRESS_ID());
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR_DEL, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack()
		{

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException
			{
				dismissProgress();
				try
				{
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// Posting defers the flag check and reload to a later pass of the looper of
					// the thread running this callback.
					new Handler().post(new Runnable()
					{

						@Override
						public void run()
						{
							if(addr.getADDRESS_ID() == checked_addr_id){//如果删除的是当前选中的地址,通知页面刷新
								notify_refresh = true;
							}
							queryAddress();
						}
					});
				}
				catch (Exception e)
				{
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg)
			{
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(SelectAddressActivity.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
				// Skips showing the dialog when the activity is already closing, since its window
				// may no longer be usable.
				if (!isFinishing())
				{
					dialog.show();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		findViews();
		// findViews runs first so the fields exist; the adapter, title and first query are posted
		// to run after onCreate returns.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				setViews();
				initTitle();
				queryAddress();
			}
		});
	}

	private void findViews()
	{
		lv_address = (SwipeMenuListView) findViewById(R.id.lv_address);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		btn_add = (Button) findViewById(R.id.btn_add);
	}

	private void setViews()
	{
		// The adapter gets the handler so row actions can post MSG_DELETE or MSG_UPDATE.
		adapter = new SelectAddressAdapter(this, handler);
		btn_add.setOnClickListener(this);
		// Each row's menu holds a single item, so menu index 0 is the edit button; its 90dp width
		// is converted with dp2px.
		lv_address.setMenuCreator(new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu swipeMenu)
			{
				SwipeMenuItem updateItem = new SwipeMenuItem(getApplicationContext());
				updateItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				updateItem.setWidth(dp2px(90));
				updateItem.setIcon(R.drawable.ic_bianji);
				swipeMenu.addMenuItem(updateItem);
			}
		});
		lv_address.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				Address address = adapter.getItem(position);
				switch (index)
				{
				case 0:
					// 编辑
					editAddress(address);
					break;
				default:
					break;
				}
				return false;
			}
		});
		lv_address.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping a row returns that address to the caller with RESULT_OK and closes the
				// list.
				Intent intent = getIntent();
				intent.putExtra(KEY_ADDR, (Serializable) adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	/**
	 * Takes the same message path as editing; the handler turns MSG_DELETE into a deleteAddr call.
	 */
	private void deleteAddress(Address address)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ADDR, address);
		Message msg = handler.obtainMessage(MSG_DELETE, bundle);
		handler.sendMessage(msg);
	}

	private void editAddress(Address address)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ADDR, address);
		Message msg = handler.obtainMessage(MSG_UPDATE, bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 90dp at density 3.0 gives
	 * 270.5, so 270; at density 1.5 it gives 135.5, so 135.
	 */
	int dp2px(float dipValue)
	{
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Only the first back event is handled here, so holding the key does not call
		// onBackPressed repeatedly; repeats go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			onBackPressed();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onBackPressed()
	{
		// Without the flag the result code is left unchanged before closing.
		if (notify_refresh)
		{
			LogUtil.d(TAG, "通知刷新");
			setResult(101);
		}
		super.onBackPressed();
	}

	private void initTitle()
	{
		((TextView) findViewById(R.id.title)).setText("我的收货地址");
		ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
		titleLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_add:
			// The add screen's result is handled in the REQUESTCODE_ADD_ADDR branch, which closes
			// this list.
			Intent intent = new Intent(this, AddAddressActivity1.class);
			startActivityForResult(intent, REQUESTCODE_ADD_ADDR);
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * The reply's ADDR field is a string holding a JSON array, which is parsed separately with
	 * Gson rather than read as a nested JSON object.
	 */
	private void queryAddress()
	{

		JSONObject json = new JSONObject();
		try
		{
			json.put("USERMP", USERMP);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.ADDR, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack()
		{

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException
			{
				dismissProgress();
				try
				{
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// getString throws if ADDR is absent; the catch below logs it and the list
					// stays as it was.
					final String addr = body.getString("ADDR");
					new Handler().post(new Runnable()
					{

						@Override
						public void run()
						{
							Gson gson = new Gson();
							List<Address> addrList = gson.fromJson(addr, new TypeToken<List<Address>>()
							{
							}.getType());
							// Clearing before refilling keeps rows from repeating across reloads
							// after an edit or delete; a null or empty list shows the empty view
							// instead.
							adapter.clearItem();
							if (addrList != null && addrList.size() > 0)
							{
								adapter.addAll(addrList);
							}
							else
							{
								// 没有地址界面显示
								showNoData();
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
				catch (Exception e)
				{
					AppLogger.e(e.toString());
				}
			}

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg)
			{
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(SelectAddressActivity.this).setTitle("提示").setMessage(ErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
				if (!isFinishing())
				{
					dialog.show();
				}
			}
		});

	}
}
