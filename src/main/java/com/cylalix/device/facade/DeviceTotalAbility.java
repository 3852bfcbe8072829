/*
 * Drives a card-payment device: confirming a transaction, reading an encrypted PIN block, and
 * reading card data from a swipe or chip. Each public method logs a trace around a private worker
 * that checks the connection, appends caller data to a cmdProvider command header, sends it with
 * transcommand and treats a trailing 90 00 as success. Most failures are both returned and
 * broadcast as INTENT_ERROR on the constructor's Context. Workers share static state: the isCancel
 * flag and the swipe P2 byte in TYDeviceParams, which an empty swipe reply changes and the next
 * swipe or confirmation resets to 0x80.
 */
package com.cylalix.device.facade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.command.IAbilityCommand;
import com.cylalix.device.utils.CustomLog;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.LogManager;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;

import java.util.HashMap;
import java.util.Locale;

/**
 * Relies on the superclass for cmdProvider, isDeviceConnected, getDeviceType and transcommand; the
 * methods here build the frames and read the replies.
 */
public class DeviceTotalAbility extends AbsDeviceTotalAbility {

	/**
	 * Used both as the pause in milliseconds after a failed PIN or swipe exchange and as the reply
	 * buffer size in the confirm and PIN workers (the swipe worker uses a literal 300), so
	 * changing it changes both.
	 */
	public static final int SLEEP_TIME = 300;
	/**
	 * Public and static, so it is shared by every instance and any caller can raise it while a PIN
	 * or swipe exchange runs; the workers clear it on entry and again after reading it on a failed
	 * exchange.
	 */
	public static boolean isCancel = false;
	/**
	 * Kept from the constructor (the superclass also receives it) and used only by sendBroadCast
	 * to deliver error intents.
	 */
	private Context mContext;

	private String tag = DeviceTotalAbility.class.getSimpleName();

	public DeviceTotalAbility(IAbilityCommand cmdProvider, Context context) {
		super(cmdProvider, context);
		mContext = context;
	}

	/**
	 * 处理确认交易指令，发送到设备并处理响应
	 * 
	 * @param msg
	 *            确认交易时显示的信息
	 * @return true 确认成功 false 确认失败
	 */
	private boolean doConfirmTransaction(String... msg) {

		// Returns true only when the device answers with status 90 00; a missing connection
		// returns false without a broadcast, while a bad message, a -3 timeout, a non-success
		// status or an exception also send an ERROR_CONFIRMTRANSACTION broadcast.
		try {
			int retLen = 0;
			LogManager
					.printLog("d", tag, "prepare to confirm transaction");
			// 首先确认设备已接入
			if (!isDeviceConnected()) {
				CustomLog.e(tag, "no connection avaliable");
				return false;

			}

			// 获取命令头
			String cmd = cmdProvider.getCommand("CONFIRM_TRANSACTION");
			// With no message the header from cmdProvider is sent unchanged; with a message only
			// its first five bytes are reused, so the header must hold at least five bytes.
			byte[] cmdBt = GPMethods.str2bytes(cmd);

			if (msg != null && msg.length > 0) {
				LogManager.printLog("d",
						tag, "confirm transaction message is " + msg[0]);
				StringBuffer sb = new StringBuffer();

				// The limit counts characters, not bytes: str2HexStr encodes in GBK, where a
				// Chinese character takes two bytes, so ten characters can become up to twenty
				// data bytes. A null first message fails here too.
				if (msg[0] != null && msg[0].length() <= 10) {
					String string = msg[0];
					String hexString = str2HexStr(string);
					sb.append(hexString);
				} else {
					CustomLog.e(tag,
							"message length is not consistent with format");
					LogManager
							.printLog("d", tag,
									"message length is not consistent with format");
					sendBroadCast("ERROR_CONFIRMTRANSACTION",
							"parameter wrong");
					return false;
				}

				if (msg.length > 0) {
					// Frame sized as the full header length plus one byte per two hex digits;
					// bytes 3 and 4 of the copied header are then overwritten with a mode byte and
					// the data length.
					byte[] _cmdBt = new byte[cmdBt.length + sb.length() / 2];
					CustomLog
							.e(tag, "message:" + sb.toString());
					System.arraycopy(cmdBt, 0, _cmdBt, 0, 5);
					// Example: message "12" gives hex 3132, so the two bytes 31 32 follow the
					// header, byte 3 becomes 0x01 and byte 4 becomes 0x02.
					if (sb.length() > 0 && sb.length() % 2 == 0) {
						byte[] msgbt = GPMethods.str2bytes(sb.toString());
						System.arraycopy(msgbt, 0, _cmdBt, 5, msgbt.length);
						_cmdBt[3] = (byte) 0x01;
						_cmdBt[4] = (byte) msgbt.length;
					} else if (sb.length() == 0) {
						_cmdBt[3] = (byte) 0x02;
					}
					cmdBt = _cmdBt;
				}

			}

			byte[] ret = new byte[SLEEP_TIME];
			// Waits up to three seconds; retLen is the reply length in ret or a negative code.
			retLen = transcommand(cmdBt, cmdBt.length, ret, 3*1000);//3s
			// A P2 of 0x42 or 0x44 left by an empty swipe reply is reset here to 0x80, so a later
			// swipe can apply the caller's P2 byte, which only adjusts 0x00 or 0x80.
			if (TYDeviceParams.getSwipeCardP2() == 0x42 || TYDeviceParams.getSwipeCardP2() == 0x44) {
				TYDeviceParams.setSwipeCardP2((byte) -128/* 0x80 */);
			}
			// Anything shorter than two bytes, including negative codes, cannot carry a status
			// word; only -3 is broadcast as a timeout, other failures just return false.
			if (retLen < 2) {
				LogManager.printLog("d", tag, "order interaction failed ret is "
						+ retLen);
				// 交互失败
				CustomLog.e(tag, "order interaction failed");
				if (retLen == -3) {
					CustomLog.d(tag,
							"command interaction timeout!");
					sendBroadCast("ERROR_CONFIRMTRANSACTION",
							"interaction timeout");
				}
				return false;
			}

			// 解析状态码
			if (ret[retLen - 2] == (byte) 0x90 && ret[retLen - 1] == (byte) 0x00) {
				CustomLog
						.i(tag, "operation executed success.");
				LogManager
						.printLog("d", tag, "operation executed success.");
				return true;

			} else {
				// 返回状态错误
				LogManager.printLog(
						"d",
						tag,
						"confirm transaction error code is "
								+ GPMethods.bytesToHexString(new byte[] {
										ret[retLen - 2], ret[retLen - 1] }));
				sendBroadCast("ERROR_CONFIRMTRANSACTION",
						GPMethods.bytesToHexString(new byte[] { ret[retLen - 2],
								ret[retLen - 1] }));
				return false;
			}

		} catch (Exception e) {
			// Any exception, such as a header shorter than five bytes during the copy, is
			// broadcast as execute error and yields false.
			LogManager
					.printLog("d", tag, "error occurs trying to confirm transaction");
			CustomLog.e(tag,
					"error occurs trying to confirm transaction");
			e.printStackTrace();
			sendBroadCast("ERROR_CONFIRMTRANSACTION",
					"execute error");
		}
		return false;
	}

	/**
	 * 获取加密 pinBlock
	 * 
	 * @param pan
	 *            16位数据，音频设备必须传入；蓝牙设备传入时使用带 pinblock 的命令
	 * @param style
	 *            PIN 密文组织方式：0x00 带密码；0x01 不带密码
	 * @param obj
	 *            按配置依次传入输入PIN超时时间(Byte)和随机数(String 或 byte[])
	 * @return encPinblock、generalRandom、pinErrorCode
	 */
	private HashMap<String, String> fetchEncPinblock(String pan, byte style,
			Object... obj) {
		// Result map with keys encPinblock, generalRandom and pinErrorCode; null is returned
		// instead for a missing connection or a rejected argument, so callers see either null or a
		// map.
		HashMap<String, String> map = new HashMap<String, String>();
		// Cleared on entry so a cancel left from an earlier call cannot turn this call's failure
		// into a cancel code.
		isCancel = false;
		try {
			LogManager.printLog("d", tag, "prepare to get enc pinblock");
			LogManager.printLog("d", tag, "get enc pinblock pin is " + maskCardNumber(pan));
			LogManager
					.printLog("d", tag, "get enc pinblock mode is "
							+ GPMethods.bytesToHexString(new byte[] { style }));
			// 首先确认设备已接入
			if (!isDeviceConnected()) {
				CustomLog.e(tag, "failed:no connection avaliable");
				LogManager.printLog("d", tag, "failed:no connection avaliable");
				sendBroadCast("ERROR_GETENCPINBLOCK", "no device connect");
				return null;
			}

			// These defaults are what comes back when the device type is neither audio nor
			// Bluetooth: empty values and 9000 although nothing was sent.
			map.put("encPinblock", "");
			map.put("generalRandom", "");
			map.put("pinErrorCode", "9000");

			TYDeviceType type = getDeviceType();
			// Audio devices need exactly sixteen characters of pan after trimming; blank input is
			// broadcast as parameter wrong, but a wrong length returns null with no broadcast.
			if (type == TYDeviceType.AUDIO_DEVICE) {

				if (pan == null || pan.trim().length() == 0) {
					CustomLog.e(tag,
							"failed:no pin input detected");
					sendBroadCast("ERROR_GETENCPINBLOCK",
							"parameter wrong");
					return null;
				} else if (pan.trim().length() != 16) {

					CustomLog.e(tag, "failed:length error");
					return null;
				}

				// The pan is converted from its text form and appended after the whole header; the
				// header's length byte is not rewritten on this path.
				byte[] msgByte = GPMethods.str2bytes(pan);
				String headStr = cmdProvider.getCommand("INPUT_AUDIOPIN");
				byte[] headByte = GPMethods.str2bytes(headStr);

				// 传参
				headByte[2] = style;
				// Byte 2 of the header carries the style; values other than 0x00 and 0x01 are
				// logged as unknown but still sent.
				if (style == (byte) 0) {
					CustomLog
							.i(tag, "style:encryption with pin");
				} else if (style == (byte) 1) {
					CustomLog
							.i(tag,
									"style:encryption without pin");
				} else {
					CustomLog
							.e(tag,
									"unknown encryption mode,currently only support 0x00 and 0x01");
				}

				byte[] sendByte = new byte[headByte.length + msgByte.length];

				System.arraycopy(headByte, 0, sendByte, 0, headByte.length);
				System.arraycopy(msgByte, 0, sendByte, headByte.length,
						msgByte.length);

				// 返回的数据
				byte[] ret = new byte[SLEEP_TIME];

				int retLen = 0;
				CustomLog
						.i(tag,
								"prepare to get audio pin");
				// Three-second exchange; the audio path has no pause or cancel check, so every
				// short reply maps to 0021.
				retLen = transcommand(sendByte, sendByte.length, ret, 3*1000);//3s
				if (retLen < 2) {
					CustomLog.e(tag, "failed fetching pinblock");
					if (retLen == -3) {
						CustomLog
								.d(tag,
										"command interaction timeout!");
						sendBroadCast("ERROR_GETENCPINBLOCK",
								"interaction timeout");
					}
					map.put("pinErrorCode", "0021");
					return map;
				} else {

					// On 90 00 all data bytes before the status word become encPinblock as hex,
					// with no split into pinblock and random.
					if (ret[retLen - 2] == (byte) 0x90
							&& ret[retLen - 1] == 0x00) {
						String encPinblock = Utils.bytesToHexString(ret,
								retLen - 2);
						if (encPinblock == null
								|| encPinblock.trim().length() == 0) {
							encPinblock = "";
						}

						CustomLog
								.i(tag, "encPinblock:****");
						map.put("encPinblock", encPinblock);
						return map;
					} else {
						// A status other than 90 00 is copied into pinErrorCode as hex and
						// broadcast; encPinblock stays empty.
						byte[] err = new byte[2];
						err[0] = ret[retLen - 2];
						err[1] = ret[retLen - 1];
						map.put("pinErrorCode",
								GPMethods.bytesToHexString(err));
						sendBroadCast("ERROR_GETENCPINBLOCK",
								GPMethods.bytesToHexString(new byte[] {
										ret[retLen - 2], ret[retLen - 1] }));
						return map;
					}

				}
			} else if (type == TYDeviceType.BT_DEVICE) {

				// 读取命令头
				String headStr = pan != null && pan.trim().length() == 16 ? cmdProvider
						.getCommand("GETPIN_WITHPINBLOCK") : cmdProvider
						.getCommand("INPUT_PIN");
				// A pan of exactly sixteen characters after trimming selects the command that
				// carries the pan; any other pan, including null, selects the plain PIN command
				// and is not sent.
				byte[] headByte = GPMethods.str2bytes(headStr);

				// 传参
				headByte[2] = style;
				if (style == (byte) 0) {
					CustomLog
							.i(tag, "style:encryption with pin");
				} else if (style == (byte) 1) {
					CustomLog
							.i(tag,
									"style:encryption without pin");
				} else {
					CustomLog
							.e(tag,
									"unknown encryption mode,currently only support 0x00 and 0x01");
				}

				StringBuffer sb = new StringBuffer();
				// The pan text goes first in the hex buffer, ahead of the optional timeout and
				// random.
				if (pan != null && pan.trim().length() == 16) {
					sb.append(pan);
				}

				// Extra arguments are read in a fixed order, each only when its configured length
				// in TYDeviceParams is above zero: first the timeout as a Byte, then the random;
				// index tracks the next unread argument.
				if (obj != null && obj.length > 0) {

					// 按配置依次解析超时时间和随机数
					int index = 0;
					if (TYDeviceParams.getInputPinTimeoutLen() > 0) {
						// A configured timeout must be a Byte; it adds two hex digits to the
						// buffer, and any other type rejects the call with null.
						if (index + 1 <= obj.length) {
							// 如果是byte
							if (obj[index] instanceof Byte) {
								LogManager.printLog(
										"d",
										tag,
										"input pin other param is "
												+ GPMethods
														.bytesToHexString(new byte[] { (Byte) obj[index] }));
								sb.append(GPMethods
										.bytesToHexString(new byte[] { (Byte) obj[index] }));
								index = index + 1;
								LogManager
										.printLog("d", tag,
												"detect input pin timeout input.");
								CustomLog
										.d(tag,
												"detect input pin timeout input.");
							} else {
								CustomLog
										.d(tag,
												"input pin timeout formate error,only byte is permitted.");
								sendBroadCast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
						} else {
							CustomLog.d(tag,
									"user didn't set input pin timeout");
							LogManager
									.printLog("d", tag,
											"user didn't set input pin timeout");
						}
					}

					if (TYDeviceParams.getInputPinRandomLen() > 0) {
						// The random may be hex text or raw bytes. Text must have an even length
						// equal to twice the configured length, e.g. a configured length of 8
						// needs 16 hex characters; raw bytes must number exactly the configured
						// length.
						if (obj[index] instanceof String) {
							String random = (String) obj[index];
							LogManager
									.printLog("d", tag, "input pin string random is "
											+ random);
							if (random.trim().length() % 2 != 0) {
								CustomLog.d(tag,
										"input invalid:input random number length error.");
								LogManager
										.printLog("d", tag,
												"input invalid:input random number length error.");
								sendBroadCast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							} else if (random.trim().length() != TYDeviceParams
									.getInputPinRandomLen() * 2) {
								CustomLog
										.d(tag,
												"input invalid:input random number length not consistent with cmd format");
								LogManager
										.printLog("d", tag,
												"input invalid:input random number length not consistent with cmd format");
								sendBroadCast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}
							sb.append(random);
						} else if (obj[index] instanceof byte[]) {
							byte[] random = (byte[]) obj[index];
							LogManager
									.printLog("d", tag, "input pin byte random is "
											+ GPMethods.bytesToHexString(random));
							if (random.length != TYDeviceParams
									.getInputPinRandomLen()) {
								CustomLog
										.d(tag,
												"input invalid:input random number length not consistent with cmd format");
								LogManager
										.printLog("d", tag,
												"input invalid:input random number length not consistent with cmd format");
								sendBroadCast("ERROR_GETENCPINBLOCK",
										"parameter wrong");
								return null;
							}

							sb.append(GPMethods.bytesToHexString(random));

						} else {
							CustomLog
									.d(tag,
											"input random number formate error,only String and byte[] is permitted.");
							LogManager
									.printLog(
											"d",
											tag,
											"input random number formate error,only String and byte[] is permitted.");
							sendBroadCast("ERROR_GETENCPINBLOCK",
									"parameter wrong");
							return null;
						}
						LogManager
								.printLog("d", tag,
										"detect valid random number input.");
						CustomLog.d(tag,
								"detect valid random number input.");
						index = index + 1;
					}

				} else {
					// With no extra arguments the call is rejected when either a timeout or a
					// random is configured, so both lengths must be zero to call without them.
					if (TYDeviceParams.getInputPinTimeoutLen()
							+ TYDeviceParams.getInputPinRandomLen() > 0) {
						CustomLog.d(tag,
								"no random number or input pin timeout input detected.");
						LogManager
								.printLog("d", tag,
										"no random number or input pin timeout input detected.");
						sendBroadCast("ERROR_GETENCPINBLOCK",
								"parameter wrong");
						return null;
					}
				}

				// 发送的消息
				byte[] msg = new byte[5 + sb.length() / 2];
				// 复制命令头
				System.arraycopy(headByte, 0, msg, 0, 5);
				// Only the first five header bytes are kept, byte 4 is set to the data length and
				// the hex buffer follows. Example: a 16-character pan, timeout 0x3C and an 8-byte
				// random give 34 hex digits, so 17 data bytes, a 22-byte msg and msg[4] = 17.
				if (sb.length() != 0 && sb.length() % 2 == 0) {
					byte[] temp = GPMethods.str2bytes(sb.toString());
					msg[4] = (byte) temp.length;
					System.arraycopy(temp, 0, msg, 5, temp.length);
				}

				byte[] ret = new byte[SLEEP_TIME];
				int retLen = 0;
				// 发送命令
				retLen = transcommand(msg, msg.length, ret, 3*1000);//3s 
				if (retLen < 2) {
					LogManager.printLog("d", tag,
							"failed fetching pinblock ret is " + retLen);
					CustomLog.e(tag, "failed fetching pinblock");

					// After a failed exchange the thread sleeps SLEEP_TIME ms before reading
					// isCancel, so a cancel raised during the exchange or the pause is seen; a
					// raised flag yields 0021, otherwise 0020, with a broadcast only for the -3
					// timeout.
					Thread.currentThread().sleep(SLEEP_TIME);

					if (isCancel == true) {
						map.put("pinErrorCode", "0021");
					} else {
						if (retLen == -3) {
							CustomLog
									.d(tag,
											"command interaction timeout!");
							sendBroadCast("ERROR_GETENCPINBLOCK",
									"interaction timeout");
						}

						map.put("pinErrorCode", "0020");
					}
					// Cleared before returning so the flag does not carry into the next PIN or
					// swipe call.
					isCancel = false;
					return map;
				}
				// 解析状态码
				else if (!(ret[retLen - 2] == (byte) 0x90 && ret[retLen - 1] == (byte) 0x00)) {
					// 返回状态错误

					byte[] err = new byte[2];
					// Non-success status: pinErrorCode takes the two status bytes as hex, the
					// empty encPinblock and generalRandom defaults stay, and the status is
					// broadcast.
					err[0] = ret[retLen - 2];
					err[1] = ret[retLen - 1];
					map.put("pinErrorCode", GPMethods.bytesToHexString(err));
					LogManager.printLog(
							"d",
							tag,
							"get enc pinblock error code is "
									+ GPMethods.bytesToHexString(new byte[] {
											ret[retLen - 2], ret[retLen - 1] }));
					sendBroadCast("ERROR_GETENCPINBLOCK",
							GPMethods.bytesToHexString(new byte[] {
									ret[retLen - 2], ret[retLen - 1] }));
					return map;
				}

				LogManager.printLog("d", tag, "get enc pinblock error code is "
						+ "9000");
				map.put("pinErrorCode", "9000");
				// 解析data域信息

				String encPinblock = "";
				String generalRandom = "";

				// The data before the status word becomes upper-case hex. Fewer than 16 hex digits
				// (8 bytes) leave both values empty with 9000 still set; otherwise the first 16
				// digits are encPinblock and the rest, if any, generalRandom. Example: 24 data
				// bytes give 48 digits, split 16 and 32.
				String temp = Utils.bytesToHexString(ret, retLen - 2);
				if (temp == null || temp.trim().length() == 0 || //
						temp.length() < 16) {
					temp = "";
				} else {
					temp = temp.toUpperCase(Locale.getDefault());//大写
					encPinblock = temp.substring(0, 16);
					CustomLog.i(tag, "encPinblock:****");
					LogManager.printLog("d", tag, "get enc Pinblock is ****");
					if (temp.length() > 16) {
						generalRandom = temp.substring(16);
						CustomLog
								.i(tag, "generalRandom:" + generalRandom);
						LogManager.printLog("d", tag,
								"get general random is " + generalRandom);
					}

				}

				map.put("encPinblock", encPinblock);
				map.put("generalRandom", generalRandom);
				return map;

			}
			return map;
		} catch (Exception e) {
			CustomLog
					.e(tag, "error occurs trying to get pinblock");
			LogManager
					.printLog("d", tag, "error occurs trying to get pinblock");
			e.printStackTrace();
			// Any exception ends as pinErrorCode 0022 with an execute error broadcast; values
			// already put in the map are kept.
			map.put("pinErrorCode", "0022");
			sendBroadCast("ERROR_GETENCPINBLOCK",
					"execute error");
			return map;
		}

	}

	/**
	 * Left-pads with zeros to the next multiple of 12 characters; a length already a multiple of
	 * 12, including 0, is returned unchanged. Example: "100" has remainder 3, so 9 zeros give
	 * "000000000100"; a 13-character amount grows to 24.
	 */
	private String paddingLeft(String amount) {
		int tem = amount.length() % 12;
		tem = 12 - tem;
		String temp = "";
		if (tem != 12) {
			for (int i = 0; i < tem; ++i) {
				temp += "0";
			}
			temp += amount;
			amount = temp;
		}
		return amount;
	}

	/**
	 * 刷卡接口
	 * 
	 * @param amount
	 *            金额，左补0后取前6字节
	 * @param date
	 *            时间，取前6字节
	 * @param transType
	 *            交易类型
	 * @param timeout
	 *            超时时间
	 * @param humanSignInfo
	 *            附加在随机数之后发送的数据，可为空
	 * @param obj
	 *            按配置依次传入随机数(String 或 byte[])、降级交易标志(Byte)，最后可传入 P2 标志(Byte)
	 * @return 设备未连接或参数错误时返回 null；否则 errorCode 为：9000 成功；9001、9002 未返回卡数据；
	 *         0010 交互失败；0011 已取消；0012 出现异常；其余为设备返回的状态码，8510 时附带 limitAmt。
	 *         成功时 cardType 为 00(磁条卡)、01 或 02(IC 卡)
	 */
	private HashMap<String, String> doSwipeCard(String amount, String date,
			byte transType, byte timeout, String humanSignInfo, Object... obj) {
		// 构建刷卡指令

		// 金额左补0至12位的倍数
		byte[] am, da;
		// These conversions run before the try block, so an exception from them reaches the caller
		// instead of becoming 0012. Only the first six bytes of each are copied later, so for
		// amount that is twelve hex digits and a longer amount keeps its leading part.
		am = GPMethods.str2bytes(paddingLeft(String.valueOf(amount)));
		da = GPMethods.str2bytes(date);

		// Cleared on entry, as in the PIN worker, so only a cancel raised during this call counts.
		isCancel = false;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			int retLen = 0;
			LogManager.printLog("d", tag, "prepare to swipe card");
			LogManager.printLog("d", tag, "swipe card amount is " + amount);
			LogManager.printLog("d", tag, "swipe card time is " + date);
			LogManager.printLog(
					"d",
					tag,
					"swipe card trade type is "
							+ GPMethods.bytesToHexString(new byte[] { transType }));
			LogManager.printLog("d", tag, "swipe card timeout  is "
					+ GPMethods.bytesToHexString(new byte[] { timeout }));
			// 首先确认设备已接入
			if (!isDeviceConnected()) {

				CustomLog.e(tag, "no connection avaliable");
				LogManager.printLog("d", tag,
						"swipe card no connection avaliable");
				sendBroadCast("ERROR_SWIPECARD", "no device connect");
				return null;

			}
			String cmd = cmdProvider.getCommand("SWIPE_CARD");
			byte[] cmdBt = GPMethods.str2bytes(cmd);

			// P2 starts from the stored value in TYDeviceParams, which is 0x42 or 0x44 right after
			// an empty swipe reply and is set back to 0x80 after the following exchange.
			cmdBt[3] = TYDeviceParams.getSwipeCardP2();
			// 初始化
			byte[] msg = new byte[14];

			// Fixed 14-byte body: amount in bytes 0-5, date in 6-11, then transaction type and
			// timeout. A date shorter than six bytes makes the copy throw and yields 0012.
			System.arraycopy(am, 0, msg, 0, 6);
			System.arraycopy(da, 0, msg, 6, 6);
			msg[12] = transType;
			msg[13] = timeout;
			StringBuffer sb = new StringBuffer();
			// Extra arguments are consumed in order: the random when a random length is
			// configured, then the downgrade flag when its length is configured, then an optional
			// P2 Byte. humanSignInfo is inserted between the random and the downgrade flag in the
			// hex buffer.
			if (obj != null && obj.length > 0) {
				int index = 0;
				// Once configured the random is mandatory and must be the first argument, as hex
				// text of exactly twice the configured length or as exactly that many bytes;
				// anything else returns null with a parameter-wrong broadcast.
				if (TYDeviceParams.getSwipeCardRandomLen() > 0) {
					// 如果是String
					if (obj[index] instanceof String) {
						String ranm = (String) obj[index];
						LogManager.printLog("d", tag, "swipe card random is "
								+ ranm);
						if (ranm.trim().length() % 2 != 0) {
							CustomLog
									.d(tag,
											"input invalid:input random number length error.");
							LogManager
									.printLog("d", tag,
											"input invalid:input random number length error.");
							sendBroadCast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						} else if (ranm.trim().length() != TYDeviceParams
								.getSwipeCardRandomLen() * 2) {
							CustomLog
									.d(tag,
											"input invalid:input random number length not consistent with cmd format");
							LogManager
									.printLog("d", tag,
											"input invalid:input random number length not consistent with cmd format");
							sendBroadCast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}

						sb.append(ranm);
					} else if (obj[index] instanceof byte[]) {
						byte[] ranm = (byte[]) obj[index];
						LogManager.printLog("d", tag, "swipe card random is "
								+ GPMethods.bytesToHexString(ranm));
						if (ranm.length != TYDeviceParams.getSwipeCardRandomLen()) {
							CustomLog
									.d(tag,
											"input invalid:input random number length not consistent with cmd format");
							LogManager
									.printLog("d", tag,
											"input invalid:input random number length not consistent with cmd format");
							sendBroadCast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}
						sb.append(GPMethods.bytesToHexString(ranm));

					} else {
						CustomLog
								.d(tag,
										"input random number formate error,only String and byte[] is permitted.");
						sendBroadCast("ERROR_SWIPECARD", "parameter wrong");
						return null;
					}
					CustomLog.d(tag,
							"detect valid random number input.");
					LogManager.printLog("d", tag,
							"detect valid random number input.");
					index = index + 1;
				}

				// humanSignInfo is appended as hex text, so the whole buffer must stay even-length
				// for any of it to be sent.
				if (humanSignInfo != null && humanSignInfo.length() != 0) {
					sb.append(humanSignInfo);
				}
				
				// A configured downgrade flag may be left out when no argument remains; if present
				// it must be a Byte and adds two hex digits.
				if (TYDeviceParams.getSwipeCardDownGradeTransactionLen() > 0) {
					if (index + 1 > obj.length) {
						CustomLog.d(tag,
								"user didn't input downgrade transaction flag");
						LogManager
								.printLog("d", tag,
										"user didn't input downgrade transaction flag");

					} else {
						if (obj[index] instanceof Byte) {
							sb.append(GPMethods
									.bytesToHexString(new byte[] { (Byte) obj[index] }));
						} else {
							CustomLog
									.d(tag,
											"input downgrade transaction flag formate error,only byte is permitted.");
							sendBroadCast("ERROR_SWIPECARD",
									"parameter wrong");
							return null;
						}
						CustomLog.d(tag,
								"detect valid downgrade flag input.");
						LogManager
								.printLog("d", tag,
										"detect valid downgrade flag input.");
						index = index + 1;
					}
				}

				// Any argument left after the random and downgrade flag is the P2 adjustment and
				// must be a Byte. It is added only when the stored P2 is 0x00 or 0x80, so it is
				// ignored on the swipe that follows an empty reply.
				if (obj.length > index) {
					if (obj[index] instanceof Byte) {

						byte current = TYDeviceParams.getSwipeCardP2();
						if (current == (byte) 0x00 || current == (byte) 0x80) {
							// Example: stored 0x80 plus 0x01 is 0x81, which is mapped to 0x01;
							// stored 0x00 plus 0x02 gives 0x02. A result that is still 0x80
							// becomes 0x87 below.
							current = (byte) (current + (Byte) obj[index]);
							if (current == -127 /* 0x81 */) {
								current = 0x01;
							}
							cmdBt[3] = current;
						}

					} else {
						CustomLog
								.d(tag,
										"input swipe card P2 flag formate error,only byte is permitted.");
						sendBroadCast("ERROR_SWIPECARD",
								"parameter wrong");
						return null;
					}
				}
			} else {
				// Without extra arguments the call is rejected when a random or downgrade flag is
				// configured; humanSignInfo alone may still be sent.
				if (TYDeviceParams.getSwipeCardRandomLen()
						+ TYDeviceParams.getSwipeCardDownGradeTransactionLen() > 0) {
					CustomLog
							.d(tag,
									"no random number or downgrade transaction flag input detected.");
					sendBroadCast("ERROR_SWIPECARD", "parameter wrong");
					return null;

				}
				if (humanSignInfo != null && humanSignInfo.length() != 0) {
					sb.append(humanSignInfo);
				}
			}
			// P2 为 0x80 时改为 0x87
			if (cmdBt[3] == -128/* 0x80 */) {
				cmdBt[3] = -121;
			}

			// 命令部分，数据较长时多留两字节长度
			int cmdLen = 5 + 14 + sb.length() / 2;
			// Two bytes are reserved for an extended length once the frame reaches 261 bytes,
			// which is exactly when the extra data reaches 242 bytes (5 + 14 + 242); the branch
			// below switches at the same point.
			byte[] cmdb = new byte[cmdLen >= 261 ? cmdLen + 2 : cmdLen];
			// 复制命令头

			System.arraycopy(cmdBt, 0, cmdb, 0, 5);
			System.arraycopy(msg, 0, cmdb, 5, msg.length);
			if (sb.length() != 0 && sb.length() % 2 == 0) {

				byte[] temp = GPMethods.str2bytes(new String(sb));
				// Under 242 extra bytes, byte 4 holds 14 plus the extra length, at most 255, and
				// the extra data starts at offset 19. Example: a 4-byte random gives byte 4 = 18
				// and a 23-byte frame.
				if (temp.length < 242) {
					cmdb[4] = (byte) (0x0e + temp.length);
					System.arraycopy(temp, 0, cmdb, 19, temp.length);

				} else {
					// 扩展长度：Lc 置 0，随后两字节为长度
					cmdb[4] = 0x00;

					// Extended form: byte 4 is zero, bytes 5 and 6 hold 14 plus the extra length
					// high byte first, the body is copied again at offset 7 and the extra data at
					// 21. Example: 300 extra bytes give 314, so bytes 5 and 6 are 1 and 58.
					cmdb[5] = (byte) ((0x0e + temp.length) / 256);
					cmdb[6] = (byte) ((0x0e + temp.length) % 256);

					System.arraycopy(msg, 0, cmdb, 7, msg.length);
					System.arraycopy(temp, 0, cmdb, 21, temp.length);
				}

			}

			byte[] ret = new byte[300];

			// Seven-second exchange, longer than the three seconds of the confirm and PIN
			// commands.
			retLen = transcommand(cmdb, cmdb.length, ret, 7*1000);	//7s    

			// Whatever the outcome, a P2 of 0x42 or 0x44 left by an empty reply is used for this
			// one exchange and then set back to 0x80.
			if ((TYDeviceParams.getSwipeCardP2() == (byte) 0x42 || TYDeviceParams
					.getSwipeCardP2() == (byte) 0x44)) {
				TYDeviceParams.setSwipeCardP2((byte) -128/* 0x80 */);
			}
			// 接受返回信息
			if (retLen < 2) {
				CustomLog.e(tag, "error occurs,ret=" + retLen);
				LogManager.printLog("d", tag, "error occurs,ret=" + retLen);
				Log.e(tag, "error occurs,ret=" + retLen);

				// 休眠300ms，期间若已取消则 isCancel 为 true
				Thread.currentThread().sleep(SLEEP_TIME);
				Log.e(tag, "isCancel = " + isCancel);
				// After the SLEEP_TIME pause a raised isCancel turns the failure into 0011;
				// otherwise it is 0010, broadcast as a timeout only for -3.
				if (isCancel == true) {
					map.put("errorCode", "0011");
				} else {

					if (retLen == -3) {
						CustomLog
								.d(tag,
										"command interaction timeout!");
						LogManager
								.printLog("d", tag,
										"command interaction timeout!");
						sendBroadCast("ERROR_SWIPECARD",
								"interaction timeout");
					}
					map.put("errorCode", "0010");
				}
				isCancel = false;
				return map;
			}

			// Exact-length copy so the status word sits at the last two indexes.
			byte[] trueRet = new byte[retLen];
			System.arraycopy(ret, 0, trueRet, 0, retLen);

			// 根据响应解析
			int sw1index = retLen - 2;
			int sw2index = retLen - 1;
			byte sw1 = trueRet[sw1index];
			// 检验返回数据是否正确
			if (sw1 != (byte) 0x90) {
				// 返回状态错误
				CustomLog.d(tag, "failed fetching card information");
				// SW1 other than 0x90 is an error whatever SW2 is; the error code is both status
				// bytes as hex.
				String errorCode = GPMethods.bytesToHexString(new byte[] {
						trueRet[sw1index], trueRet[sw2index] });
				map.put("errorCode", errorCode);
				// For status 85 10 the bytes before the status word are also returned as limitAmt,
				// converted by Utils.bytesToHexString with count sw1index.
				if("8510".equals(errorCode)){
					map.put("limitAmt",  Utils.bytesToHexString(trueRet, sw1index));
				}
				LogManager.printLog("d", tag,
						"failed fetching card information error code is "
								+ errorCode);
				sendBroadCast("ERROR_SWIPECARD", errorCode);
				return map;
			}

			// 再次检验返回数据交互是否正确

			byte sw2 = trueRet[sw2index];
			// SW1 is 0x90 here, so any SW2 other than 0x00 gets the same error handling as above.
			if (sw2 != 0x00) {
				// 返回状态错误
				CustomLog.d(tag, "failed fetching card information");
				byte[] err = new byte[2];
				err[0] = trueRet[sw1index];
				err[1] = trueRet[sw2index];
				String errorCode = GPMethods.bytesToHexString(err);
				map.put("errorCode", errorCode);
				if("8510".equals(errorCode)){
					map.put("limitAmt",  Utils.bytesToHexString(trueRet, sw1index));
				}
				LogManager.printLog("d", tag,
						"failed fetching card information error code is "
								+ errorCode);
				sendBroadCast("ERROR_SWIPECARD", errorCode);
				return map;
			}

			// 解析data域数据，存入数组
			byte[] tlvm = new byte[trueRet.length - 3];

			// tlvm excludes the card-type byte and the status word, so a three-byte reply leaves
			// it empty. Such a reply yields 9001 when the type byte is 0x01 and 9002 otherwise,
			// and stores P2 0x42 or 0x44 for the next swipe; no broadcast is sent.
			if (tlvm.length == 0) {
				String errorCode = "";
				if (trueRet[0] == (byte) 0x01) {
					errorCode = "9001";
					TYDeviceParams.setSwipeCardP2((byte) 0x42);
				} else {
					errorCode = "9002";
					TYDeviceParams.setSwipeCardP2((byte) 0x44);
				}
				map.put("errorCode", errorCode);
				return map;
			}

			// 第一个字节为卡类型，其后为TLV数据
			System.arraycopy(trueRet, 1, tlvm, 0, tlvm.length);

			// The first byte selects the parser: 0x00 for magnetic-stripe data, 0x01 and 0x02 for
			// chip data, and any other value returns a map with no errorCode at all.
			LogManager.printLog("d", tag, "check card type is " + trueRet[0]);
			if (trueRet[0] == (byte) 0x00) {
				// The parser is given the tag set this card type may contain; tags come back as
				// decimal text of the signed tag byte, which Integer.valueOf turns into the int
				// compared below.
				TLVParser tlvpser = new TLVParser(new byte[] { 0x01, 0x02,
						0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a });
				TLV[] tlvs = tlvpser.getTLVs(tlvm);
				String cardNumber = "";
				String expiryDate = "";
				String serviceCode = "";
				String encTrack1Ex = "";
				String encTrack2Ex = "";
				String encTrack3Ex = "";
				String randomNum = "";
				String batchFlowNum = "";
				String field36 = "";
				// Fewer than four TLVs leaves every field empty but still reports 9000 and
				// cardType 00.
				if (tlvs == null || tlvs.length < 4) {
					CustomLog.d(tag,
							"track data back is not enough！");
					LogManager.printLog("d", tag,
							"track data back is not enough,tlv len is "
									+ (tlvs == null ? 0 : tlvs.length));
				} else {
					for (int i = 0; i < tlvs.length; ++i) {
						// TLVs with no data are skipped, so a field sent empty stays an empty
						// string.
						if (tlvs[i].getData() != null
								&& tlvs[i].getData().length != 0) {
							String temp = Utils.bytesToHexString(tlvs[i]
									.getData(), tlvs[i].getData().length);
							temp = temp.toUpperCase(Locale.getDefault());
							
							int tlvTag = Integer.valueOf(tlvs[i].getTag());
							// The configured batch-flow tag is tested before the switch, so if it
							// equals one of the fixed tags it takes that tag's value; tag 0x07
							// still fills batchFlowNum as well.
							if (tlvTag == TYDeviceParams.getBatchflowTag()) {
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + temp);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + temp);
								batchFlowNum = temp;
								continue;
							}
							switch (Integer.valueOf(tlvs[i].getTag())) {
							case 0x01:
								cardNumber = temp;
								// An F anywhere after the first digit is taken as padding and the
								// last character is dropped. Example: 621234567890123F becomes
								// 621234567890123; only one character is removed.
								if (cardNumber.indexOf("f") > 0
										|| cardNumber.indexOf("F") > 0) {
									cardNumber = cardNumber.substring(0,
											cardNumber.length() - 1);
								}
								CustomLog.d(tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								LogManager.printLog("d", tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								break;

							case 0x02:
								// Track 2 and track 3 lose a trailing F only when
								// getEncTrackType() is 1; other types keep the hex as received.
								if (TYDeviceParams.getEncTrackType() == 1) {
									if (temp.endsWith("f")
											|| temp.endsWith("F")) {
										temp = temp
												.substring(0, temp.length() - 1);
									}
								}
								encTrack2Ex = temp;
								CustomLog.d(tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								LogManager.printLog("d", tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								break;

							case 0x03:
								if (TYDeviceParams.getEncTrackType() == 1) {
									if (temp.endsWith("f")
											|| temp.endsWith("F")) {
										temp = temp
												.substring(0, temp.length() - 1);
									}
								}
								encTrack3Ex = temp;
								CustomLog.d(tag,
										"checkCard encTrack3Ex:" + encTrack3Ex);
								LogManager.printLog("d", tag,
										"checkCard encTrack3Ex:" + encTrack3Ex);
								break;

							case 0x04:
								expiryDate = temp;
								CustomLog.d(tag,
										"checkCard expiryDate:" + expiryDate);
								LogManager.printLog("d", tag,
										"checkCard expiryDate:" + expiryDate);
								break;
							case 0x05:
								serviceCode = temp;
								CustomLog.d(tag,
										"checkCard serviceCode:" + serviceCode);
								LogManager.printLog("d", tag,
										"checkCard serviceCode:" + serviceCode);
								break;

							case 0x06:
								randomNum = temp;
								CustomLog.d(tag,
										"checkCard randomNum:" + randomNum);
								LogManager.printLog("d", tag,
										"checkCard randomNum:" + randomNum);
								break;
								
							case 0x07:
								batchFlowNum = temp;
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + batchFlowNum);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + batchFlowNum);
								break;
								
                            case 0x08:
                            	// When getEncTrackType() is 1, each byte of this tag is turned
                            	// back into the character with that code, so hex 3132 becomes
                            	// "12"; otherwise the hex text is kept.
                            	if(TYDeviceParams.getEncTrackType() == 1){
    								if (temp != null) {
    									// 将每个字节还原为字符
    									byte[] serviceCodeTemp = GPMethods
    											.str2bytes(temp);
    									StringBuffer serviceCodeTemp_temp = new StringBuffer();
    									for (int j = 0; j < serviceCodeTemp.length; j++) {
    										serviceCodeTemp_temp.append((char) serviceCodeTemp[j]);
    									}
    									temp = serviceCodeTemp_temp.toString();
    								}

    							}
    							encTrack1Ex = temp;
    							CustomLog.d(tag,
									"checkCard encTrack1Ex:" + encTrack1Ex);
							    LogManager.printLog("d", tag,
									"checkCard encTrack1Ex:" + encTrack1Ex);
								break;

							case 0x09:
								field36 = temp;
								CustomLog.d(tag, "checkCard field36:" + field36);
								LogManager.printLog("d", tag,
										"checkCard field36:" + field36);
								break;
							default:
								break;
							}
						} else {
							continue;
						}
					}
				}
				// Magnetic result: cardholderName is always empty, and every other field is an
				// empty string when its tag was absent.
				map.put("errorCode", "9000");
				map.put("cardType", "00");
				map.put("cardNumber", cardNumber);
				map.put("cardholderName", "");
				map.put("expiryDate", expiryDate);
				map.put("serviceCode", serviceCode);
				map.put("encTrack1Ex", encTrack1Ex);
				map.put("encTrack2Ex", encTrack2Ex);
				map.put("encTrack3Ex", encTrack3Ex);
				map.put("randomNum", randomNum);
				map.put("batchFlowNum", batchFlowNum);
				map.put("field36", field36);
				return map;

			} else if (trueRet[0] == (byte) 0x01) {
				// Chip type 0x01 also accepts tags 0x0b, 0x0c and 0x99; 0x99 is written as -103
				// because the tag byte is signed.
				TLVParser tlvpser = new TLVParser(new byte[] { 0x01, 0x02,
						0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
						0x0c, -103/* 0x99 */});
				TLV[] tlvs = tlvpser.getTLVs(tlvm);
				String cardSeqNum = "";
				String cardNumber = "";
				String icData = "";
				String encTrack2Ex = "";
				String expiryDate = "";
				String randomNum = "";
				String batchFlowNum = "";
				String signTicketInfo = "";
				String field36 = "";

				if (tlvs == null || tlvs.length < 4) {
					CustomLog.d(tag,
							"IC card data back is not enough！");
					LogManager.printLog("d", tag,
							"IC card data back is not enough,tlv len is "
									+ (tlvs == null ? 0 : tlvs.length));
				} else {
					for (int i = 0; i < tlvs.length; ++i) {
						
						if (tlvs[i].getData() != null
								&& tlvs[i].getData().length != 0) {
							String temp = Utils.bytesToHexString(tlvs[i]
							         .getData(), tlvs[i].getData().length);
							temp = temp.toUpperCase(Locale.getDefault());
							
						    int tlvTag = Integer.valueOf(tlvs[i].getTag());
							if (tlvTag == TYDeviceParams.getBatchflowTag()) {
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + temp);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + temp);
								batchFlowNum = temp;
								continue;
							}
							
							// Tags 0x99 and 0x09 are handled before the switch; tags 0x08, 0x0a,
							// 0x0b and 0x0c, unless one is the batch-flow tag, add nothing to the
							// result.
							if ((Integer.valueOf(tlvs[i].getTag()) == -103)/* 0x99 */) {
								signTicketInfo = temp;
								CustomLog.d(tag,
										"checkCard signTicketInfo:" + temp);
								LogManager.printLog("d", tag,
										"checkCard signTicketInfo:" + temp);
								continue;

							}

							if (Integer.valueOf(tlvs[i].getTag()) == 0x09) {
								field36 = temp;
								CustomLog.d(tag, "checkCard field36:" + temp);
								LogManager.printLog("d", tag,
										"checkCard field36:" + temp);
								continue;

							}
							switch (Integer.valueOf(tlvs[i].getTag())) {
							case 0x01:
								cardSeqNum = temp;
								CustomLog.d(tag,
										"checkCard cardSeqNum:" + cardSeqNum);
								LogManager.printLog("d", tag,
										"checkCard cardSeqNum:" + cardSeqNum);
								break;
							case 0x02:
								cardNumber = temp;
								if (cardNumber.indexOf("f") > 0
										|| cardNumber.indexOf("F") > 0) {
									cardNumber = cardNumber.substring(0,
											cardNumber.length() - 1);
								}
								CustomLog.d(tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								LogManager.printLog("d", tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								break;
							case 0x03:
								icData = temp;
								CustomLog.d(tag, "checkCard icData:" + icData);
								LogManager.printLog("d", tag,
										"checkCard icData:" + icData);
								break;
							case 0x04:
								encTrack2Ex = temp;
								CustomLog.d(tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								LogManager.printLog("d", tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								break;
							case 0x05:
								CustomLog.d(tag,
										"checkCard expiryDate:" + temp);
								LogManager.printLog("d", tag,
										"checkCard expiryDate:" + temp);
								// Only the first four hex digits are kept, e.g. 251231 becomes
								// 2512; the full value is still logged.
								if (temp.length() > 4) {
									temp = temp.substring(0, 4);
								}
								expiryDate = temp;
								break;
							case 0x06:
								randomNum = temp;
								CustomLog.d(tag,
										"checkCard randomNum:" + randomNum);
								LogManager.printLog("d", tag,
										"checkCard randomNum:" + randomNum);
								break;
							case 0x07:
								batchFlowNum = temp;
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + batchFlowNum);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + batchFlowNum);
 								break;

							default:
								break;
							}
						} else {
							continue;
						}
					}

				}
				map.put("errorCode", "9000");
				map.put("cardType", "01");
				map.put("cardSeqNum", cardSeqNum);
				map.put("cardNumber", cardNumber);
				map.put("icData", icData);
				map.put("encTrack2Ex", encTrack2Ex);
				map.put("expiryDate", expiryDate);
				map.put("randomNum", randomNum);
				map.put("batchFlowNum", batchFlowNum);
				map.put("signTicketInfo", signTicketInfo);
				map.put("field36", field36);
				// isApplePay is always 00 for this card type; only type 0x02 inspects the chip
				// data.
				map.put("isApplePay", "00");

			} else if (trueRet[0] == (byte) 0x02) {
				// Chip type 0x02 parses like type 0x01 but also looks inside the tag 0x03 data for
				// the isApplePay flag.
				TLVParser tlvpser = new TLVParser(new byte[] { 0x01, 0x02,
						0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
						0x0c, -103/* 0x99 */});
				TLV[] tlvs = tlvpser.getTLVs(tlvm);
				String cardSeqNum = "";
				String cardNumber = "";
				String icData = "";
				String encTrack2Ex = "";
				String expiryDate = "";
				String randomNum = "";
				String batchFlowNum = "";
				String signTicketInfo = "";
				String field36 = "";
				String isApplePay = "00";

				if (tlvs == null || tlvs.length < 4) {
					CustomLog.d(tag,
							"IC card data back is not enough！");
					LogManager.printLog("d", tag,
							"IC card data back is not enough,tlv len is "
									+ (tlvs == null ? 0 : tlvs.length));
				} else {
					for (int i = 0; i < tlvs.length; ++i) {

						if (tlvs[i].getData() != null
								&& tlvs[i].getData().length != 0) {
							String temp = Utils.bytesToHexString(tlvs[i]
									.getData(), tlvs[i].getData().length);
							temp = temp.toUpperCase(Locale.getDefault());
							
							int tlvTag = Integer.valueOf(tlvs[i].getTag());
							if (tlvTag == TYDeviceParams.getBatchflowTag()) {
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + temp);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + temp);
								batchFlowNum = temp;
								continue;
							}

							if ((Integer.valueOf(tlvs[i].getTag()) == -103)/* 0x99 */) {
								signTicketInfo = temp;
								CustomLog.d(tag,
										"checkCard signTicketInfo:" + temp);
								LogManager.printLog("d", tag,
										"checkCard signTicketInfo:" + temp);
								continue;
							}
							
							switch (Integer.valueOf(tlvs[i].getTag())) {
							case 0x01:
								cardSeqNum = temp;
								CustomLog.d(tag,
										"checkCard cardSeqNum:" + cardSeqNum);
								LogManager.printLog("d", tag,
										"checkCard cardSeqNum:" + cardSeqNum);
								break;
							case 0x02:
								cardNumber = temp;
								if (cardNumber.indexOf("f") > 0
										|| cardNumber.indexOf("F") > 0) {
									cardNumber = cardNumber.substring(0,
											cardNumber.length() - 1);
								}
								CustomLog.d(tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								LogManager.printLog("d", tag,
										"checkCard cardNumber:" + maskCardNumber(cardNumber));
								break;
							case 0x03:
								icData = temp.toUpperCase(Locale
										.getDefault());
								CustomLog.d(tag, "checkCard icData:" + icData);
								LogManager.printLog("d", tag,
										"checkCard icData:" + icData);

								// 根据 9F10 判断是否为 ApplePay
 								TLVParser tlvPaser = new TLVParser(new String[] {
										"84", "9f26", "9f27", "9f10", "9f37",
										"9f36", "95", "9a", "9c", "9f02",
										"5f2a", "5f34", "82", "9f1a", "9f03",
										"9f33", "9f34", "9f35", "9f1e", "9f09",
										"9f41", "9b", "50", "91", "71", "72",
										"5f20" });
								// The chip data is re-parsed as nested TLVs only when it is
								// non-empty even-length hex; otherwise isApplePay stays 00.
								if (icData != null && icData.length() > 0
										&& icData.length() % 2 == 0) {
									TLV[] decodedNewTLVs = tlvPaser.getTLVs(GPMethods.str2bytes(icData));
									for (int j = 0; j < decodedNewTLVs.length; j++) {
										TLV tlv = decodedNewTLVs[j];
										if ("9f10".equalsIgnoreCase(tlv.getTag())) {
											String ret1 = GPMethods.bytesToHexString(
													decodedNewTLVs[j].getData())
													.toUpperCase();
											Log.d(tag, ret1);
											if (ret1 != null
													&& ret1.length() >= 20) {
												// The flag is 01 when the tenth byte of the 9f10
												// value is A1, or when it is 07 and the eleventh
												// byte is 01 or 02. Hex digits 18-19 are the tenth
												// byte, so values shorter than ten bytes never
												// match.
												String s = ret1.substring(18, 20);
												if (s.equals("A1")) {
													Log.d(tag, "is ApplePay");
													isApplePay = "01";
												} else if (s.equals("07")
														&& ret1.length() >= 22
														&& (ret1.substring(20, 22).equals("01") || ret1
																.substring(20, 22).equals("02"))) {
													Log.d(tag, "is ApplePay");
													isApplePay = "01";
												}
											}
										}
									}
								}
								break;
							case 0x04:
								encTrack2Ex = temp;
								CustomLog.d(tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								LogManager.printLog("d", tag,
										"checkCard encTrack2Ex:" + encTrack2Ex);
								break;
							case 0x05:
								CustomLog.d(tag,
										"checkCard expiryDate:" + temp);
								LogManager.printLog("d", tag,
										"checkCard expiryDate:" + temp);
								if (temp.length() > 4) {
									temp = temp.substring(0, 4);
								}
								expiryDate = temp;
								break;
							case 0x06:
								randomNum = temp;
								CustomLog.d(tag,
										"checkCard randomNum:" + randomNum);
								LogManager.printLog("d", tag,
										"checkCard randomNum:" + randomNum);
								break;
							case 0x07:
								batchFlowNum = temp;
								CustomLog.d(tag,
										"checkCard batchFlowNum:" + batchFlowNum);
								LogManager.printLog("d", tag,
										"checkCard batchFlowNum:" + batchFlowNum);
								break;
							// Tag 0x08 adds nothing to the result map for this card type.
							case 0x08:
								CustomLog.d(tag,
										"checkCard isSignAndPin:" + batchFlowNum);
								LogManager.printLog("d", tag,
										"checkCard isSignAndPin:" + batchFlowNum);
								break;
							case 0x09:
								field36 = temp;
								CustomLog.d(tag, "checkCard field36:" + field36);
								LogManager.printLog("d", tag,
										"checkCard field36:" + field36);
								break;
							default:
								break;
							}
						} else {
							continue;
						}
					}

				}
				map.put("errorCode", "9000");
				map.put("cardType", "02");
				map.put("cardSeqNum", cardSeqNum);
				map.put("cardNumber", cardNumber);
				map.put("icData", icData);
				map.put("encTrack2Ex", encTrack2Ex);
				map.put("expiryDate", expiryDate);
				map.put("randomNum", randomNum);
				map.put("batchFlowNum", batchFlowNum);
				map.put("signTicketInfo", signTicketInfo);
				map.put("field36", field36);
				map.put("isApplePay", isApplePay);

			}
			// Reached after a chip result, or when the type byte is none of 0x00, 0x01, 0x02, in
			// which case the map is empty.
			return map;
		} catch (Exception e) {
			CustomLog.e(tag,
					"error occurs trying to get swipe card Information.");
			LogManager.printLog("d", tag,
					"error occurs trying to get swipe card Information.");
			e.printStackTrace();
			// Any exception inside the try yields 0012 with whatever fields were already stored.
			map.put("errorCode", "0012");
			sendBroadCast("ERROR_SWIPECARD", "execute error");
			return map;

		}

	}

	/**
	 * 广播方式发送错误信息
	 * 
	 * @param name
	 * @param error
	 */
	private void sendBroadCast(String name, String error) {

		// One intent per error with action INTENT_ERROR; the operation name is the extra key and
		// the reason its value, so a receiver looks up the key it cares about.
		Intent intent = new Intent("INTENT_ERROR");
		intent.putExtra(name, error);
		mContext.sendBroadcast(intent);

	}

	private String str2HexStr(String str) {

		try {
			// Encodes in GBK, then writes each byte as two upper-case hex digits, high nibble
			// first; masking with 0xf0 and 0x0f avoids sign extension of negative bytes. Returns
			// null if the encoding fails.
			byte[] buf = str.getBytes("GBK");
			StringBuilder sb = new StringBuilder(buf.length * 2);
			for (int i = 0; i < buf.length; i++) {
				sb.append("0123456789ABCDEF".charAt((buf[i] & 0xf0) >> 4));
				sb.append("0123456789ABCDEF".charAt((buf[i] & 0x0f) >> 0));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 日志中只保留卡号前6位和后4位
	 */
	private static String maskCardNumber(String cardNumber) {
		// Null or empty yields an empty string, up to ten characters are hidden entirely, and
		// longer numbers keep the first six and last four, e.g. 1234567890123456 becomes
		// 123456****3456.
		if (cardNumber == null || cardNumber.length() == 0) {
			return "";
		}
		if (cardNumber.length() <= 10) {
			return "****";
		}
		return cardNumber.substring(0, 6) + "****"
				+ cardNumber.substring(cardNumber.length() - 4);
	}

	/**
	 * 确认交易
	 * 
	 * @param msg
	 * @return
	 */
	@Override
	public boolean confirmTransaction(String... msg) {
		// Traces entry and exit around doConfirmTransaction and logs the boolean it returns.
		CustomLog.recordTrace(tag, "confirmTransaction invoked");
		boolean flag = doConfirmTransaction(msg);
		CustomLog.d(tag, "result:" + flag);
		CustomLog.recordTrace(tag, "confirmTransaction invoked over");
		return flag;
	}

	/**
	 * 输入PIN，返回输入PIN 错误码、加密PIN 以及随机数
	 * 
	 * @param pan
	 *            16位数据，音频设备必须传入
	 * @param style
	 *            PIN 密文组织方式：0x00 带密码；0x01 不带密码
	 * @param obj
	 *            按配置依次传入输入PIN超时时间(Byte)和随机数(String 或 byte[])
	 * @return
	 */
	@Override
	public HashMap<String, String> getEncPinblock(String pan, byte style,
			Object... obj) {
		CustomLog.recordTrace(tag, "getEncPinblock invoked");
		// Returns whatever fetchEncPinblock gives, including null, after logging it.
		HashMap<String, String> data = fetchEncPinblock(pan, style, obj);
		CustomLog.d(tag, "result:" + data);
		CustomLog.recordTrace(tag, "getEncPinblock invoked over");
		return data;
	}

	@Override
	public HashMap<String, String> swipeCard(String amount, String date,
			byte transType, byte timeout, Object... obj) {
		CustomLog.recordTrace(tag, "swipeCard invoked");
		// Passes null as humanSignInfo, so the frame carries only the 14-byte body plus the
		// configured random and downgrade flag.
		HashMap<String, String> data = doSwipeCard(amount, date, transType,
				timeout, null, obj);
		CustomLog.d(tag, "result:" + data);
		CustomLog.recordTrace(tag, "swipeCard invoked over");
		return data;
	}

	@Override
	public HashMap<String, String> swipeCardWithQR(String amount, String date,
			byte transType, byte timeout, String humanSignInfo, Object... obj) {
		CustomLog.recordTrace(tag, "swipeCard invoked");
		// Same as swipeCard but forwards humanSignInfo, which lands after the random in the frame;
		// the trace text is shared with swipeCard.
		HashMap<String, String> data = doSwipeCard(amount, date, transType,
				timeout, humanSignInfo, obj);
		CustomLog.d(tag, "result:" + data);
		CustomLog.recordTrace(tag, "swipeCard invoked over");
		return data;
	}

}
