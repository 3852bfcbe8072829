/*
 * Builds the home screen: three groups of tappable tiles, a new-user guide banner and an endlessly
 * cycling ad carousel. The view is inflated once and kept across view recreations. A Timer posts
 * to a Handler every five seconds to advance the ViewPager. Tile clicks read cached account state
 * from AccountManager (user status, card status, POS serial) and route to dialogs, Bluetooth
 * setup, a firmware-update prompt or the next screen. Some routes first refresh that state from
 * the server and continue in the response callback. A broadcast receiver and onResume keep the
 * message red dot in step with stored message flags.
 */
package com.renvora.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvora.BluetoothWatchService.ParameterService;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.bean.ADBean;
import com.renvora.bean.GiftBean;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.enterMoney.CommonMethodOfEnterMoney;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.buyOfficialPosition.activity.OfficalInfoActivity;
import com.renvora.chargePhone.activity.SelectPhonenumActivity;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.friends.activity.MyInvitationCodeActivity;
import com.renvora.main.mainConfig.ModuleItemBean;
import com.renvora.main.mainConfig.ModuleTitleBean;
import com.renvora.miner.MimerApplyActivity1;
import com.renvora.miner.MimerInfoActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.myDevice.activity.ScanningActivity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.mymsg.activity.MyMsgActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnamePassGuardKeyBoardDialog;
import com.renvora.setting.FeedBackActivity;
import com.renvora.setting.CommonQuestionsActivity;
import com.renvora.utils.JpushTools;
import com.renvora.utils.PreferenceUtils;
import com.renvora.view.ControlScrollViewPager;
import com.renvora.view.CustomDialog;
import com.renvora.view.OverScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and as the page-change listener for the ad pager, so
 * both kinds of event arrive in this one object and share its fields.
 */
public class FeiShuaFragmentNew extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/** 系统蓝牙开启请求码 */
	public static final int ENABLE_BLUETOOTH = 111;
	/**
	 * Static, so it is shared by every instance of this fragment; fragmentInit sets it from the
	 * application context each time a view is first built.
	 */
	private static AsyncHttpClientHelper asyClient;
	private OverScrollView root_overscrollview;

	private ImageView module1_title_iv;
	private ImageView module2_title_iv;
	private ImageView module3_title_iv;
	
	private ImageView iv_guide;
	private TextView module1_title_tv;
	private TextView module2_title_tv;
	private TextView module3_title_tv;

	private RelativeLayout module1_rl1;
	private RelativeLayout module1_rl2;
	private RelativeLayout module1_rl3;
	private RelativeLayout module1_rl4;
	private RelativeLayout module1_rl5;
	private RelativeLayout module1_rl6;
	private RelativeLayout module2_rl1;
	private RelativeLayout module2_rl2;
	private RelativeLayout module2_rl3;
	private RelativeLayout module2_rl4;
	private RelativeLayout module3_rl1;
	private RelativeLayout module3_rl2;
	private RelativeLayout rl_my_msg;
	private ImageView title_iv_msg;
	private RelativeLayout ad_rl;
	private AnimationDrawable guide_anim;
	/**
	 * Created in code rather than taken from the layout, so initViews can size it from the screen
	 * metrics before adding it into ad_rl.
	 */
	private ControlScrollViewPager mViewPager;
	private LinearLayout llpointgroup;
	/**
	 * One ImageView per ad, rebuilt on each initADView; onPageSelected uses its size as the
	 * modulus that maps an endless page number back to a dot index.
	 */
	private List<ImageView> imageViewlist;

	private Context mContext;
	private View mBaseView;
	private List<GiftBean> giftList = new ArrayList<>();
	/**
	 * Index of the indicator dot that is currently enabled. It is always stored modulo the ad
	 * count, so it stays within 0 to size-1 while the ad count is unchanged.
	 */
	private int previousPosition = 0;
	private List<ADBean> adList = new ArrayList<>();
	public int couponId = 0;
	/**
	 * Created on the first initADView and then only notified, so the pager keeps one adapter
	 * instance that reads adList directly.
	 */
	MyPagerAdapter madapter = null;
	/**
	 * Counter of card-swipe attempts that pass the Bluetooth check in goToHandleCard. It is
	 * restored from ShapreUtils on the first view creation and written back as a decimal string
	 * after each increment.
	 */
	int count = 0;
	/**
	 * Tile lists in on-screen order. intiViewWithJsonWithModule puts config item i into entry i,
	 * so the order of the adds in initViews must match the layout.
	 */
	private List<RelativeLayout> modules1 = new ArrayList<RelativeLayout>();
	private List<RelativeLayout> modules2 = new ArrayList<RelativeLayout>();
	private List<RelativeLayout> modules3 = new ArrayList<RelativeLayout>();
	/**
	 * Flag passed to getUserstatuesToHandle to choose which flow resumes after the status refresh:
	 * HANDLE_CARD resumes HandleCard and QUERY_ACCOUNT resumes QueryAccount.
	 */
	private static int HANDLE_CARD = 1;
	public static int QUERY_ACCOUNT = 2;
	
	private String name;//商户名
    private ShapreUtils spUtils;
	/**
	 * Guide step read in checkGuideStatus ("1", "2", "3" or anything else). Both the banner click
	 * and the module2_rl2 click branch on this field.
	 */
	private String mStepStatues = "";
    /**
     * Copied from BaseApp on every onCreateView. They are not refreshed while the view stays
     * alive.
     */
    private String latitude;
    private String lontitude;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is detached from its old parent first. A View can have only one parent, so
		// returning it while it is still attached would make the new container's addView throw.
		if (mBaseView != null) {
			ViewGroup parent = (ViewGroup) mBaseView.getParent();
			if (parent != null) {
				parent.removeView(mBaseView);
			}
		} else {
			// First creation only: inflate, find the views, wire the clicks and restore the
			// persisted counter. A stored counter that is not a decimal integer makes parseInt
			// throw here.
			mContext = getActivity();
			mBaseView = inflater.inflate(R.layout.main_feishua_fragment_new, null);
			fragmentInit();
			spUtils=new ShapreUtils();
			name = AccountManager.getInstance().bInfo.getUSERNAME();
			if(!TextUtils.isEmpty(spUtils.getCOUNT())){
				count = Integer.parseInt(spUtils.getCOUNT());
			}
		}
		// Runs on each onCreateView, including when the kept view is reused; the matching
		// unregister is in onDestroy.
		registerListener();
		latitude = BaseApp.latitude;
		lontitude = BaseApp.lontitude;
		AccountManager.getInstance().bInfo.getCardStatus();
		ParameterService.startParameterService(getActivity(),ParameterService.ParameterType.INIT);
		return mBaseView;
	}

    private Timer mTimer;
    /**
     * Initial task. onActivityCreated replaces it with a fresh one before scheduling, because a
     * TimerTask can be scheduled only once.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Bound to the Looper of the thread that constructs the fragment. The Timer's background
     * thread only posts an empty message, and the pager is moved inside handleMessage.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The pager advances only when there are at least two ads, the root view is not GONE
            // and the pager already has pages. With a single ad the carousel stays still.
            if (adList.size() > 1
                    && mBaseView.getVisibility() != View.GONE
                    && mViewPager != null
                    && mViewPager.getChildCount() != 0) {

                // The pager moves forward one page. The adapter's count is Integer.MAX_VALUE, so
                // forward moves never run out of pages.
                mViewPager.setCurrentItem(mViewPager
                        .getCurrentItem() + 1);
            }

        }
    };

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // A new Timer and task are made each time because onDestroyView cancels both, and neither
        // can be reused after cancel.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };

        // 设置定时程序
        mTimer.schedule(mTimerTask, 5000, 5000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化
	 */
	public void fragmentInit() {
		asyClient = AsyncHttpClientHelper.getInstance(BaseApp.mContext);
		// Order matters: initViews must fill the view fields before init attaches listeners to
		// them.
		initViews();
		init();
		
	}
	/**
	 * 初始化本地广告数据
	 */
	public void initADviewFromLocal() {
		// Does nothing until the view exists, since initADView needs mBaseView, the pager and the
		// dot container.
		if (mBaseView != null) {
			// Replaces the list with the account's cached ads. Gift entries are then split off, so
			// the carousel shows only non-gift ads.
			adList = AccountManager.getInstance().adInfo.getADInfo();
			// Cleared first so that repeated loads do not stack gifts from earlier calls.
			giftList.clear();
			removeAllgiftFromAD();
			initADView();
			// Only the first parsed gift is shown in the dialog, even when several were found.
			if(giftList.size()>0){
				PrivilegeDialog.ShowPrivilegeDialog(getActivity(), giftList.get(0));
			}
		}
	}
	
	/**
	 * 将GIFT类型的ADBean 从广告列表中去除放入到礼物列表中
	 */
	private void removeAllgiftFromAD() {
		// Matches are collected and removed after the loop, because removing by index inside the
		// loop would skip the element that follows each removal.
		List<ADBean> temp = new ArrayList<>();
		for(int i=0;i<adList.size();i++){
			// For a GIFT ad the address field holds a JSON array of gift objects. For example, an
			// array with two objects yields two GiftBeans.
			if("GIFT".equals(adList.get(i).getTag())){
				// Added before parsing, so a GIFT ad whose address is not valid JSON is still
				// removed from the carousel. Gifts parsed before a failure stay in giftList.
				temp.add(adList.get(i));
				//解析下gift
				String gitfJson = adList.get(i).getAddress();
				try{
					JSONArray jsonArray = new JSONArray(gitfJson);
					for(int j=0;j<jsonArray.length();j++){
						JSONObject giftJb = jsonArray.getJSONObject(j);
						GiftBean giftBean = new GiftBean();
						// optInt gives 0 and optString gives an empty string when a key is
						// missing, so incomplete gift objects still produce a GiftBean.
						giftBean.setGiftType(giftJb.optInt("GIFT_TYPE"));
						giftBean.setGiftValue(giftJb.optString("GIFTVALUE"));
						giftBean.setGiftStartDate(giftJb.optString("START_DATE"));
						giftBean.setGiftEndDate(giftJb.optString("END_DATE"));
						giftList.add(giftBean);
					}
				}catch (Exception e){
					LogUtil.e(e.toString());
				}
			}
		}
		adList.removeAll(temp);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-run on every start so the guide reflects state that other screens may have changed.
		checkGuideStatus();
	}

	/**
	 * Restyles the new-user tiles and the guide banner from the credit-auth guide step. Step 1
	 * locks tiles two and three. Step 2 unlocks only tile three. Step 3 unlocks both. Any other
	 * value hides the banner and marks tiles two and three done. It needs the views from
	 * initViews, and getCretCardStatus calls it again after updating the card status.
	 */
	private void checkGuideStatus() {
        mStepStatues = JpushTools.returnStatues(getActivity(), JpushTools.CreditAuthed_Flag);
        AppLogger.e("TAG", "msetpstatus:" + mStepStatues);
        // An empty step only shows a toast and leaves every tile and dot as it was.
        if (TextUtils.isEmpty(mStepStatues)) {
            toastLong(("状态值获取失败"));
        } else {
            // Each lookup is scoped to one module2 tile, so these ids must live inside the
            // matching tile layout.
            ImageView iv_module22 = (ImageView) module2_rl2.findViewById(R.id.module22_iv);
            ImageView iv_module23 = (ImageView) module2_rl3.findViewById(R.id.module23_iv);
            //红点图片
            ImageView iv_wram_one = (ImageView) module2_rl1.findViewById(R.id.module21_dot_warm);
            ImageView iv_wram_two = (ImageView) module2_rl2.findViewById(R.id.module22_dot_warm);
            ImageView iv_wram_three = (ImageView) module2_rl3.findViewById(R.id.module23_dot_warm);
            //文本控件
            TextView tv_module21 = (TextView) module2_rl1.findViewById(R.id.module21_tv);
            TextView tv_module22 = (TextView) module2_rl2.findViewById(R.id.module22_tv);
            TextView tv_module23 = (TextView) module2_rl3.findViewById(R.id.module23_tv);

            // Step 1: only the real-name tile is active. Its warning dot is shown while the user
            // status is "02" and hidden otherwise.
            if ("1".equals(mStepStatues)) {
                iv_guide.setVisibility(View.VISIBLE);
    			iv_guide.setImageResource(R.drawable.new_user_step1_frame_anim);
                iv_module22.setEnabled(false);
                iv_module23.setEnabled(false);
                module2_rl2.setEnabled(false);
                module2_rl3.setEnabled(false);
                if("02".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())){
                    iv_wram_one.setVisibility(View.VISIBLE);
                    iv_wram_one.setImageResource(R.drawable.dot_warm);
                }else{
                    iv_wram_one.setVisibility(View.GONE);
                }
                iv_wram_two.setVisibility(View.GONE);
                iv_wram_three.setVisibility(View.GONE);
                tv_module21.setTextColor(getResources().getColor(R.color.white_));
                tv_module22.setTextColor(getResources().getColor(R.color.font_gray));
                tv_module23.setTextColor(getResources().getColor(R.color.font_gray));
            } else if ("2".equals(mStepStatues)) {
                iv_guide.setVisibility(View.VISIBLE);
    			iv_guide.setImageResource(R.drawable.new_user_step2_frame_anim);
                iv_module22.setEnabled(false);
                iv_module23.setEnabled(true);
                module2_rl2.setEnabled(false);
                module2_rl3.setEnabled(true);
                iv_wram_three.setVisibility(View.GONE);
                iv_wram_three.setImageResource(R.drawable.dot_right);
                tv_module21.setTextColor(getResources().getColor(R.color.white_));
                tv_module22.setTextColor(getResources().getColor(R.color.font_gray));
                tv_module23.setTextColor(getResources().getColor(R.color.white_));
            } else if ("3".equals(mStepStatues)) {
                iv_guide.setVisibility(View.VISIBLE);
    			iv_guide.setImageResource(R.drawable.new_user_step3_frame_anim);
                iv_module22.setEnabled(true);
                iv_module23.setEnabled(true);
                module2_rl2.setEnabled(true);
                module2_rl3.setEnabled(true);
                if("3".equals(AccountManager.getInstance().bInfo.getCardStatus())){
                    iv_wram_two.setVisibility(View.VISIBLE);
                    iv_wram_two.setImageResource(R.drawable.dot_warm);
                }else{
                    iv_wram_two.setVisibility(View.GONE);
                }
                iv_wram_three.setVisibility(View.VISIBLE);
                tv_module21.setTextColor(getResources().getColor(R.color.white_));
                tv_module22.setTextColor(getResources().getColor(R.color.white_));
                tv_module23.setTextColor(getResources().getColor(R.color.white_));
            } else {
                iv_guide.setVisibility(View.GONE);
                iv_module22.setEnabled(true);
                iv_module23.setEnabled(true);
                module2_rl2.setEnabled(true);
                module2_rl3.setEnabled(true);
                iv_wram_two.setVisibility(View.VISIBLE);
                iv_wram_two.setImageResource(R.drawable.dot_right);
                iv_wram_three.setVisibility(View.VISIBLE);
                iv_wram_three.setImageResource(R.drawable.dot_right);
                tv_module21.setTextColor(getResources().getColor(R.color.white_));
                tv_module22.setTextColor(getResources().getColor(R.color.white_));
                tv_module23.setTextColor(getResources().getColor(R.color.white_));
            }
            // The animation is taken from the banner's background, not from the image resource set
            // above. The background must be an AnimationDrawable or null, because any other
            // drawable type fails this cast.
            guide_anim = (AnimationDrawable)iv_guide.getBackground();
			if(guide_anim!=null){
				guide_anim.start();
			}
			// Outside step 1 the real-name dot is always shown: red for user status "12" and the
			// tick image otherwise. The user status must not be null here, since equals is called
			// on it.
			if (!("1".equals(mStepStatues))) {
				if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("12")) {
					iv_wram_one.setVisibility(View.VISIBLE);
					iv_wram_one.setImageResource(R.drawable.mine_wodexiaoxi_red_dot);
				} else {
					iv_wram_one.setVisibility(View.VISIBLE);
					iv_wram_one.setImageResource(R.drawable.dot_right);
				}
			}
		}
    }

	/**
	 * 初始化View
	 */
	private void initViews() {
	    root_overscrollview= (OverScrollView) mBaseView.findViewById(R.id.root_overscrollview);
	    module1_title_iv = (ImageView) mBaseView.findViewById(R.id.module1_title_iv);
	    module2_title_iv = (ImageView) mBaseView.findViewById(R.id.module2_title_iv);
	    module3_title_iv = (ImageView) mBaseView.findViewById(R.id.module3_title_iv);
	    module1_title_tv = (TextView) mBaseView.findViewById(R.id.module1_title_tv);
	    module2_title_tv = (TextView) mBaseView.findViewById(R.id.module2_title_tv);
	    module3_title_tv = (TextView) mBaseView.findViewById(R.id.module3_title_tv);
		module1_rl1 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl1);
		module1_rl2 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl2);
		module1_rl3 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl3);
		module1_rl4 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl4);
		module1_rl5 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl5);
		module1_rl6 = (RelativeLayout) mBaseView.findViewById(R.id.module1_rl6);
		module2_rl1 = (RelativeLayout) mBaseView.findViewById(R.id.module2_rl1);
		module2_rl2 = (RelativeLayout) mBaseView.findViewById(R.id.module2_rl2);
		module2_rl3 = (RelativeLayout) mBaseView.findViewById(R.id.module2_rl3);
		module2_rl4 = (RelativeLayout) mBaseView.findViewById(R.id.module2_rl4);
		module3_rl1 = (RelativeLayout) mBaseView.findViewById(R.id.module3_rl1);
		module3_rl2 = (RelativeLayout) mBaseView.findViewById(R.id.module3_rl2);
		rl_my_msg = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_msg);
		title_iv_msg = (ImageView) mBaseView.findViewById(R.id.title_iv_msg);
		ad_rl = (RelativeLayout) mBaseView.findViewById(R.id.feishua_rl_ad);
		// The pager is created in code so its height can follow the screen. Width is the full
		// screen width and height is heightPixels*7/40; for example, a screen 1920 pixels high
		// gives 13440/40 = 336 pixels.
		mViewPager = new ControlScrollViewPager(mContext);
		DisplayMetrics dm=new DisplayMetrics();
		WindowManager wmManager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(dm);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels*7/40));
		ad_rl.addView(mViewPager);
		// The order of these adds defines the index mapping used by intiViewWithJsonWithModule.
		modules1.add(module1_rl1);
		modules1.add(module1_rl2);
		modules1.add(module1_rl3);
		modules1.add(module1_rl4);
		modules1.add(module1_rl5);
		modules1.add(module1_rl6);

		modules2.add(module2_rl1);
		modules2.add(module2_rl2);
		modules2.add(module2_rl3);
		modules2.add(module2_rl4);
		
		modules3.add(module3_rl1);
		modules3.add(module3_rl2);
		
		// Looked up last but still before init runs, because init attaches a click listener to it.
		iv_guide = (ImageView) mBaseView.findViewById(R.id.guide_anim_iv);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Every tile, the message icon and the guide banner route to onClick, which switches on
		// the view id.
		module1_rl1.setOnClickListener(this);
		module1_rl2.setOnClickListener(this);
		module1_rl3.setOnClickListener(this);
		module1_rl4.setOnClickListener(this);
		module1_rl5.setOnClickListener(this);
		module1_rl6.setOnClickListener(this);
		module2_rl1.setOnClickListener(this);
		module2_rl2.setOnClickListener(this);
		module2_rl3.setOnClickListener(this);
		module2_rl4.setOnClickListener(this);
		module3_rl1.setOnClickListener(this);
		module3_rl2.setOnClickListener(this);
		title_iv_msg.setOnClickListener(this);
		iv_guide.setOnClickListener(this);
	}
	/**
	 * 本地数据测试
	 */
	private void initDataFromLocal() {
		// Parses a built-in JSON config of titled groups and applies title text, title color, tile
		// names and tile icons to the three tile groups. Each COLOR holds decimal strings R, G, B
		// and A that Color.argb combines. For example, the first group's 14, 174, 238 with A 255
		// gives an opaque color.
		String jsonStr1 = "[\n{\"TITLE\":\"交易·提现\",\n\"COLOR\":{\"R\":\"14\",\"G\":\"174\",\"B\":\"238\",\"A\":\"255\"},\n\"MODULE\":[\n{\n\"NAME\":\"刷卡\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module11\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n},\n {\n                        \"NAME\":\"提现\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module12\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"查卡余额\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module13\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"购买设备\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module14\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"手机充值\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module15\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"买官\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module16\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    }\n\t\n]\n},\n\n{\"TITLE\":\"新人任务·送积分\",\n\"COLOR\":{\"R\":\"255\",\"G\":\"86\",\"B\":\"34\",\"A\":\"255\"},\n\"MODULE\":[\n{\n\"NAME\":\"实名认证\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module21\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n},\n {\n                        \"NAME\":\"绑定设备\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module22\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"常用卡\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module23\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    },\n                    {\n                        \"NAME\":\"邀请好友\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module24\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    }\t\n]\n},\n{\"TITLE\":\"帮助·反馈\",\n\"COLOR\":{\"R\":\"95\",\"G\":\"141\",\"B\":\"246\",\"A\":\"255\"},\n\"MODULE\":[\n{\n\"NAME\":\"常见问题\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module31\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n},\n {\n                        \"NAME\":\"意见反馈\",\n                        \"STATE\":\"1\",\n                        \"IMAGEURL\":\"URL\",\n                        \"IMAGENAMED\":\"module32\",\n                        \"GOTO\":\"跳转地址\",\n                        \"COLOR\":{\n                            \"R\":\"255\",\n                            \"G\":\"255\",\n                            \"B\":\"0\",\n                            \"A\":\"1\"\n                        }\n                    }\n]\n}\n\n\n]";
		try{
			JSONArray jsonArray = new JSONArray(jsonStr1);
			List<ModuleTitleBean> titles = new ArrayList<ModuleTitleBean>();
			for(int i=0;i<jsonArray.length();i++){
				ModuleTitleBean titleBean = new ModuleTitleBean();
				JSONObject moduleObj = jsonArray.getJSONObject(i);
				titleBean.setTitle(moduleObj.optString("TITLE"));
				JSONObject colorObj = moduleObj.optJSONObject("COLOR");
				// A missing or non-numeric channel makes parseInt throw NumberFormatException,
				// which is not a JSONException and so leaves this method.
				int color_r =Integer.parseInt(colorObj.optString("R"));
				int color_g =Integer.parseInt(colorObj.optString("G"));
				int color_b =Integer.parseInt(colorObj.optString("B"));
				int color=Color.argb(Integer.parseInt(colorObj.optString("A")),color_r,color_g,color_b);
				titleBean.setTitleColor(color);
				JSONArray itemsArray = moduleObj.optJSONArray("MODULE");
				ArrayList<ModuleItemBean>items=new ArrayList<ModuleItemBean>();
				for(int j=0;j<itemsArray.length();j++){
					JSONObject itemObj = itemsArray.getJSONObject(j);
					ModuleItemBean item=new ModuleItemBean();
					item.setName(itemObj.optString("NAME"));
					item.setState(itemObj.optString("STATE"));
					item.setIamgenamed(itemObj.optString("IMAGENAMED"));
					item.setGotoUrl(itemObj.optString("GOTO"));
					// Each item's color is read from the group's COLOR object, moduleObj, so every
					// item in a group gets the group's color.
					JSONObject colorObjItem = moduleObj.optJSONObject("COLOR");
					int item_color_r =Integer.parseInt(colorObjItem.optString("R"));
					int item_color_g =Integer.parseInt(colorObjItem.optString("G"));
					int item_color_b =Integer.parseInt(colorObjItem.optString("B"));
					int item_color_a =Integer.parseInt(colorObjItem.optString("A"));
					int item_color=Color.argb(item_color_a,item_color_r,item_color_g,item_color_b);
					item.setColor(item_color);

					items.add(item);
				}
				titleBean.setModules(items);
				titles.add(titleBean);
			}
			//目前只能处理前三个title的数据
			if(titles.size()>0){
				// Groups are applied by position: the first goes to module1, the second to module2
				// and the third to module3.
				ModuleTitleBean title = titles.get(0);
				module1_title_tv.setText(title.getTitle());
				module1_title_tv.setTextColor(title.getTitleColor());
                module1_title_tv.setTextColor(title.getTitleColor());
				module1_title_iv.setBackgroundColor(title.getTitleColor());
				intiViewWithJsonWithModule(title,modules1);
			}
			if(titles.size()>1){
				ModuleTitleBean title = titles.get(1);
				module2_title_tv.setText(title.getTitle());
                module2_title_tv.setTextColor(title.getTitleColor());
                module2_title_iv.setBackgroundColor(title.getTitleColor());
				intiViewWithJsonWithModule(title,modules2);
			}
			if(titles.size()>2){
				ModuleTitleBean title = titles.get(2);
				module3_title_tv.setText(title.getTitle());
                module3_title_tv.setTextColor(title.getTitleColor());
                module3_title_iv.setBackgroundColor(title.getTitleColor());
				intiViewWithJsonWithModule(title,modules3);
			}
		}catch (JSONException e){
			AppLogger.e(e.getMessage());
		}
	}


	/**
	 * Fills tile i of a group from item i. Child 0 of each tile must be the ImageView and child 1
	 * the TextView. More items than tiles makes modulesLayout.get throw.
	 */
	private void intiViewWithJsonWithModule(ModuleTitleBean modulesData, List<RelativeLayout> modulesLayout) {
		List<ModuleItemBean>items=modulesData.getModules();
		for(int i=0;i<items.size();i++){
			ModuleItemBean itemBean = items.get(i);
			RelativeLayout module=modulesLayout.get(i);
			ImageView iv = (ImageView) module.getChildAt(0);
			TextView tv = (TextView) module.getChildAt(1);
			tv.setText(itemBean.getName());
			ApplicationInfo  appInfo = mContext.getApplicationInfo();
			// The icon is looked up by its IMAGENAMED value as a drawable name in the app package.
			// getIdentifier returns 0 for an unknown name.
			int resID = getResources().getIdentifier(itemBean.getIamgenamed(), "drawable", appInfo.packageName);
			iv.setImageResource(resID);
		}
	}

	/**
	 * 初始化广告
	 */
	private void initADView() {
		try {
			// Rebuilds the per-ad image list and the indicator dots from adList. Any exception is
			// caught and logged, which can leave the carousel partly updated.
			imageViewlist = new ArrayList<>();
			// Keeps up to five pages on each side of the current one alive instead of destroying
			// them.
			mViewPager.setOffscreenPageLimit(5);
			llpointgroup = (LinearLayout) mBaseView.findViewById(R.id.ll_point_group);
			// Cleared so a reload does not append new dots after the old ones.
			llpointgroup.removeAllViews();
			for (int i = 0; i < adList.size(); i++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setAdjustViewBounds(true);
				imageViewlist.add(iv);
				View pointView = new View(mContext);
				// Each dot is 25 by 25 pixels with a 25-pixel left margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
				params.leftMargin = 25;
				pointView.setLayoutParams(params);
				// Dots start disabled. The dot at previousPosition is enabled below, and
				// onPageSelected moves the enabled state as pages change.
				pointView.setEnabled(false);
				pointView.setBackgroundResource(R.drawable.point_bg);
				// 判断广告长度
				if (adList.size() > 1) {
					llpointgroup.addView(pointView);
				}
			}
			
			// The adapter reads adList directly, so after it is first created a notify is enough
			// to show the new list.
			if(madapter == null){
				madapter = new MyPagerAdapter(mContext);
				mViewPager.setAdapter(madapter);
			}else{
				madapter.notifyDataSetChanged();
			}

			// Set on every load; the fragment remains the single page-change listener.
			mViewPager.setOnPageChangeListener(this);

			// 判断广告是否大于1
			if (adList.size() > 1) {
				// Enables the dot remembered from the last selection, so a reload keeps the
				// indicator in place.
				llpointgroup.getChildAt(previousPosition).setEnabled(true);
			}

		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Endless carousel over adList: it reports Integer.MAX_VALUE pages and maps page p to ad p %
	 * size. Each page view is inflated fresh in instantiateItem and removed in destroyItem.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		/**
		 * Number of getItemPosition calls still to answer with POSITION_NONE. notifyDataSetChanged
		 * sets it from getCount().
		 */
		private int mChildCount = 0;

		public MyPagerAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			// Set before the super call, because the pager calls getItemPosition for each live
			// page during notifyDataSetChanged and those calls must see the new counter.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// While the counter is positive, each live page is reported as gone, so the pager
			// destroys it and re-instantiates it with the current ad data. With no ads the counter
			// is 0, and super's POSITION_UNCHANGED is returned.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// 页数取最大值以实现循环切换
			return adList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison matches a page
			// to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 移除对应视图
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// For example, with 3 ads, pages 0, 3 and 6 show ad 0 and page 7 shows ad 1. adList
			// must be non-empty here, and getCount reports 0 pages for an empty list.
			final int pos = position % adList.size();
			View view = mInflater.inflate(R.layout.viewpage_ad_item, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			String smallUri = adList.get(pos).getSmallImg();
			//处理地址不合法的情况
			if(TextUtils.isEmpty(smallUri) || !Patterns.WEB_URL.matcher(smallUri).matches()){
				// An address that is empty or does not match Patterns.WEB_URL gets the bundled
				// default image instead of a load attempt.
				imageView.setImageResource(R.drawable.main_default_ad);
			}else {
				// Loads asynchronously into the view through the ImageLoader singleton, which must
				// already be initialized.
				ImageLoader.getInstance().displayImage(smallUri, imageView);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Routing by tag: FRIENDS opens the invitation page, EXCHANGE opens the
					// official info page, and any tag other than GIFT opens ADActivity. A GIFT tag
					// does nothing, and a null tag throws on equals.
					if(adList.get(pos).getTag().equals("FRIENDS")){
							Intent intent = new Intent(mContext, MyInvitationCodeActivity.class);
							mContext.startActivity(intent);
					}else if(adList.get(pos).getTag().equals("EXCHANGE")){
							Intent intent = new Intent(mContext, OfficalInfoActivity.class);
							mContext.startActivity(intent);
					}else if(!adList.get(pos).getTag().equals("GIFT")){
						Intent intent = new Intent(mContext, ADActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ADID",adList.get(pos).getId());
						// Appending an empty string turns a null address into the text "null"
						// rather than a null extra.
						bundle.putString("GOODSID",adList.get(pos).getAddress()+"");
						// The wrapped ad index is passed, not the endless page number.
						bundle.putInt("position", pos);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
					
				}
			});
			container.addView(view);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches on view id. switchPage, called right after a startActivity, applies the
		// slide-in transition.
		switch (v.getId()) {
            case R.id.title_iv_msg:
                Intent msgIntent = new Intent(getActivity(), MyMsgActivity.class);
                startActivity(msgIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.module1_rl1:
                // Swipe tile: statuses "02" and "13" are refreshed from the server first, and
                // HandleCard runs in the response. Any other non-empty status is used straight
                // from the cache.
                String userstatues = AccountManager.getInstance().bInfo.getUSER_STATUS();
                if (TextUtils.isEmpty(userstatues)) {
                    Toast.makeText(getActivity(), "获取用户实名认证状态值失败", Toast.LENGTH_LONG).show();
                    return;
                }else if("02".equals(userstatues) || "13".equals(userstatues)){
                    getUserstatuesToHandle(getActivity(), HANDLE_CARD);
                }else {
                    HandleCard(userstatues);
                }
                break;
            case R.id.module1_rl2:
                //提现
				String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
				// For "02" and "05", isGetUserStatus itself starts a status refresh and returns
				// true, and getUserStatus is called once more. Neither refresh reruns
				// handleCashout, so the cash-out flow needs another tap. Other statuses go to
				// handleCashout with the cached value.
				if (isGetUserStatus(status, getActivity())) {
					getUserStatus(getActivity());
				}else{
					handleCashout(status);
				}
                break;
            case R.id.module1_rl3:
                // Balance-query tile: the same status handling as the swipe tile, but it resumes
                // with QueryAccount.
                String userstatues1 = AccountManager.getInstance().bInfo.getUSER_STATUS();
                if (TextUtils.isEmpty(userstatues1)) {
                    Toast.makeText(getActivity(), "获取用户实名认证状态值失败", Toast.LENGTH_LONG).show();
                    return;
                }else if("02".equals(userstatues1) || "13".equals(userstatues1)){
                    getUserstatuesToHandle(getActivity(), QUERY_ACCOUNT);
                }else {
                    QueryAccount(userstatues1);
                }
                break;
            case R.id.module1_rl4:
                // 点击购买设备
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                // The device purchase tile only shows a notice dialog with a single confirm
                // button.
                builder.setTitle(getResources().getString(R.string.noti_info));
                builder.setMessage(getResources().getString(R.string.please_look_forward));
                builder.setPositiveButton(getResources().getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                // show can throw if the host window is gone. The failure is logged and the click
                // ends there.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case R.id.module1_rl5:
                // The phone top-up and official-position tiles open their pages directly, with no
                // status check.
                intent = new Intent(mContext, SelectPhonenumActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.module1_rl6:
                intent = new Intent(mContext, OfficalInfoActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.guide_anim_iv:   //新人引导栏
                // The banner click follows the guide step. Step 1 starts real-name handling,
                // refreshing first for "02" and "13". Step 2 opens device scanning and step 3 goes
                // to credit-card auth. Other values do nothing.
                if ("1".equals(mStepStatues)) {    // 实名认证
                    AppLogger.d(getResources().getString(R.string.realname_state) + AccountManager.getInstance().bInfo.getUSER_STATUS());
                    String status2 = AccountManager.getInstance().bInfo.getUSER_STATUS();
                    if("02".equals(status2) || "13".equals(status2)){
                        CommonMethodOfEnterMoney.getRealnameStatues(mContext);
                    }else {
                        CommonMethodOfEnterMoney.RealnameMethod(mContext);
                    }

                } else if ("2".equals(mStepStatues)) {   // 跳转绑定设备
                    Intent deviceIntent = new Intent(getActivity(),
                            ScanningActivity.class);
                    startActivity(deviceIntent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                } else if ("3".equals(mStepStatues)) {
                    authCreditCard();
                }
                break;
            case R.id.module2_rl1:   //实名认证
                // Same real-name handling as guide step 1, reachable at any step because
                // checkGuideStatus never disables this tile.
                AppLogger.d(getResources().getString(R.string.realname_state) + AccountManager.getInstance().bInfo.getUSER_STATUS());
                String status2 = AccountManager.getInstance().bInfo.getUSER_STATUS();
                if("02".equals(status2) || "13".equals(status2)){
                    CommonMethodOfEnterMoney.getRealnameStatues(mContext);
                }else {
                    CommonMethodOfEnterMoney.RealnameMethod(mContext);
                }
                break;
            case R.id.module2_rl3:   //绑定设备
                // A bound POS serial goes straight to the device page. Otherwise the bind step
                // stored by JpushTools decides what happens.
                String possn = AccountManager.getInstance().bInfo.getPOSSN();
                AppLogger.d("DEV", "possn:" + possn);
                if(!TextUtils.isEmpty(possn)){
                    Intent deviceIntent = new Intent(getActivity(), ShowDeviceActivity.class);
                    startActivity(deviceIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                }
                // This local shadows the field of the same name, so this case uses the bind step.
                // module2_rl2 below reads the guide step through this.mStepStatues.
                String mStepStatues = JpushTools.returnStatues(getActivity(),
                        JpushTools.BandMech_Flag);
                if (TextUtils.isEmpty(mStepStatues)) {
                    toastLong(("状态值获取失败"));
                } else {
                    AppLogger.d("DEV", "mStepStatues:" + mStepStatues);
                    // Bind step 1 offers real-name verification first. Bind step 2 opens device
                    // scanning.
                    if ("1".equals(mStepStatues)) {
                        CustomDialog dialog = new CustomDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage("尚未进行实名认证,，是否立马实名认证？")
                                .setNegativeButton("暂不认证",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("立马认证",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                Intent NameIntent = new Intent(
                                                        getActivity(),
                                                        com.renvora.realname.RealnameBase.class);
                                                startActivity(NameIntent);
                                                getActivity()
                                                        .overridePendingTransition(
                                                                R.anim.push_left_in,
                                                                R.anim.push_left_out);
                                                dialog.cancel();
                                            }
                                        }).create();
                        dialog.show();
                    } else if ("2".equals(mStepStatues)) {
                        Intent deviceIntent = new Intent(getActivity(),
                                ScanningActivity.class);
                        startActivity(deviceIntent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    } else if (!TextUtils.isEmpty(possn)) {
                        Intent deviceIntent = new Intent(getActivity(),
                                ShowDeviceActivity.class);
                        startActivity(deviceIntent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                }

                break;

            case R.id.module2_rl2: //信用卡授权
                // checkGuideStatus disables this tile in steps 1 and 2, and a disabled view does
                // not deliver clicks. A click therefore arrives in step 3, which leads to card
                // auth, or after the guide ends, which shows the credit_card_auth_success notice.
                if ("3".equals(this.mStepStatues)) {   // 常用卡授权
                    authCreditCard();
                } else {
                    CustomDialog.Builder builder1 = new CustomDialog.Builder(getActivity());
                    builder1.setTitle(getResources().getString(R.string.noti_info));
                    builder1.setMessage(getResources().getString(R.string.credit_card_auth_success));
                    builder1.setPositiveButton(getResources().getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });
                    try {
                        builder1.create().show();
                    } catch (Exception e) {
                        AppLogger.e("PersonalInformationActivity已退出");
                    }
                }
                break;
            case R.id.module2_rl4:// 购买设备
                // Opens the device goods list with the slide transition, with no status check.
                intent = new Intent(mContext, GoodsListActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.module3_rl1:
                //跳转常见问题
		        startActivity(new Intent(BaseApp.mContext, CommonQuestionsActivity.class));
                switchPage();
                break;
            case R.id.module3_rl2:
                //意见反馈
                startActivity(new Intent(BaseApp.mContext, FeedBackActivity.class));
                switchPage();
                break;
            default:
                break;
		}
	}

	/**
	 * Cash-out routing by user status. 01, 11, 12 and 13 open the cash-out page with "from" set to
	 * "main". 02 and 05 show an audit-pending toast, 03 and 04 offer real-name verification
	 * through showMessDialog, and 06 offers to resubmit. Any other value does nothing, and a null
	 * status throws because a switch on a String calls hashCode.
	 */
	private void handleCashout(String status){
		String msg;
		switch (status) {
			case "01":
			case "11":
			case "12":
			case "13":
				Intent intent = new Intent(mContext, NewUserCashOutActivity.class);
				intent.putExtra("from","main");
				mContext.startActivity(intent);
				switchPage();
				break;
			case "02":   // 实名认证审核中
				msg = getActivity().getString(R.string.user_realinfo_auditing);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				break;
			case "03":   // 实名认证未通过
				msg = getActivity().getString(R.string.user_realinfo_audit_unpassed);
				showMessDialog(msg);
				break;
			case "04":    // 未进行实名认证
				msg = getActivity().getString(R.string.user_audit_realinfo);
				showMessDialog(msg);
				break;
			case "05":    // 等待审核
				msg = getActivity().getString(R.string.user_realinfo_auditing2);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				break;
			case "06":
				CustomDialog.Builder builder = new CustomDialog.Builder(
						getActivity());
				builder.setTitle(getResources().getString(R.string.noti_info));
				builder.setMessage(getResources().getString(R.string.user_jiesuan_audit_unpassed));
				builder.setNegativeButton(getResources().getString(R.string.unsubmiti_now),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						});
				builder.setPositiveButton(getResources().getString(R.string.resubmit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Resubmission opens the password keyboard dialog and then closes
								// the notice.
								RealnamePassGuardKeyBoardDialog pwdDialog = new RealnamePassGuardKeyBoardDialog(
										getActivity());
								pwdDialog.show();
								dialog.cancel();
							}
						});
				try {
					builder.create().show();
				} catch (Exception e) {
					AppLogger.e("PersonalInformationActivity已退出");
				}
				break;
			default:
				break;
		}
	}

    /**
     * Two-button prompt: dismiss, or open RealnameBase with the slide transition. A failure to
     * show is caught and ignored.
     */
    private void showMessDialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.warm_noti);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
        builder.setPositiveButton(getString(R.string.realname_audit),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(getActivity(), RealnameBase.class));
                        switchPage();
                    }
                });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Balance-query gate, checked in order: real-name (03 or 04 prompts), bound POS serial,
     * Bluetooth on, reader online, firmware update. The reader opens only when all checks pass.
     * With Bluetooth on but the reader offline, it starts the connection service and the user must
     * tap again.
     */
    private void QueryAccount(String userstatues) {
        if("03".equals(userstatues) || "04".equals(userstatues)){
            showRealNameDialog();
        }else{
            String possn = AccountManager.getInstance().bInfo.getPOSSN();
            if(TextUtils.isEmpty(possn)){
                chooseShowDevice();
            }else {
                if (BluetoothManageService.enableBuletooth()) {
                    if (BluetoothManageService.isOnline()) {
                        if (isNeedUpdate()) {
                            chooseMposUpdate(true);
                        } else {
                            intentToReadCard();
                        }
                    } else {
                        // Starts the service with the cached serial. The tapped action is not
                        // queued, so nothing continues when the connection comes up.
                        BluetoothManageService.startBluetoothManageService(BaseApp.mContext,
                                AccountManager.getInstance().bInfo.getPOSSN());
                    }
                } else {
                    // Bluetooth is off. The system prompt's result returns in onActivityResult
                    // under ENABLE_BLUETOOTH.
                    startBluetoothForResult();
                }
            }
        }
    }

    /**
     * Card-swipe gate with the same real-name and POS-serial checks as QueryAccount. When
     * JpushTools.isK100SByLogin is true, a card status of "1" is also required before the
     * Bluetooth steps in goToHandleCard.
     */
    private void HandleCard(String userstatues) {
        if("03".equals(userstatues) || "04".equals(userstatues)){
            showRealNameDialog();
        }else{
            String possn = AccountManager.getInstance().bInfo.getPOSSN();
            if(TextUtils.isEmpty(possn)){
                chooseShowDevice();
            }else {
                if (JpushTools.isK100SByLogin(mContext)) {
                    String cardStatues = AccountManager.getInstance().bInfo.getCardStatus();
                    if (TextUtils.isEmpty(cardStatues)) {
                        Toast.makeText(mContext, "信用卡状态值获取失败", Toast.LENGTH_LONG).show();
                    } else {
                        if ("3".equals(cardStatues)) {
                            // Card status "3" triggers JpushTools.getCretCardStatus, and the cache
                            // is reread immediately. The reread sees only what that call has
                            // stored by the time it returns.
                            JpushTools.getCretCardStatus(mContext);
                            cardStatues = AccountManager.getInstance().bInfo.getCardStatus();
                        }
                        // Any value other than "1" after the reread, including "3" unchanged,
                        // leads to the card-auth prompt.
                        if ("1".equals(cardStatues)) {
                            goToHandleCard();
                        } else {
                            showCrietCardDialog();
                        }
                    }
                } else {
                    goToHandleCard();
                }
            }
        }
    }

    /**
     * mContext is cast to Activity for the transition, so it must be the host activity, as
     * onCreateView sets it.
     */
    private void showCrietCardDialog() {
        CustomDialog dialog = new CustomDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("需要认证一张信用卡才能进行刷卡，是否进行立马认证")
                .setNegativeButton("暂不认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("立马认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                Intent crietIntent = new Intent(mContext,
                                        CreditCardAuth1Activity.class);
                                mContext.startActivity(crietIntent);
                                ((Activity) mContext)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                                dialog.cancel();
                            }
                        }).create();
        dialog.show();
    }

    /**
     * The update check runs before the online check. With no update pending it goes straight to
     * amount entry even if the reader is offline. The counter is raised and persisted only when
     * Bluetooth is on, for example from 4 to 5 stored as "5".
     */
    private void goToHandleCard() {
        if (BluetoothManageService.enableBuletooth()) {
            count++;
            spUtils.setCOUNT(""+count);
            AppLogger.d("count------>"+count);
            if (isNeedUpdate()) {
                if (BluetoothManageService.isOnline()) {
                    chooseMposUpdate(false);
                } else {
                    BluetoothManageService.startBluetoothManageService(BaseApp.mContext, AccountManager.getInstance().bInfo.getPOSSN());
                }
            } else {
                goToEnterMoney();
            }
        } else {
            startBluetoothForResult();
        }
    }

    /**
     * Single-button notice that the real-name audit is pending. A show failure is logged.
     */
    private void showRealNameAuiting() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.noti_info));
		builder.setMessage(mContext.getResources().getString(R.string.user_realinfo_auditing));
		builder.setPositiveButton(mContext.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		try{
			builder.create().show();
		}catch (Exception e){
			AppLogger.e("FeishuaFragment已退出");
		}
	}

    /**
     * Shown by QueryAccount and HandleCard for statuses 03 and 04. The positive button opens
     * RealnameBase with the slide transition.
     */
    private void showRealNameDialog() {
        CustomDialog dialog = new CustomDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("尊敬的用户，您还没有实名认证，需要先实名认证")
                .setNegativeButton("暂不认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("实名认证",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                Intent NameIntent = new Intent(
                                        mContext,
                                        com.renvora.realname.RealnameBase.class);
                                mContext.startActivity(NameIntent);
                                ((Activity) mContext)
                                        .overridePendingTransition(
                                                R.anim.push_left_in,
                                                R.anim.push_left_out);
                                dialog.cancel();
                            }
                        }).create();
        dialog.show();
    }

	/**
	 * Returns true for "02" and "05" and, as a side effect, has already started a status refresh.
	 * The refresh finishes later, so the cached status is unchanged when this returns.
	 */
	public static boolean isGetUserStatus(String status, Activity activity) {
		boolean isGet = false;
		if ("02".equals(status)||"05".equals(status)) {
			isGet = true;
			getUserStatus(activity);
		}
		return isGet;
	}

	/**
	 * Fetches the mimer status and caches STATUS and STATUS_INFO, then routes: 0 opens the apply
	 * page, 1 to 3 open the info page with the status as an extra, and 4 checks the real-name
	 * status. mContext must be a BaseFragmentActivity for the progress calls.
	 */
	private void goToMimerApply() {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.MIMER_STATUS,
				WebJsonHelper.UserJsonNoPWD());
		((BaseFragmentActivity) mContext).showProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				((BaseFragmentActivity) mContext).dismissProgress();
				Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				((BaseFragmentActivity) mContext).dismissProgress();
				String status_str = body.optString("STATUS");
				// 记录一下加盟商的状态
				AccountManager.getInstance().bInfo.setMIMER_STATUS(status_str);
				AccountManager.getInstance().bInfo.setMIMER_STATUS_INFO(body
						.optString("STATUS_INFO"));
				// STATUS must be a decimal integer. Otherwise parseInt throws here, after the
				// cache has already been written.
				int status = Integer.parseInt(status_str);
				switch (status) {
				case 0:
					// 未申请
					Intent intent = new Intent(mContext,
							MimerApplyActivity1.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 1:
				case 2:
				case 3:
					Intent intent2 = new Intent(mContext,
							MimerInfoActivity.class);
					intent2.putExtra("STATUS", status);
					startActivity(intent2);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 4:
					String realnameStatus = AccountManager.getInstance().bInfo
							.getUSER_STATUS();
					String msg = "";
					// In case 4, already-verified statuses toast success and stop, and 02 toasts
					// pending and stops. 04 and 03 set the dialog message, while any other value
					// shows the dialog with an empty message. realnameStatus must not be null.
					if (realnameStatus.equals("01")
							|| realnameStatus.equals("05")
							|| realnameStatus.equals("06")
							|| realnameStatus.equals("11")
							|| realnameStatus.equals("12")
							|| realnameStatus.equals("13")) {
						msg = "实名认证已成功";
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (realnameStatus.equals("04")) {
						msg = getActivity().getString(R.string.user_audit_realinfo);
					} else if (realnameStatus.equals("02")) {
						msg = getActivity().getString(R.string.user_realinfo_auditing);
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (realnameStatus.equals("03")) {
						msg = getActivity().getString(
								R.string.user_realinfo_audit_unpassed);
					}
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle(R.string.warm_noti);
					builder.setMessage(msg);
					builder.setNegativeButton(getString(R.string.unaudit_now),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(
							getString(R.string.realname_audit),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(getActivity(),
											RealnameBase.class));
									getActivity().overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							});
					try {
						builder.create().show();
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Refreshes the credit-card AUTHSTATUS from the server and re-runs checkGuideStatus so the
	 * tiles and dots reflect it. On error only the progress indicator is closed.
	 */
	private void getCretCardStatus() {
		JSONObject entity = WebJsonHelper.webJson(
				CommandBean.CREDIT_CARD_STATUS, WebJsonHelper.UserJsonNoPWD());
		JpushTools.ShowContextProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				JpushTools.DismissContextProgress(mContext);

			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID,
					JSONObject body) throws JSONException {
				JpushTools.DismissContextProgress(mContext);
				AccountManager.getInstance().bInfo.setCARDSTATUS(body
						.optString("AUTHSTATUS"));
				checkGuideStatus();
			}

		});
	}

	private void goToEnterMoney() {
		// Sets the cached MIMER_STATUS to "0" before amount entry opens, so that screen sees the
		// reset value.
		AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
		startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Moves the enabled dot from previousPosition to the new page's ad index. For example, with 3
	 * ads and page 5 selected, dot 2 is enabled, the previous dot is disabled and previousPosition
	 * becomes 2. This is skipped with fewer than two dots, and exceptions are swallowed.
	 */
	@Override
	public void onPageSelected(int postion) {

		try {
			if (llpointgroup != null && llpointgroup.getChildCount() > 1) {
				llpointgroup.getChildAt(postion % imageViewlist.size()).setEnabled(true);
				llpointgroup.getChildAt(previousPosition).setEnabled(false);
				previousPosition = postion % imageViewlist.size();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered when the fragment itself is destroyed, not when only its
		// view goes away.
		if(mReceiver != null){
			unRegisterListener();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops further five-second ticks. onActivityCreated builds a new Timer and
		// task when the fragment gets a view again.
		if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
		LogUtil.e("--onDestroyView--");
	}

    private void intentToReadCard() {
            // Opens the reader in balance mode with two empty string arguments.
            com.renvora.businessdeal.ReadCardActivity.startReadCardActivityBalance(getActivity(),"","");
    }

    /**
	 * 授权信用卡
	 */
	private void clickAuthCreditCard() {
		// Card-auth gate with the same Bluetooth, online and update checks as QueryAccount, ending
		// in authCreditCard. chooseMposUpdate(true) makes declining the update open the balance
		// reader.
		if (BluetoothManageService.enableBuletooth()) {
			if (BluetoothManageService.isOnline()) {
				if (isNeedUpdate()) {
					chooseMposUpdate(true);
				} else {
					authCreditCard();
				}
			} else {
				BluetoothManageService.startBluetoothManageService(BaseApp.mContext, AccountManager.getInstance().bInfo.getPOSSN());
			}
		} else {
			startBluetoothForResult();
		}
	}

	/**
	 * 去信用卡认证
	 */
	private void authCreditCard() {

		// Routes on the cached card status. 0 opens card auth, and 2 shows a failure dialog whose
		// confirm button reopens card auth. 3 refreshes the status from the server, which
		// re-renders the guide, and any other value does nothing.
		String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
		if("0".equals(cardStatus)){
			Intent bankcardIntent = new Intent(getActivity(),
					CreditCardAuth1Activity.class);
			startActivity(bankcardIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}else if("2".equals(cardStatus)){
			CustomDialog.Builder builder = new CustomDialog.Builder(
					getActivity());
			builder.setTitle(getResources().getString(R.string.noti_info));
			builder.setMessage(getResources().getString(R.string.credit_card_auth_failure_retry));
			builder.setPositiveButton(getResources().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.cancel();
							Intent bankcardIntent = new Intent(getActivity(),
									CreditCardAuth1Activity.class);
							startActivity(bankcardIntent);
							getActivity().overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					});

			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.cancel();
						}
					});
			try {
				builder.create().show();
			} catch (Exception e) {
				AppLogger.e("PersonalInformationActivity已退出");
			}
		} else if ("3".equals(cardStatus)){
			getCretCardStatus();
		}
	}

	/**
	 * 不绑定设备需先选择设备进行绑定
	 */
	private void chooseShowDevice() {
		// Skipped when the fragment is detached, since the dialog's resources and the started
		// activity need the host.
		if(getActivity()!=null){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(getResources().getString(R.string.unbind_device));
			builder.setTitle(getResources().getString(R.string.warm_noti));
			builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent deviceIntent = new Intent(getActivity(), com.renvora.myDevice.activity.ShowDeviceActivity.class);
					startActivity(deviceIntent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}

	}

	public void startBluetoothForResult() {
		// Started through the fragment, so the result comes back to this fragment's
		// onActivityResult with request code ENABLE_BLUETOOTH.
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Even on RESULT_OK the adapter state is checked again. With Bluetooth on and a bound
		// serial the connection service starts, but the original tap is not resumed.
		if (requestCode == ENABLE_BLUETOOTH) {
			if (resultCode == Activity.RESULT_OK) {
				if (BluetoothManageService.enableBuletooth()) {
					// 从蓝牙回调去启动蓝牙服务
					String possn = AccountManager.getInstance().bInfo.getPOSSN();
					// Without a bound serial there is no reader to connect to, so nothing starts.
					if (!TextUtils.isEmpty(possn)) {
						BluetoothManageService.startBluetoothManageService(BaseApp.mContext, possn);
					}
				} else {
					toastLong("蓝牙权限被拒绝，无法与POS机通讯");
				}
			} else {
				toastLong("蓝牙权限被拒绝，无法与POS机通讯");
			}
		}
	}

	/**
	 * 固件更新弹窗
	 */
	private void chooseMposUpdate(boolean isToReadCard) {
		// isToReadCard picks where declining leads: true opens the balance reader and false opens
		// amount entry. Accepting opens the update page with UPDATE_TYPE set, and nothing else
		// continues.
		if(getActivity() !=null ){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
			builder.setTitle(getResources().getString(R.string.warm_noti));
			builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), MposUpdateActivity.class);
					intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
					startActivity(intent);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (isToReadCard) {
						intentToReadCard();
					} else {
						goToEnterMoney();
					}
				}
			}).create().show();
		}
	}
	/**
	 * Both conditions must hold: ConfigVersion's stored value for the bound serial is "0", and
	 * checkPSSN accepts that serial.
	 */
	private boolean isNeedUpdate() {
		return "0".equals(ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN())) &&
				ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN());
	}

	public void toastLong(String str) {
		// Uses the application context so it can show without an attached activity. It appears 120
		// pixels above the bottom edge.
		Toast toast = Toast.makeText(BaseApp.mContext, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.show();
	}

	public void switchPage() {
		// Must run right after startActivity for the slide transition to apply. It needs an
		// attached fragment, since getActivity() is null after detach.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

    /**
     * 注册广播监听
     */
    private void registerListener(){
        // Listens for the notification-received action so the message red dot can update while
        // this screen is shown.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * 反注册广播
     */
    private void unRegisterListener(){
        if(mReceiver != null){
            // The receiver was registered on the host activity, so it is unregistered there as
            // well and needs getActivity() to be non-null.
            getActivity().unregisterReceiver(mReceiver);

        }
    }

    @Override
	public void onResume() {
		super.onResume();
        //显示小红点
        boolean isHasMsg = PreferenceUtils.isAllHasMsg(getActivity());
        if (rl_my_msg != null) {
            rl_my_msg.findViewById(R.id.img_my_msg_red_dot).setVisibility(isHasMsg ? View.VISIBLE : View.GONE);
        }
	}

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. rl_my_msg is null only before initViews has run.
            if (intent != null) {
                if ("com.renvora.ACTION.ACTION_NOTIFI_RECEIVED".equals(intent.getAction())) {
                    if(rl_my_msg != null){
                        LogUtil.d("MineFragment","onReceive");
                        boolean isHasMsg = PreferenceUtils.isAllHasMsg(getActivity());
                        rl_my_msg.findViewById(R.id.img_my_msg_red_dot).setVisibility(isHasMsg ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    };

	/**
	 * Static refresh of the cached user status: posts USERMP and TYPE "1" under NEW_MER_INFO and
	 * stores USER_STATUS from the reply. It only updates the cache and resumes no flow. On error
	 * only the progress indicator is closed.
	 */
	public static void getUserStatus(final Context mContext) {
		AccountManager.getInstance().getUserName();
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName()); //用户账号
			json.put("TYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, json);
		JpushTools.ShowContextProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				JpushTools.DismissContextProgress(mContext);

			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				JpushTools.DismissContextProgress(mContext);
				try {
					//用户状态
					AccountManager.getInstance().bInfo
							.setUSER_STATUS(body.optString("USER_STATUS"));
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * Same query, built with QUERY_USERINFO("1"). After caching the new status it resumes
	 * HandleCard or QueryAccount according to flag, so a status that is still 02 or 13 goes to the
	 * gate without another refresh.
	 */
	public void getUserstatuesToHandle(final Context mContext, final int flag) {
		JSONObject entity = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, WebJsonHelper.QUERY_USERINFO("1"));
		JpushTools.ShowContextProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				JpushTools.DismissContextProgress(mContext);
			}

			@Override
			public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
				JpushTools.DismissContextProgress(mContext);
				try {
					//用户状态
					String status = body.optString("USER_STATUS");
					AccountManager.getInstance().bInfo
							.setUSER_STATUS(status);
					if (flag == HANDLE_CARD){
						HandleCard(status);
					}else if(flag == QUERY_ACCOUNT){
						QueryAccount(status);
					}
				} catch (Exception e) {
					// Exceptions from the resumed gate, such as a dialog that cannot be shown, are
					// caught here and logged.
					AppLogger.e(e.toString());
				}
			}
		});
	}
}
