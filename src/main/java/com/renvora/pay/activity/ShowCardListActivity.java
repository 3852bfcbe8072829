/*
 * Loads the current user's bound quick-pay cards from the server and shows them in a
 * swipe-to-delete list, or a no-data panel when there are none. A swipe-menu delete asks for
 * confirmation, sends an unbind request, and on success reloads the list through the same query.
 * Both requests use the user name read when the activity is built, and both show a progress dialog
 * that each callback dismisses first. The adapter is created in onCreate but is only attached,
 * with its swipe menu and listeners, once a query returns at least one card.
 */
package com.renvora.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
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
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.adapter.CardInfoAdapter;
import com.renvora.pay.bean.CardInfo;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户已绑的卡列表
 *
 */
public class ShowCardListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShowCardListActivity.class.getSimpleName();
	/**
	 * Created on the main thread during construction and handed to the adapter.
	 */
	private Handler handler = new Handler();
	//界面控件
	private SwipeMenuListView lv_card; 
	private LinearLayout ll_nodata;
	private String USERMP = AccountManager.getInstance().getUserName();
	private CardInfoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_show_cardlist);
        
        initTitle();
        findViews();
        setViews();
        queryCardlist();
	}
	
	private void findViews() {
		lv_card = (SwipeMenuListView) findViewById(R.id.lv_card);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
	}
	
	private void setViews() {
		// Not attached here; initListView attaches it only after a non-empty query result.
		adapter = new CardInfoAdapter(this, handler);
    	
	}
	
	/**
	 * Used when the query returns no cards; the list is hidden and the placeholder layout shown.
	 */
	private void showNoData() {
		lv_card.setVisibility(View.GONE);
		ll_nodata.setVisibility(View.VISIBLE);
	}
    
    private void initTitle() {
    	TextView title = (TextView) findViewById(R.id.title);
    	title.setText("快捷支付卡");
    	ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
    	titleLeft.setOnClickListener(this);
    }
    
  
    /**
     * Runs on every non-empty query response, including the reload after an unbind, so the adapter
     * and all listeners are set again each time.
     */
    private void initListView() {
    	lv_card.setAdapter(adapter);
    	
    	// create menu
    	SwipeMenuCreator mCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create delete item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_card.setMenuCreator(mCreator);
		
		// menu item onclick
		lv_card.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// The menu holds only the delete item, so index 0 is the only case handled.
				switch (index) {
				case 0:// delete
					CustomDialog dialog = new CustomDialog.Builder(ShowCardListActivity.this)
					.setTitle("提示")
					.setMessage("亲，真的要解绑快捷支付吗？")
					.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the card at confirm time by its position in the adapter.
							CardInfo card = adapter.getItem(position);
							deleteCard(card.getBANKID());
							dialog.dismiss();
						}
					}).setNegativeButton("点错了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					dialog.show();
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		
		// other setting
		lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row opens the same delete menu as swiping left.
				lv_card.smoothOpenMenu(position);// open
			}
		});
		
		// set SwipeListener
		lv_card.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		lv_card.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}
			
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
			
		});
	}
    
    /**
     * Scales dp by screen density and adds 0.5 so the cast rounds to nearest: at density 1.5, 90
     * becomes 135.5 and then 135.
     */
    private int dp2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		// Opens the screen for entering a new card; this screen stays open underneath.
		case R.id.tv_use_new:// 使用新卡
			Intent intent = new Intent(this, InputPayInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

    /**
	 * 删除绑卡
	 */
	private void deleteCard(String BANKID) {
		// If a put fails, the trace is printed and the request still goes out with whatever fields
		// were added.
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("BANKID", BANKID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The command id and parameters go to WebJsonHelper.webJson, and its result is what
		// VolleyHelper sends.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.UNBINDCARD, json);

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，" + "RetCode：" + RetCode+"ErrorMsg："+ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowCardListActivity.this)
				.setTitle("提示")
				.setMessage(ErrorMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if (!isFinishing()) {// 防止因该页面已经销毁导致的对话框崩溃问题
					dialog.show();
				}
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					// The response body is only logged; the list is refreshed by querying the
					// server again.
					queryCardlist();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}

		});
	}

	/**
	 * 查询已绑卡
	 */
	private void queryCardlist() {
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same request shape as deleteCard, with only the user name as parameter.
		JSONObject entity = WebJsonHelper.webJson(CommandBean.GETPAYCARD, json);

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，" + "RetCode：" + RetCode+"ErrorMsg："+ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(ShowCardListActivity.this)
				.setTitle("提示")
				.setMessage(ErrorMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				if (!isFinishing()) {// 防止因该页面已经销毁导致的对话框崩溃问题
					dialog.show();
				}
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);

					// CARD holds the card array as a JSON string, which Gson then parses. A
					// missing field or bad JSON throws, and the catch below only logs it, so the
					// screen stays as it was.
					String CARD = body.getString("CARD");
					Gson gson = new Gson();
				    List<CardInfo> cardList = gson.fromJson(CARD, new TypeToken<List<CardInfo>>() {}.getType());
				    
				    // A null or empty parse result shows the no-data panel and leaves the list
				    // untouched.
				    if (cardList == null || cardList.size() <= 0) {
				    	showNoData();
				    	return;
				    }
				    // The adapter must be attached before it is refilled. Clearing first stops
				    // cards from a previous load being duplicated after an unbind.
				    initListView();
				    adapter.clearItem();
				    adapter.addAll(cardList);
				    adapter.notifyDataSetChanged();
				    // Makes the list visible again in case an earlier empty result had hidden it.
				    lv_card.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}

		});
	}
}
