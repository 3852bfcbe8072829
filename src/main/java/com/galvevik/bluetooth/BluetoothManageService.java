/*
 * Starts, runs and stops the link to a card terminal over classic Bluetooth (SPP) or Bluetooth LE,
 * and keeps the shared connection state in step with it. A caller uses
 * startBluetoothManageService, which adds any MAC stored for the name. onStartCommand then picks
 * the transport, checks that Bluetooth is on and the device is paired, and posts either a connect
 * or a scan request on the EventBus. The onEventMainThread handlers react to scan results,
 * connects and disconnects: they update ConnSession, store the name-to-address pair in
 * BluetoothMapConfig and send a local broadcast. onCreate and onDestroy set up and tear down the
 * card libraries through initXGD and uninitXGD.
 */
package com.galvevik.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.libbluetooth.SppConnectMain;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oaf.datahub.DatahubInit;

import org.scf4a.ConnSession;
import org.scf4a.Event;

/**
 * Implements the card callback interface so that it can hand itself to APIProxy.getCard when a
 * connected device's serial passes checkPSSN.
 */
public class BluetoothManageService extends Service implements
		CallBackCardInterface {

	public final static String ACTION_GATT_CONNECTED = "com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.dorvovan.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_DEVICE_INIT_END = "com.dorvovan.com.mpos.bluetooth.ACTION_DEVICE_INIT_END";
	public static final String BTNAME = "BTNAME";
	public static final String BTMAC = "BTMAC";
	private static final String TAG = "BluetoothManageService";
	/**
	 * Exact serials accepted by checkPSSN before the range test. The match is by substring, so any
	 * part of an entry is accepted too.
	 */
	private static String[] testPSN = new String[] {
			"K2009999982",
			"K2002369718",
			"K2002339301",
			"K2002339302",
			"K2002339303",
			"K2002339304",
			"K2002339305",
			"K2002339306",
			"K2002339307",
			"K2002339308",
			"K2002339309",
			"K2002339310"
	};
	/**
	 * Set from each start intent and read later by the event handlers and uninitXGD. A later start
	 * command replaces both values.
	 */
	private String bluetoothName;
	private String bluetoothMAC;
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	/**
	 * Returns false when the device has no Bluetooth adapter, so callers need no null check.
	 */
	public static boolean enableBuletooth() {
		BluetoothAdapter bad = BluetoothAdapter.getDefaultAdapter();
		return bad == null ? false :bad.isEnabled();
	}

	/**
	 * Does nothing on a null context or an empty name. The config is set up here because this
	 * static method can run before the service's onCreate.
	 */
	public static void startBluetoothManageService(Context context, String btName) {
		if (TextUtils.isEmpty(btName) || context == null) {
			return;
		}
		
		Intent intent = new Intent(context, BluetoothManageService.class);
		if (!BluetoothMapConfig.getInstance().isInit()) {
			BluetoothMapConfig.getInstance().initConfig(context);
		}
		
		intent.putExtra(BluetoothManageService.BTNAME, btName);
		// The lookup key is the name with this prefix. onEventMainThread(BTConnected) stores under
		// the reported device name, so a hit needs that name to equal the prefix plus btName.
		String mac = BluetoothMapConfig.getInstance().getValue("XGD" + btName);
		Log.e(TAG, "btName:XGD" + btName);
		Log.e(TAG, "mac:" + mac);
		// Only a well-formed address is passed on, so a stale or corrupt entry makes
		// onStartCommand fall back to searching by name.
		if (!TextUtils.isEmpty(mac) && BluetoothAdapter.checkBluetoothAddress(mac)) {
			intent.putExtra(BluetoothManageService.BTMAC, mac);
		}
		context.startService(intent);
		Log.e(TAG, "BluetoothManageService--startBluetoothManageService-->startService");
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "BluetoothManageService-->onStartCommand");
		if (intent != null) {
			bluetoothName = intent.getStringExtra(BluetoothManageService.BTNAME);
			bluetoothMAC = intent.getStringExtra(BluetoothManageService.BTMAC);
			
			// The isRegistered check keeps a repeated start command from setting up the same
			// transport module twice.
			if (checkConnectType(bluetoothName) == Event.ConnectType.BLE && !EventBus.getDefault().isRegistered(BleConnectMain.getInstance())) {
				BleConnectMain.getInstance().init(this);
			}
			if (checkConnectType(bluetoothName) == Event.ConnectType.SPP && !EventBus.getDefault().isRegistered(SppConnectMain.getInstance())) {
				SppConnectMain.getInstance().init(this);
			}
			
			// With neither a name nor a MAC there is nothing to connect to, so the service stops
			// itself.
			if (TextUtils.isEmpty(bluetoothName) && TextUtils.isEmpty(bluetoothMAC)) {
				this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}

			// When Bluetooth is off or pairing is needed, the service stays running without
			// connecting. The pairing case has already opened DialogActivity.
			if (!checkEnvironment(bluetoothName)) {
				Log.d(TAG, "checkEnvironment");
				return super.onStartCommand(intent, flags, startId);
			}
			
			toastShort("正在搜索连接蓝牙，请稍候...");
			// A MAC from the stored map skips both the bonded-device search and the scan.
			if(!TextUtils.isEmpty(bluetoothMAC)) {
				EventBus.getDefault().post(new Event.Connect(bluetoothMAC, checkConnectType(bluetoothName), true, machineType(bluetoothName)));
				return super.onStartCommand(intent, flags, startId);
			}
			if(!TextUtils.isEmpty(bluetoothName)) {
				BluetoothDevice bd = matchBtNameDevice(bluetoothName);
				if (bd == null) {
					EventBus.getDefault().post(new Event.StartScanner());
					Log.d(TAG, "Event.StartScanner()");
				} else {
					EventBus.getDefault().post(new Event.Connect(bd.getAddress(), checkConnectType(bluetoothName), true, machineType(bluetoothName)));
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns K100 only when "K100" starts before index 5. For example, "XGDK1001234" has index 3,
	 * giving K100. A null name throws inside the try and falls back to K200.
	 */
	public static Event.ConnectMachine machineType(String bluetoothName) {
		try {
			if (bluetoothName.contains("K100") && bluetoothName.indexOf("K100") < 5) {
				return Event.ConnectMachine.K100;
			}
			return Event.ConnectMachine.K200;
		} catch (Exception e) {
			return Event.ConnectMachine.K200;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onStartCommand and the event handlers read BluetoothMapConfig, so it must be ready
		// before they run.
		if (!BluetoothMapConfig.getInstance().isInit()) {
			BluetoothMapConfig.getInstance().initConfig(getApplicationContext());
		}
		// If setup throws, everything is torn down and set up once more. A second failure is not
		// caught and escapes onCreate.
		try {
			initXGD();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			uninitXGD();
			initXGD();
		}
		Log.e(TAG, "BluetoothManageService---->onCreate");
	}

	@Override
	public void onDestroy() {
		uninitXGD();
		Log.e(TAG, "BluetoothManageService---->onDestroy");
		super.onDestroy();
	}

	/**
	 * Registering with the EventBus is what lets the onEventMainThread methods receive events. The
	 * isRegistered guard makes the retry in onCreate harmless.
	 */
	private void initXGD() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		ConnSession.getInstance();
		DatahubInit.getInstance();
		MPOSJni.getInstance().init();
		EmvL2.getInstance().init();
	}
	
	/**
	 * Undoes initXGD. The transport module is picked from the last bluetoothName, so only the
	 * module that name maps to is released.
	 */
	private void uninitXGD() {
		EventBus.getDefault().unregister(this);
		ConnSession.getInstance().uninit();
		DatahubInit.getInstance().uninit();
		MPOSJni.getInstance().uninit();
		EmvL2.getInstance().uninit();
		
		if (checkConnectType(bluetoothName) == Event.ConnectType.BLE) {
			BleConnectMain.getInstance().uninit();
		}
		if (checkConnectType(bluetoothName) == Event.ConnectType.SPP) {
			SppConnectMain.getInstance().unRegister();
		}
	}


	/**
	 * With no adapter the result is UNKNOWN. An empty name or one without "K100" gives SPP. A
	 * "K100" name gives BLE on Android 4.3 or later; below that it shows a toast and returns
	 * UNKNOWN.
	 */
	public Event.ConnectType checkConnectType(String sn) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Event.ConnectType type = Event.ConnectType.UNKNOWN;
		if (adapter == null) {
			type = Event.ConnectType.UNKNOWN;
			Log.d("checkConnectType", "UNKNOWN");
			return type;
		}
		if (TextUtils.isEmpty(sn) || !sn.contains("K100")) {
			type = Event.ConnectType.SPP;
			Log.d("checkConnectType", "SPP");
			return type;
		}

		if (checkEnableBle()) {
			type = Event.ConnectType.BLE;
			Log.d("checkConnectType", "BLE");
			return type;
		} else {
			toastShort("不支持Android 4.3系统以下使用K100");
			type = Event.ConnectType.UNKNOWN;
		}
		return type;
	}


	public static boolean checkEnableBle() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}



	/**
	 * EventBus delivers these on the main thread. A device counts as found when its name contains
	 * bluetoothName; scanning then stops before the connect attempt.
	 */
	public void onEventMainThread(Event.BackScanResult event) {
		Log.e("ScanResult", ""+event.getDevice().getName());
		if (!TextUtils.isEmpty(event.getDevice().getName())) {
			if (!TextUtils.isEmpty(bluetoothName) && event.getDevice().getName().contains(bluetoothName)) {
				EventBus.getDefault().post(new Event.StopScanner());
				updateDeviceInfo(event.getDevice().getAddress());
			}
		}
	}

	/**
	 * Records the address under the device name, broadcasts ACTION_GATT_CONNECTED and marks the
	 * session connected. A serial with "XGD" removed that passes checkPSSN also gets a reset
	 * request, then a 500 ms wait and getCard(null).
	 */
	public void onEventMainThread(Event.BTConnected event) {
		toastShort("蓝牙连接成功");
		Log.d("deal", "onReceive service connect and discovered");
		BluetoothMapConfig.getInstance().putKeyValue(event.getDevName(), event.getDevAddr());
		sendBluetoothBroadcast(ACTION_GATT_CONNECTED);
		ConnSession.getInstance().setIsConnected(true);
		if(!TextUtils.isEmpty(event.getDevName()) && checkPSSN(event.getDevName().replace("XGD", ""))){
			RequestCardInterface requestCard = APIProxy.getCard(this);
			requestCard.requestReset();
			try {
				Thread.sleep(500);
				APIProxy.getCard(null);
			}catch (Exception e){
			}
		}
	}

	public void onEventMainThread(Event.Disconnected event) {
		Log.d("deal", "onReceive service disconnect!");
		ConnSession.getInstance().setIsConnected(false);
		sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
	}
	
	public void onEventMainThread(Event.UnSupportConnect event) {
		Log.d("deal", "onReceive service UnSupportConnect!");
	}

	

	/**
	 * Connects only to a valid address and only while no session is connected. Repeated scan hits
	 * therefore do not post duplicate connects.
	 */
	private void updateDeviceInfo(String deviceAddr) {
		if (BluetoothAdapter.checkBluetoothAddress(deviceAddr) && !ConnSession.getInstance().isConnected()) {
			EventBus.getDefault().post(new Event.Connect(deviceAddr, checkConnectType(bluetoothName), true, machineType(bluetoothName)));
			Log.d("deal", "Event.Connect");
		}
	}
	
	/**
	 * Posts a BLE disconnect only where BLE exists (API 18 and up), then always posts an SPP
	 * disconnect. Any exception is ignored.
	 */
	public static void disConnect() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
			}
			EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));			
		} catch (Exception e) {
		}
	}
	
	public void disConnect(Event.ConnectType type) {
		EventBus.getDefault().post(new Event.DisConnect(type));
	}
	

	public static boolean isOnline() {
		return ConnSession.getInstance().isConnected();
	}
	
	/**
	 * Returns true only when Bluetooth is on and no pairing is needed. If Bluetooth is off it
	 * returns false and shows nothing to the user.
	 */
	private boolean checkEnvironment(String btName) {
		boolean result = false;
		if(!enableBuletooth()) {
			Log.d(TAG, "enableBuletooth-->false");
		} else if (isNeedPair(btName)) {
			Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(DialogActivity.MSG_TAG, "设备" + btName + "需要手动配对,配对密码123456,请您前往配对,然后重新扫描!");
			startActivity(intent);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Pairing is required only for SPP. A BLE device can connect without a bond, so it never opens
	 * the dialog.
	 */
	private boolean isNeedPair(String btName) {
		boolean result = false;
		if (checkConnectType(btName) == Event.ConnectType.SPP && matchBtNameDevice(btName) == null) {
			Log.d(TAG, "isNeedPair-->true");
			result = true;
		}
		return result;
	}
	
	/**
	 * Scans only bonded devices and returns the first whose name contains the given text, in the
	 * set's iteration order. It gives null for an empty name, a missing adapter, no match or any
	 * exception.
	 */
	public static BluetoothDevice matchBtNameDevice(String bluetoothName) {
		if (TextUtils.isEmpty(bluetoothName)) {
			return null;
		}
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return null;
		}
		try {
			Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
			for (BluetoothDevice bd : mPairedDevices) {
				String bdName = bd.getName();
				if (!TextUtils.isEmpty(bdName) && bdName.contains(bluetoothName)) {
					return bd;
				}
			}			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
		return null;
	}
	
	/**
	 * The broadcast carries only the action and no extras. Receivers learn the state change but
	 * not which device it came from.
	 */
	private void sendBluetoothBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		getApplication().sendBroadcast(intent);
	}
	
	/**
	 * The toast sits at the bottom, raised by a 100-pixel y offset.
	 */
	public void toastShort(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();
	}
	
	public static boolean checkPSSN(String pssn) {
		boolean result = false;
		for (int i = 0;i < testPSN.length;i++) {
			if (testPSN[i].contains(pssn)) {
				result = true;
				return result;
			}
		}
		// Serial numbers in the known ranges, compared by their last five digits
		Pattern pattern = Pattern.compile("K20023[4,6,7,8]{1}[0-9]{4}");
		Matcher matcher = pattern.matcher(pssn);
		if (matcher.matches()) {
			try {
				// For example, "K2002344200" matches the pattern, and its last five digits, 44200,
				// fall between 44191 and 44610, so it passes. "K2002350000" also matches the
				// pattern, but 50000 is in neither range, so it fails.
				String last5str = pssn.substring(pssn.length() - 5, pssn.length());
				Long lInt = Long.parseLong(last5str);
				if (checkBorder(lInt, "K2002344191", "K2002344610") || checkBorder(lInt, "K2002369718", "K2002388734")) {
					result = true;				
				}				
			} catch (Exception e) {
				Log.e("checkPSSN", "" + e.toString());
			}
		}
		return result;
	}
	
	/**
	 * Both bounds are inclusive and compare only the last five digits of each serial, so the
	 * shared prefix plays no part.
	 */
	private static boolean checkBorder(long src, String lPssn, String rPssn) {
		String minStr = lPssn.substring(lPssn.length() - 5, lPssn.length());
		Long min = Long.parseLong(minStr);
		String maxStr = rPssn.substring(rPssn.length() - 5, rPssn.length());
		Long max = Long.parseLong(maxStr);
		return src >= min && src <= max;
	}

	@Override
	public void onReceiveCheckCard(MagCardInfo magCardInfo) {

	}

	@Override
	public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {

	}

	@Override
	public void onReceiveSendApdu(ApduResult apduResult) {

	}

	@Override
	public void onReceiveCloseCheckCard(int result) {

	}

	@Override
	public void onReceivePbocStartOption(byte[] data) {

	}

	@Override
	public void onReceivePbocSecondAuthorize(byte[] data) {

	}

	@Override
	public void onReceivePbocStartQPBOCOption(byte[] data) {

	}

	@Override
	public void onReceiveSetPosTerminal(int result) {

	}

	@Override
	public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {

	}

	@Override
	public void onReceiveReset() {

	}

	@Override
	public void onReceiveIccState(byte[] state) {

	}

	@Override
	public void onConfirmCardNo(String cardNo) {

	}

	@Override
	public void onCardHolderInputPin(boolean isOnlinePin, int pinTryCount) {

	}

	@Override
	public void onCertVerify(String cerName, String cerNo) {

	}

	@Override
	public void onSelApp(List<String> appNames, boolean firstSelect) {

	}

	@Override
	public void onInputKey(byte key) {

	}
}
