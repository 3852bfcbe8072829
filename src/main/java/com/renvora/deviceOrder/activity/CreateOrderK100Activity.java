/*
 * Drives an order-entry screen for buying a device. It reads a RequestOrder and an origin flag
 * from the launching Intent, shows the goods, discount, colour, quantity, payment method and
 * delivery address, and keeps a running total in price. On creation it fetches the user's
 * addresses from the server and shows the first one. The address, discount and payment pickers are
 * started for a result, and their choices are merged in onActivityResult, partly through static
 * fields on the picker classes. The plus and minus buttons and the number field's watcher each
 * change price by the unit amount times the change in num, so num and price must always move
 * together. Submitting checks the address and quantity, posts the order, and then opens a payment
 * screen or the order detail depending on the reply's OPEN value.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectAddressActivity;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.mpos.wxpay.WXPayActivity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.SelectPayWayActivity;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;
import com.renvora.view.CustomDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买k100 创建订单
 */
public class CreateOrderK100Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreateOrderK100Activity.class.getSimpleName();
    /**
     * Colour codes kept in currentColor and sent as COLOR in the order request.
     */
    private static final int COLOR_BLUE = 1;
    private static final int COLOR_RED = 2;

    private TextView tv_no_addr,tv_name_phoneno, tv_address, tv_pos_name, tv_one_price, tv_privilege_describe,
            tv_payway, tv_total_price, tv_tip;
    private TextView tv_color_blue, tv_color_red;// 颜色
    private ImageView iv_right_arrow_pri, iv_right_arrow_payway, iv_goods_img;// 有优惠券时显示的箭头图标
    private LinearLayout ll_showaddr,ll_minus_num, ll_add_num, ll_num;

    private RelativeLayout rl_address, rl_privilege, rl_payway;
    private EditText et_num;
    private Button btn_commit;
    private int currentColor = COLOR_BLUE;//默认颜色蓝色

    /**
     * Filled from the Intent extra "order". If it is null, setViews returns early and no click
     * listeners are set; most later methods use it without a null check.
     */
    private RequestOrder order;
    // 请求参数
    private String USERMP = AccountManager.getInstance().getUserName();
    private int from = CreateOrderActivity.FROM_NORMAL;// 上个页面，标识给createOrderDevice传的是优惠券还是优惠活动
    /**
     * Stays null until the address query or the address picker supplies one; checkData blocks
     * submission while it is null.
     */
    private Address address;
    /**
     * Quantity, starting at 1; the buttons and the watcher keep it between 1 and MAXNUM.
     */
    private int num = 1;
    /**
     * Running total shown in tv_total_price. It is adjusted by deltas rather than recomputed, so
     * every change to num must apply the matching unit-amount change.
     */
    private double price;
    /**
     * Codes 1, 2 and 3 pick the payment screen, the PAY_MODE value and the displayed name; any
     * other value gives an empty name and no PAY_MODE.
     */
    private int payWay = PayWay.getDefaultType();// 支付方式

    /**
     * Request codes tell the picker results apart in onActivityResult. RESULT_REFRESH_ADDR is a
     * custom result code that makes this screen query the addresses again.
     */
    public static final int REQUESTCODE_CHOOSE_ADDR = 2;
    public static final int RESULT_REFRESH_ADDR = 101;
    private static final int REQUESTCODE_PIC_PRIVILEGE = 3;
    private static final int REQUESTCODE_PIC_PAYWAY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_create_order_k100);
        initTitle();
        // Views must be bound before setViews uses them; queryAddress runs even when setViews
        // returned early.
        findViews();
        setViews();
        
        queryAddress();
    }

    private void findViews() {
    	tv_no_addr = (TextView) findViewById(R.id.tv_no_addr);
        tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
        tv_address = 			(TextView) findViewById(R.id.tv_address);
        tv_pos_name = 			(TextView) findViewById(R.id.tv_pos_name);
        tv_one_price = 			(TextView) findViewById(R.id.tv_one_price);
        tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
        tv_payway = 			(TextView) findViewById(R.id.tv_payway);
        tv_total_price = 		(TextView) findViewById(R.id.tv_total_price);
        et_num = 				(EditText) findViewById(R.id.et_num);
        ll_showaddr = 				(LinearLayout) findViewById(R.id.ll_showaddr);
        ll_minus_num = 				(LinearLayout) findViewById(R.id.ll_minus_num);
        ll_add_num = 				(LinearLayout) findViewById(R.id.ll_add_num);

        rl_address = 			(RelativeLayout) findViewById(R.id.rl_address);
        rl_privilege = 			(RelativeLayout) findViewById(R.id.rl_privilege);
        rl_payway =				(RelativeLayout) findViewById(R.id.rl_payway);
        iv_right_arrow_pri = 	(ImageView) findViewById(R.id.iv_right_arrow_pri);
        iv_right_arrow_payway = (ImageView) findViewById(R.id.iv_right_arrow_payway);
        btn_commit = 			(Button) findViewById(R.id.btn_commit);
        ll_num = 	(LinearLayout) findViewById(R.id.ll_num);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_color_blue = (TextView) findViewById(R.id.tv_color_blue);
        tv_color_red = (TextView) findViewById(R.id.tv_color_red);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
    }

    private void setViews() {
    	Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", CreateOrderActivity.FROM_NORMAL);
            order = (RequestOrder) intent.getSerializableExtra("order");
            if (order != null) {
                // num is still 1 here, so price starts as one unit amount; for example, AMOUNT 299
                // gives 299.
                price = num * order.getAMOUNT();
            }
        }
    	if(order == null){
    		toastShort("初始化订单数据为空");
    		return;
    	}
        ll_add_num.setOnClickListener(this);
        ll_minus_num.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_payway.setOnClickListener(this);
        // Set before the watcher is attached at the end of this method, so this initial text does
        // not trigger a price change.
        et_num.setText(String.valueOf(num));

        // 优惠券或者优惠活动分别显示
        if (from == CreateOrderActivity.FROM_PRIVILEGE) {
            // FROM_PRIVILEGE subtracts the gift value from the total, while FROM_AD only shows the
            // description and keeps the full price.
            tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
            price -= getGiftValue(order.getG_TYPE(), order.getG_VALUE(), order.getAMOUNT());
            tv_total_price.setText(getPriceStr(price));

        } else if (from == CreateOrderActivity.FROM_AD) {
            tv_privilege_describe.setText(getPrivilegeDescribe(order.getG_TYPE(), order.getG_VALUE(), order.getGIFT_TYPE()));
            tv_total_price.setText(getPriceStr(price));
        } else if (from == CreateOrderActivity.FROM_NORMAL) {
            tv_privilege_describe.setText("未使用");
            tv_total_price.setText(getPriceStr(price));
        }
        
        tv_pos_name.setText(order.getGOODSNAME());
        // With OPGIFT 1, an attached gift overrides the description, subtracts its value and
        // records its CUSGIFTID so the picker can preselect it; the discount row then becomes
        // tappable. With OPGIFT 3, the total is replaced by DISAMOUNT and the picker is disabled.
        if (order.getOPGIFT() == 1) {
        	if(order.getGIFT() != null){
        		tv_privilege_describe.setText(getPrivilegeDescribe(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getGIFT().getGIFT_TYPE()));
        		price -= getGiftValue(order.getGIFT().getG_TYPE(), order.getGIFT().getGIFTVALUE(), order.getAMOUNT());
            	tv_total_price.setText(getPriceStr(price));
            	
        		order.setCUSGIFTID(order.getGIFT().getCUSGIFTID());//记录cusgiftid
        	}
        	showPrivilegeSelectable();
        } else if (order.getOPGIFT() == 3) {
            tv_privilege_describe.setText("活动抢购");
            price = order.getDISAMOUNT();
            tv_total_price.setText(getPriceStr(price));
            showPrivilegeUnselectable();
            
        } else {
        	showPrivilegeUnselectable();
        }
        
        

        // "OPNUM":是否允许修改办理数量：0-否1-是
        if (1 == order.getOPNUM()) {
            ll_num.setVisibility(View.VISIBLE);
        } else {
            ll_num.setVisibility(View.GONE);
        }
        // Attached only after the initial text has been set.
        et_num.addTextChangedListener(tw_num);

        tv_payway.setText(getPaywayNameByType(payWay));
        
        // 展示温馨提示tip   没有就不显示
        if(!TextUtils.isEmpty(order.getORDER_EXPLAIN())){
	        // Splits on the literal "||" (escaped for the regex) and numbers each part, so "a||b"
	        // becomes "1. a", then "2. b", each on its own line.
	        String[] tip = order.getORDER_EXPLAIN().split("\\|\\|");
	        for(int i = 0;i < tip.length; i++){
	        	tv_tip.append((i + 1) +". " + tip[i] + "\n");
	        }
        }
        
        //选颜色
        tv_color_blue.setOnClickListener(this);
        tv_color_red.setOnClickListener(this);
        // The blue image matches the default currentColor.
        iv_goods_img.setImageResource(R.drawable.deviceorder_pos_blue);
    }

    /**
     * Returns the amount to take off the total. Type 1 subtracts gValue itself (AMOUNT 299, gValue
     * 50 gives 50). Type 2 subtracts amount minus gValue, so one unit ends up costing gValue (299
     * and 199 give 100 off, leaving 199). Type 3 subtracts the whole amount. Any other type gives
     * 0.
     */
    private double getGiftValue(int gType,double gValue, double amount)
    {
    	double discount = 0;
    	switch (gType) {
		case 1://现金抵扣
			 discount = gValue;
			break;
		case 2://立减
			 discount = amount - gValue;
			break;
		case 3://免单
			 discount = amount;
			break;
		default:
			break;
		}
    	return discount;
    }
    
    /**
     * The discount row opens the picker only while this listener is set.
     */
    private void showPrivilegeSelectable(){
    	iv_right_arrow_pri.setVisibility(View.VISIBLE);
        rl_privilege.setOnClickListener(this);
    }
    
    private void showPrivilegeUnselectable(){
    	// Hides the arrow and removes the listener, so tapping the row does nothing.
    	iv_right_arrow_pri.setVisibility(View.INVISIBLE);
        rl_privilege.setBackgroundResource(R.color.white);
    	rl_privilege.setOnClickListener(null);
    }

	// 初始化头部的widget
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("填写订单");
        ImageView titleLeft = (ImageView) findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The two colour cases update currentColor, the check drawables and
        // the product image inline.
        switch (v.getId()) {
            case R.id.rl_payway:// 选择支付方式
                onClickSelectPayway();
                break;
            case R.id.rl_address:// 选择地址
                onClickSelectAddr();
                break;
            case R.id.ll_minus_num:// 减数量
                onClickMinus();
                break;
            case R.id.ll_add_num:// 加数量
                onClickAdd();
                break;
            case R.id.rl_privilege:// 选择优惠券或者优惠活动
                onClickSelectPrivilege();
                break;
            case R.id.btn_commit:// 提交订单
                onClickCommit();
                break;
            case R.id.tv_color_blue:// 选蓝色
            	currentColor = COLOR_BLUE;
            	tv_color_blue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_sel, 0, 0, 0);
            	tv_color_red.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_unsel, 0, 0, 0);
            	iv_goods_img.setImageResource(R.drawable.deviceorder_pos_blue);
				break;
            case R.id.tv_color_red:// 选红色
            	currentColor = COLOR_RED;
            	tv_color_red.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_sel, 0, 0, 0);
            	tv_color_blue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deviceorder_color_unsel, 0, 0, 0);
            	iv_goods_img.setImageResource(R.drawable.deviceorder_pos_red);
				break;
            default:
                break;

        }
    }

    // 选择支付方式
    private void onClickSelectPayway() {
        Intent intent = new Intent(this, SelectPayWayActivity.class);
        intent.putExtra("from", SelectPayWayActivity.FROM_CREATE_ORDER);
        // Passes the current code as "choosed"; the reply is read from the static
        // PayWayAdapter.choosed, not from the returned Intent.
        intent.putExtra("choosed", payWay);
        startActivityForResult(intent, REQUESTCODE_PIC_PAYWAY);
    }

    // 选优惠券或者优惠活动
    private void onClickSelectPrivilege() {
        // Hands the current gift id to the picker through a static field; onActivityResult reads
        // the same field back after the picker closes.
        PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID();
        Intent intent = new Intent(this, PrivilegeActivity.class);
        startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
    }

    // 购买数量-1
    private void onClickMinus() {
        // Keeps num at 1 or more and removes one unit amount; for example, num 3, AMOUNT 299 and
        // price 897 become num 2 and price 598.
        if (num > 1) {
            num--;
            price -= order.getAMOUNT();		// 数量变化计算商品总价
            tv_total_price.setText(getPriceStr(price));
            // This setText fires the watcher, but num is already updated, so the parsed value
            // equals num and the watcher changes nothing further.
            et_num.setText(String.valueOf(num));
            et_num.setCursorVisible(false);
        }
    }

    // 购买数量+1
    private void onClickAdd() {
        // Stops at MAXNUM with a toast and leaves num and price unchanged.
        if (num >= order.getMAXNUM()) {
            toastShort("最多能购买" + order.getMAXNUM() + "台");
        } else {
            num++;
            price += order.getAMOUNT();	// 数量变化计算商品总价
            tv_total_price.setText(getPriceStr(price));
            et_num.setText(String.valueOf(num));
            et_num.setCursorVisible(false);
        }
    }

    // 点击跳转到选择收货地址
    private void onClickSelectAddr() {
        if(address != null){
        	// Tells the address picker which address to mark as chosen, through a static field.
        	SelectAddressActivity.checked_addr_id = address.getADDRESS_ID();
        }
        Intent toAddAddr = new Intent(this, SelectAddressActivity.class);
        startActivityForResult(toAddAddr, REQUESTCODE_CHOOSE_ADDR);
    }

    // 点击提交订单
    private void onClickCommit() {
        if (checkData()) {
            addOrder();
        }
    }

    // 检查数据（地址、数量）
    private boolean checkData() {
        boolean pass;
        // Checks the address first, so a missing address is reported even when the quantity is
        // also out of range.
        if (address == null) {
            pass = false;
            // Shakes the address row to point the user at it.
            YoYo.with(Techniques.Shake).duration(1000).playOn(rl_address);
            toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
        } else if (num < 0 || num > order.getMAXNUM()) {
            pass = false;
            toastLong("数量超过限制，最多可以购买" + order.getMAXNUM() + "台");
        } else {
            pass = true;
        }
        return pass;
    }

    //查询地址
    private void queryAddress() {
    	
    	// Sends only USERMP, wrapped by WebJsonHelper under the ADDR command; the progress dialog
    	// is dismissed in both callbacks.
    	JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.ADDR, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
	            CustomDialog dialog = new CustomDialog.Builder(CreateOrderK100Activity.this)
	            .setTitle("")
	            .setMessage(ErrorMsg)
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            })
	            .create();
	            // The dialog is shown only while the activity is not finishing, because a callback
	            // can arrive after the screen has closed.
	            if(!isFinishing()){
	            	dialog.show();
	            }
			}
			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				dismissProgress();
				try{
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					
					// ADDR holds a JSON array string of Address objects, and the first entry is
					// used. An empty list clears address. A missing key or parse error is only
					// logged, and address keeps its previous value.
					String addr = body.getString("ADDR");
    				Gson gson = new Gson();
    				List<Address> addrList = gson.fromJson(addr, new TypeToken<List<Address>>(){}.getType());
    				if(addrList != null && addrList.size() > 0){
    					address = addrList.get(0);
    				}else{
    					address = null;
    				}
    				
    				showAddr();//填写收货地址
				}catch(Exception e){
					AppLogger.e(e.toString());
				}
			}
		});
	}
    
    
    /**
     * Reached only through onClickCommit after checkData, so address is non-null here.
     */
    private void addOrder() {
    	JSONObject json = new JSONObject();
		try {
			json.put("USERMP", USERMP);
			json.put("CUSGIFTID", order.getCUSGIFTID());
			json.put("ADDRESS_ID", address.getADDRESS_ID());
			json.put("ACTID", order.getACTID());
			json.put("NUM", num);
			//支付方式
			switch (payWay) {
    		case 1:
        		json.put("PAY_MODE", 1);
    			break;
    		case 2:
    			json.put("PAY_MODE", 2);
    			break;
    		case 3:
    			json.put("PAY_MODE", 3);
    			break;
			default:
				break;
			}
			json.put("COLOR", currentColor);
			json.put("GOODSID", order.getGOODSID());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYORDER, json);
		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, json);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
	            CustomDialog dialog = new CustomDialog.Builder(CreateOrderK100Activity.this)
	            .setTitle("提示")
	            .setMessage(ErrorMsg)
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            })
	            .create();
	            if(!isFinishing()){
	            	dialog.show();
	            }
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				dismissProgress();
				try{
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, body);
					CreateOrderRes res = GsonUtils.toBean(body.toString(), CreateOrderRes.class);
					// OPEN 1 goes to payment and OPEN 2 to the order detail; any other value opens
					// neither. The refresh broadcast is sent once the reply has been parsed,
					// whatever OPEN holds.
					if(1 == res.getOPEN()){//跳支付
						 gotoPayOrder(res);
					}else if(2 == res.getOPEN()){//跳订单详情
						 showOrderDetail(res);
					}
					sendRefreshBroadCast();
				}catch(Exception e){
					AppLogger.e(e.toString());
				}
			}
		});
	}
    
    //去支付订单
    private void gotoPayOrder(CreateOrderRes res) {
    	// Hands the order response to the payment screens through a static setter before the
    	// chosen screen starts.
    	YeeBaoPayActivity.setRes(res);
		Intent intent = null;
		switch (payWay) {
		case 1:
			/*易宝网银支付*/
			intent = new Intent(this,ChooseCardListActivity1.class);
			break;
		case 2:
			/*支付宝支付*/
			intent = new Intent(this, AlipayActivity.class);
			break;
		case 3:
			/*微信支付*/
			intent = new Intent(this, WXPayActivity.class);
			break;
		default:
			break;
		}
		
		if(intent != null){
			startActivity(intent);
		}else{
			toastShort("非法的支付方式");
		}
		// Closes this screen even when no payment screen matched.
		finish();
	}
    
    //查看订单详情（赠送）
    private void showOrderDetail(CreateOrderRes res) {
    	Intent intent = new Intent(this, ShowOrderInfoActivity1.class);
		// The detail screen receives the order id under the key ORDER_ID.
		intent.putExtra("ORDER_ID", res.getORDERID());
		startActivity(intent);
		finish();
	}
    
    //发送刷新广播
    private void sendRefreshBroadCast() {
		Intent intent = new Intent();
		// Screens registered for this action can reload their order data.
		intent.setAction("com.action.deviceorder.refresh");
		sendBroadcast(intent);
	}
    
    //填写收货地址
    private void showAddr() {
    	if(address != null){
    		tv_no_addr.setVisibility(View.GONE);
    		ll_showaddr.setVisibility(View.VISIBLE);
			String name_phone = address.getACCEPT_PERSON() + " " +  address.getPHONE();
			tv_name_phoneno.setText(name_phone);
			// Region names are looked up by id and joined with no separator, district only when
			// its id is non-empty, then a space and the detail; the result is province, city and
			// district names followed by " " and the street detail.
			RegionBean province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
			RegionBean city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
			
			String addr = province.getREGION_NAME();
			if(city != null){
			   addr += city.getREGION_NAME();
			}
			if(!TextUtils.isEmpty(address.getDISTRICT())){
				RegionBean district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
				if(district != null){
					 addr += district.getREGION_NAME();
				}
			}
			addr += (" " + address.getADDRESS_DETAIL());
			tv_address.setText(addr);
    	}else{
    		tv_no_addr.setVisibility(View.VISIBLE);
    		ll_showaddr.setVisibility(View.GONE);
    	}
	}

    // 获取上个页面返回的onActivityReResult请求（收货地址、优惠券和支付方式）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUESTCODE_CHOOSE_ADDR == requestCode) {
            if(resultCode == RESULT_OK){
            	// A RESULT_OK reply carries the chosen Address in the "addr" extra.
            	address = (Address) data.getSerializableExtra("addr");
            	showAddr();
            }else if(resultCode == RESULT_REFRESH_ADDR){
            	LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
            	queryAddress();
            }
        } else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) {
            if (resultCode == RESULT_OK) {
            	// "-1" from the picker means no coupon, so the total is reset to num times AMOUNT
            	// and the sentinel is stored as the order's gift id.
            	if("-1".equals(PrivilegeActivity.CUSGIFTID)){
            		//点击不使用优惠券
            		LogUtil.d(TAG, "没选择");
            		price = num * order.getAMOUNT();
            		order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
            		tv_privilege_describe.setText("未使用");
                    tv_total_price.setText(getPriceStr(price));
            		
            	}else if(!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())){
            		RequestOrder new_order = (RequestOrder) data.getSerializableExtra("order");
            		showAfterChoosePrivilege(new_order);
            	}
            }
        }else if(REQUESTCODE_PIC_PAYWAY == requestCode){//支付方式回调
        	// The chosen code is read from the adapter's static field and applied only when it
        	// differs.
        	if (resultCode == RESULT_OK && payWay != PayWayAdapter.choosed) {
				payWay = PayWayAdapter.choosed;
				tv_payway.setText(getPaywayNameByType(payWay));
			}
        }
    }

	/**
	 * Display names for payment codes 1 to 3; any other code gives an empty string.
	 */
	private String getPaywayNameByType(int type) {
    	String name = "";
    	switch (type) {
		case 1:
			name = "易宝支付";
			break;
		case 2:
			name = "支付宝支付";
			break;
		case 3:
			name = "微信支付";
			break;
		default:
			break;
		}
    	return name;
	}

	// 选择优惠券后，更改Activity里优惠券的描述和优惠券信息
    private void showAfterChoosePrivilege(RequestOrder order) {
        // Copies only the four gift fields into this.order and keeps the rest of the order as it
        // was.
        this.order.setCUSGIFTID(order.getCUSGIFTID());
        this.order.setGIFT_TYPE(order.getGIFT_TYPE());
        this.order.setG_TYPE(order.getG_TYPE());
        this.order.setG_VALUE(order.getG_VALUE());
        tv_privilege_describe.setText(getPrivilegeDescribe(this.order.getG_TYPE(), this.order.getG_VALUE(), this.order.getGIFT_TYPE()));
        // Recomputes the total from scratch, with the gift value subtracted once; for example, num
        // 2, AMOUNT 299 and a type 1 gift of 50 give 548.
        price = num * this.order.getAMOUNT() - getGiftValue(this.order.getG_TYPE(),this.order.getG_VALUE(),this.order.getAMOUNT());
        tv_total_price.setText(getPriceStr(price));
    }

    // 数量输入变化监听
    private TextWatcher tw_num = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.d(TAG, "onTextChanged...s=" + s);
            if (TextUtils.isEmpty(s)) {
                // Clearing the field reverts to one unit by removing num minus 1 unit amounts; for
                // example, num 3 and price 897 become 299 with num 1.
                price -= order.getAMOUNT() * (num - 1);
                tv_total_price.setText(getPriceStr(price));
                num = 1;
                et_num.setText("1");
                et_num.setSelection(1);
            } else {
                int newNum = Integer.valueOf(s.toString());
                // Zero is handled like an empty field and resets the quantity to 1.
                if (newNum <= 0) {
                    price -= order.getAMOUNT() * (num - 1);
                    tv_total_price.setText(getPriceStr(price));
                    num = 1;
                    et_num.setText("1");
                    et_num.setSelection(1);
                    
                } else if(newNum != num) {
                	// Caps at MAXNUM with a toast; for example, typing 8 with MAXNUM 5 sets the
                	// quantity to 5.
                	if(newNum > order.getMAXNUM()){
                		 newNum = order.getMAXNUM();
                		 toastLong("数量超过限制，最多可以购买" + newNum + "台");
                	}
                	// Applies only the difference; for example, going from 2 to 5 with AMOUNT 299
                	// adds 897.
                	price += order.getAMOUNT() * (newNum - num);
                    tv_total_price.setText(getPriceStr(price));
                    num = newNum;
                    et_num.setText(String.valueOf(newNum));
                    // Puts the cursor after the last digit of the rewritten text.
                    et_num.setSelection(String.valueOf(num).length());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private String getPriceStr(double price) {
        // Fills the total-price string resource with the value as formatted by DoubleUtil.
        return String.format(getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(price));
    }

    // 将优惠券信息转成优惠券描述
    private String getPrivilegeDescribe(int g_type, double g_value, String gift_type) {
        String describe = "";
        if (1 == g_type) {
            describe = (int) g_value + "元" + gift_type;
        } else {
            describe = gift_type;
        }
        return describe;
    }
}
