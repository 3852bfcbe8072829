/*
 * Runs a bank-card transaction over a shared Transfer link by sending APDUs and reading their
 * status words. ReadCard is the entry point. It selects an application through PPSE or PSE, builds
 * a Trade, runs GET PROCESSING OPTIONS and reads the listed records into a BankCard. In the PSE
 * environment it then goes on through restriction checks, cardholder verification, risk
 * management, and terminal and card action analysis, ending in GENERATE AC. The steps share the
 * static transfer and the instance TVR and TSI bytes, which application initialisation resets and
 * each step sets bit by bit. Afterwards trade or getBankInfos2 turn the card, trade and AC data
 * into a string table whose dcdata field is concatenated TLV data.
 */
package com.symedex.framework.swiper.nfc;

import android.text.TextUtils;
import android.util.Log;

import com.symedex.card.bean.AC;
import com.symedex.card.bean.App;
import com.symedex.card.bean.BankCard;
import com.symedex.card.bean.DOL;
import com.symedex.card.bean.Trade;
import com.symedex.card.bean.TradeOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BankQpboc {
	// PPSE 支付环境
	public final static String PPSE_ENVRIMENT = "2PAY.SYS.DDF01";
	// PSE 支付环境
	public final static String PSE_ENVRIMENT = "1PAY.SYS.DDF01";
	/**
	 * Static, so every BankQpboc instance shares one card link, while the lock checks in
	 * getReadRecord and ReadCard synchronize on the instance. The link stays set after a
	 * successful ReadCard, which trade() requires, and is released by cleanTransfer or the next
	 * read.
	 */
	private static Transfer transfer;
	// 当前支付环境 PPSE/PSE
	private String CURREN_PAY_ENVRIMENT = PPSE_ENVRIMENT;

	/**
	 * Application AIDs the terminal accepts. _isSupportByTerminal matches them as prefixes, so a
	 * longer card AID that begins with one of these still qualifies.
	 */
	private final String[] supportAIDs = new String[] { "A0000003330101",
			"A000000333010101", "A000000333010102" };
	/**
	 * Version strings that _4versionCheck accepts. Any other value on the card sets a TVR bit.
	 */
	private final String[] version = new String[] { "0020", "0030" };
	// 终端性能 (9F33)
	private final byte[] terminalCapability = Utils.hexStringToByteArray("204040");
	/**
	 * Equal to Integer.MAX_VALUE. _6terminalRiskManager compares it with the amount truncated to
	 * int.
	 */
	private final int tradeMinAmountFen = 2147483647;
	// 应用选择指示符
	private final boolean applicationSelectionIndicator = false;
	// 终端电子现金支持指示器 (9F7A)
	private final byte[] ecTerminalSupportIndicator = Utils.hexStringToByteArray("01");
	// DF60 数据
	private final byte[] vlpIndicator = Utils.hexStringToByteArray("00");
	// PSE 环境下的终端交易属性 (9F66)
	private final byte[] ttqPse = Utils.hexStringToByteArray("54800000");
	// PPSE 环境下的终端交易属性 (9F66)
	private final byte[] TTR_PPSE = Utils.hexStringToByteArray("36800000");

	// 当前支付环境使用的终端交易属性
	private byte[] CURR_TTR = TTR_PPSE;

	private final byte[] country = Utils.hexStringToByteArray("0156");// 终端国家代码
	private final byte[] currency = Utils.hexStringToByteArray("0156");// 交易货币代码

	/**
	 * Source of the digit pairs that _generateMagic packs into the unpredictable number.
	 */
	Random randomSeed = new SecureRandom();

	private Select selectCommand;
	private Reader recordReader;

	private GPO gpoCommand;
	private GetData getDataCommand;

	private GenerateAC generateAcCommand;
	private ExteneralAuthorize externalAuthorizeCommand;

	// 终端验证结果 TVR
	private byte[] terminalVerificationResults = Utils.hexStringToByteArray("0000046800");

	private ExecutorService es = Executors.newCachedThreadPool();

	/**
	 * Counts PPSE-to-PSE fallbacks within one ReadCard. A value below 1 allows a single retry, and
	 * the counter returns to 0 after that retry or after a successful selection.
	 */
	private int changePaymentEnvriment;

	public BankCard card;// 卡信息
	public Trade trade;
	public AC Ac;// 授权信息

	// 交易状态信息 TSI
	private byte transactionStatusInformation;

	/**
	 * enviro picks the directory to select first. Only PPSE_ENVRIMENT chooses the PPSE terminal
	 * transaction qualifiers; any other string takes the PSE branch.
	 */
	public BankQpboc(String enviro) {

		changePaymentEnvriment = 0;

		selectCommand = new Select();
		recordReader = new Reader();

		gpoCommand = new GPO();
		getDataCommand = new GetData();

		generateAcCommand = new GenerateAC();
		externalAuthorizeCommand = new ExteneralAuthorize();

		card = null;
		trade = null;
		CURREN_PAY_ENVRIMENT = enviro;

		if (CURREN_PAY_ENVRIMENT.equals(PPSE_ENVRIMENT))
			CURR_TTR = TTR_PPSE;
		else
			CURR_TTR = ttqPse;

	}

	/**
	 * Closes and drops the shared link from outside. If close throws, the stack trace is printed
	 * and the field stays set, so the next read tries to close it again first.
	 */
	public static void cleanTransfer() {
		if (null != transfer) {
			try {
				transfer.close();
				transfer = null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same as cleanTransfer but silent on IOException. Every read calls it first, so a link left
	 * open by an earlier read is closed before the new one is installed.
	 */
	private void closeTransfef() {
		if (null == transfer) {
			return;
		}
		try {
			transfer.close();
			transfer = null;
		} catch (IOException e) {
		}

	}

	/**
	 * Connects, selects the preferred supported application, then reads records 00 to 09 of the
	 * file addressed in GetData.getTradeReadRecord, keeping only those answered with 9000. The
	 * link is closed in finally whether the reads succeed or throw.
	 */
	public List<Record> getReadRecord(Transfer t) throws Exception {
		closeTransfef();
		List<Record> records = new ArrayList<Record>();

		// closeTransfef has just cleared the field, so this lock error fires only if another
		// caller installed a link between those two steps.
		synchronized (this) {
			if (transfer != null)
				throw new Exception("getReadRecord: 2-pboc app is locked");
			transfer = t;
		}
		try {
			transfer.connect();
		} catch (IOException e1) {
			throw new Exception("getReadRecord: can not connect card");
		}

		try {
			// 选择应用
			_1selectApp(transfer);

			// Integer.toHexString(i) gives one digit for 0 to 9, so the 0 prefix yields the
			// two-character P1 values "00" to "09".
			for (int i = 0; i < 10; i++) {
				Record record = getDataCommand.getTradeReadRecord(transfer, "0"
						+ Integer.toHexString(i).toUpperCase());
				if (record != null) {
					records.add(record);
				}
			}

		} catch (Exception e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception("getReadRecord unknown error:" + e.getMessage(),
					e);
		} finally {
			closeTransfef();
		}
		return records;
	}

	/**
	 * Returns the filled BankCard, or null when selection or initialisation gives nothing. In PPSE
	 * the card is returned after GPO and record reading. In PSE processing continues through steps
	 * 2.5 to 8 and throws unless the card answers GENERATE AC with ARQC. On success the link is
	 * left open for trade().
	 */
	public BankCard ReadCard(Transfer t, byte TranType, String transpwd,
			BigDecimal transSum) throws Exception {
		closeTransfef();
		synchronized (this) {
			if (transfer != null) {

				throw new Exception("ReadCard: 3-pboc app is locked");
			}
			try {
				transfer = t;

				// An already connected link is reused. A connect failure closes the link and
				// clears the field, so the next call is not blocked by the lock check.
				if (!transfer.isConnect())
					transfer.connect();
			} catch (IOException e) {
				transfer.close();
				transfer = null;

				throw new Exception("ReadCard: can not connect card");
			}

			App app = null;
			try {
				app = _1selectApp(transfer);
				if (app == null) {
					return null;
				}
				HPLog.i("ReadCard", "step 1 ok");
			} catch (Exception e) {

				// Selection failures arrive as exception messages. Both "select PPSE failed" from
				// _1selectApp and the 6A82 text from selectDDF1 contain PPSE, so both trigger the
				// fallback.
				String result = e.getMessage();
				HPLog.i("result", result);
				// PPSE 失败时切换到 PSE 环境重试一次，之后恢复 PPSE 环境
				if (result.contains("PPSE") && changePaymentEnvriment < 1) {
					CURREN_PAY_ENVRIMENT = PSE_ENVRIMENT;
					CURR_TTR = ttqPse;
					changePaymentEnvriment++;
					try {
						// The recursive call first closes the current link, then takes the same
						// monitor again (Java monitors are reentrant), reconnects and selects via
						// PSE. The finally block restores PPSE for the next transaction whatever
						// the retry returns or throws.
						return ReadCard(t, TranType, transpwd, transSum);
					} finally {
						CURREN_PAY_ENVRIMENT = PPSE_ENVRIMENT;
						CURR_TTR = TTR_PPSE;
						changePaymentEnvriment = 0;
					}
				}
				// Any other selection failure, or a second PPSE failure during the retry, ends in
				// null rather than an exception.
				return null;
			}

			changePaymentEnvriment = 0;

			try {
				// 构造交易
				trade = getTrade(TranType, transSum, app);

				card = _2InitApp(transfer, app, trade);
				if (card == null) {
					return null;
				}
				HPLog.i("result", "step 2 ok");

				if (CURREN_PAY_ENVRIMENT == PSE_ENVRIMENT) {

					if (card != null) {

						// 9F79 is read with GET DATA, and its bytes are turned into a hex string
						// that is parsed in base 10. For example, 00 00 00 01 23 45 gives
						// "000000012345", then 12345, then 123.45. A value above Integer.MAX_VALUE
						// makes parseInt throw, and the catch below rethrows that.
						int tempBalanceInt = Integer.parseInt(
								Utils.byteArrayToHexString(getDataCommand.getData(
										transfer, "9F79")), 10);
						double tempBalanceDou = tempBalanceInt / 100.0;
						BigDecimal balance = BigDecimal.valueOf(tempBalanceDou);
						card.setEcashBalance(balance);

						// 9F77 is decoded the same way as the balance and stored as the limit.
						int ecashLimitInt = Integer.parseInt(Utils
								.byteArrayToHexString(getDataCommand.getData(
										transfer, "9F77")), 10);
						double ecashLimitDou = ecashLimitInt / 100.0;
						BigDecimal ecashLimit = BigDecimal.valueOf(ecashLimitDou);
						card.setEcashBalanceLimit(ecashLimit);
						HPLog.i("ReadCard", "step 2.5 ok");
					}

					// Offline data authentication here only marks the TSI; _3CardDataVerify checks
					// no card data.
					if (card.getOption().isSupportDDA()
							|| card.getOption().isSupportDDA()
							|| card.getOption().isSupportCDA()) {
						_3CardDataVerify(transfer, card);
						HPLog.i("ReadCard", "step 3 ok");
					}
					_4TradeRestrict(transfer, card, trade);
					HPLog.i("ReadCard", "step 4 ok");
					if (card.getOption().isSupportCVM()) {
						_5CVM(transfer, card, trade);
						HPLog.i("ReadCard", "step 5 ok");
					}

					if (card.getOption().isSupportTRM()) {
						_6terminalRiskManager(transfer, card, trade);
						HPLog.i("ReadCard", "step 6 ok");
					}

					_7TerminalTradeDecide(transfer, card, trade);
					HPLog.i("ReadCard", "step 7 ok");
					// 卡片行为分析
					Ac = _8CardTradeDecide(transfer, card, trade);
					HPLog.i("ReadCard", "step 8 ok");
					// Any cryptogram type other than ARQC aborts the read; only an online request
					// is accepted.
					String acType = Ac.getACtype();
					if (!"ARQC".equals(acType)) {
						throw new Exception("online trade is rejected");
					}
					trade.setACtype(acType);
				}

				// Marks in the TSI that the read reached its end, in either environment.
				transactionStatusInformation |= (byte) (1 << 5);

			} catch (Exception e) {
				Log.i("result", "error:" + e.toString());
				throw e;
			} catch (Throwable e) {
				Log.i("result", "error1:" + e.toString());
				throw new Exception("_trade unknown error:" + e.getMessage(), e);
			}

			return card;
		}
	}

	/**
	 * Returns null when no link is held, for example after a failed ReadCard or after
	 * cleanTransfer. Otherwise it builds the table from the card and trade kept by the last
	 * ReadCard, and those must not be null.
	 */
	public Hashtable<String, String> trade(String transPwd) {
		if (transfer == null) {

			return null;
		}
		return getBankInfos(transPwd);

	}

	/**
	 * The unpredictable number is sized from the 9F37 length in the PDOL of the selected app, so
	 * the card receives exactly the byte count it asked for.
	 */
	private Trade getTrade(byte TranType, BigDecimal transSum, App app) {
		Log.i("result", "amount:" + transSum);

		Trade iTrade = new Trade();
		iTrade.setAmount(transSum);
		iTrade.setDate(Utils.getTradeDate());
		iTrade.setMagic(_generateMagic(app.getPdol().getLen("9F37")));
		iTrade.setTime(Utils.getTradeTime());
		iTrade.setType(TranType);

		return iTrade;
	}

	// 选择应用（PSE 或 PPSE）
	private App _1selectApp(Transfer transfer) throws Exception {
		// Builds the candidate list in one of two ways. In PPSE it uses the select response
		// itself; in PSE it reads directory records in the DDF's SFI from record 1 until the card
		// reports no more. Only terminal-supported AIDs are kept, and the one with the lowest
		// priority value is selected by AID and returned with its FCI parsed.
		Response response = CURREN_PAY_ENVRIMENT.equals(PPSE_ENVRIMENT) ? selectCommand
				.selectAIDs1(transfer) : selectCommand.selectDDF1(transfer);
		// selectAIDs1 returns null on a transceive failure or a non-9000 final status, while
		// selectDDF1 throws instead. So this branch is reached only in PPSE mode, and its message
		// drives the PSE fallback in ReadCard.
		if (response == null) {
			throw new Exception("select PPSE failed");
		}

		DDF ddf = new DDF(response.getData());

		List<App> allApps = new ArrayList<App>();

		if (!(CURREN_PAY_ENVRIMENT.equals(PPSE_ENVRIMENT)))// PSE 环境下读取目录记录
		{
			int recordNumber = 1;
			// The loop ends when readRecord returns null, which it does for status 6A83 or 6A82.
			// Any other non-9000 status throws.
			while (true) {
				BelTLV resp = recordReader.readRecord(transfer, ddf.getSFI(),
						recordNumber++);

				if (resp == null) {
					break;
				}

				for (BelTLV record : (List<BelTLV>) resp.getValues()) {
					if ("61".equals(record.getFlag())) {

						allApps.add(_parseAppEntry(record));
					}
				}
			}
		} else {
			List<BelTLV> appList = null;
			// In PPSE only the 61 entries inside BF0C inside A5 of the select response become
			// candidates.
			List<BelTLV> tlvlist = (List<BelTLV>) response.getData().getValues();

			for (BelTLV tlv : tlvlist) {
				Log.i("result", tlv.getFlag() + "=" + tlv.getValues());
				if ("A5".equals(tlv.getFlag())) {
					List<BelTLV> a5tlvlist = (List<BelTLV>) tlv.getValues();
					for (BelTLV tlvdata : a5tlvlist) {

						Log.i("result",
								"BFOC:" + tlvdata.getFlag() + "-"
										+ tlvdata.getValues());
						if ("BF0C".equals(tlvdata.getFlag())) {

							appList = (List<BelTLV>) tlvdata.getValues();
							for (BelTLV data : appList) {
								Log.i("result", data.getFlag() + "/"
										+ data.getValues());

							}

						}
					}
				}
			}
			for (BelTLV record : appList) {
				if ("61".equals(record.getFlag())) {

					allApps.add(_parseAppEntry(record));
				}
			}

		}

		List<App> supportApps = new ArrayList<App>();

		for (App app : allApps) {
			// 判断终端是否支持该应用
			if (this._isSupportByTerminal(app.getAid())) {
				supportApps.add(app);
			}
		}

		if (supportApps.isEmpty()) {
			throw new Exception("no app can use");
		}
		App maxPriorityApp = this._getMaxPriorityApp(supportApps);
		return selectCommand.selectADF(transfer, maxPriorityApp);
	}

	// 应用初始化
	private BankCard _2InitApp(Transfer transfer, App app, Trade trade)
			throws Exception {
		// TVR and TSI are cleared before the PDOL data is built, so the tag 95 value sent in GPO
		// is all zeros on every transaction.
		this._resetTSITVR();

		byte[] data = this._generateDOLData(trade, null, app.getPdol());
		BankCard bankCard = new BankCard();

		// In PPSE the GPO response goes to BankCard, which exposes the AFL through its own option
		// object. In PSE, GPO.getOption splits AIP and AFL here and the option is attached
		// afterwards. In both cases each AFL entry gives an SFI and an inclusive record range for
		// _readAEF.
		if (CURREN_PAY_ENVRIMENT == PPSE_ENVRIMENT) {
			try {
				bankCard.setCardInfo_ppse(gpoCommand.getCardInfo(transfer, data).getData());
				TradeOption iOption = bankCard.getOption();

				Log.i("result", "AEFNum:" + iOption.getAEFNum());

				for (int i = 0; i < iOption.getAEFNum(); i++) {
					byte _SFI = iOption.getSFI(i);
					int startRecord = iOption.getStartRecord(i);
					int endRecord = iOption.getEndRecord(i);
					_readAEF(BankQpboc.transfer, bankCard, _SFI, startRecord, endRecord);

				}
			} catch (Exception e) {
				throw e;
			}

		} else
		{

			TradeOption option = gpoCommand.getOption(BankQpboc.transfer, data);
			int aefNum = option.getAEFNum();
			Log.i("result", "aefNum:" + aefNum);

			for (int i = 0; i < aefNum; i++) {

				byte SFI = option.getSFI(i);
				int startRecord = option.getStartRecord(i);
				int endRecord = option.getEndRecord(i);
				_readAEF(BankQpboc.transfer, bankCard, SFI, startRecord, endRecord);

			}

			bankCard.setOption(option);
		}

		return bankCard;
	}

	// 脱机数据认证
	private void _3CardDataVerify(Transfer transfer, BankCard card)
			throws Exception {

		// Sets TSI bit 7 (0x80) only.
		this.transactionStatusInformation |= (byte) (1 << 7);

	}

	// 处理限制
	private void _4TradeRestrict(Transfer transfer, BankCard card, Trade trade)
			throws Exception {

		// Each check only ORs bits into TVR bytes 0 and 1 and none throws, so their order does not
		// change the result.
		this._4versionCheck(card);

		this._4tradeTypeCheck(card, trade);

		this._4createDateCheck(card, trade);

		this._4expireDateCheck(card, trade);
	}

	// 应用版本号检查
	private void _4versionCheck(BankCard card) {

		// A missing version sets bit 5 of TVR byte 0 (0x20), the ICC-data-missing bit also used by
		// the other checks.
		if (card.getVersion() == null) {
			// IC 卡数据缺失
			this.terminalVerificationResults[0] |= 1 << 5;

		} else {
			// Versions are compared as strings, so the card value must equal "0020" or "0030"
			// exactly. Otherwise bit 7 of byte 1 (0x80) is set.
			if (!(this.version[0].equals(card.getVersion()))
					&& !this.version[1].equals(card.getVersion())) {
				// 应用版本号不一致
				this.terminalVerificationResults[1] |= 1 << 7;
			}

		}

	}

	// 应用用途控制检查
	private void _4tradeTypeCheck(BankCard card, Trade trade) {

		if (card.getAUC() == null) {
			// IC 卡数据缺失
			this.terminalVerificationResults[0] |= 1 << 5;
		} else {
			// Builds a two-byte mask from the transaction type and keeps only the AUC bits that
			// the mask shares. When nothing remains it sets byte 1 bit 4 (0x10). The first mask
			// byte always ends up as 3 and the second stays 0, so an AUC whose first byte has
			// neither low bit set raises the flag.
			byte[] AUCRestraint = new byte[2];
			if ((trade.getType() & 0) == 0) {
				AUCRestraint[0] |= 3;
			}
			if ((trade.getType() & 8) == 8) {
				AUCRestraint[0] |= 3;
			}
			AUCRestraint[0] &= card.getAUC()[0];
			AUCRestraint[1] &= card.getAUC()[1];
			if ((AUCRestraint[0] | AUCRestraint[1]) == 0) {
				this.terminalVerificationResults[1] |= 1 << 4;
			}
		}
	}

	// 应用生效日期检查
	private void _4createDateCheck(BankCard card, Trade trade) {

		if (card.getCreateDate() == null) {
			// IC 卡数据缺失
			this.terminalVerificationResults[0] |= 1 << 5;
		} else {
			// Dates are compared as strings, which orders them correctly only when both are
			// same-width digit strings. A trade date before the effective date sets byte 1 bit 5
			// (0x20).
			if (trade.getDate().compareTo(card.getCreateDate()) < 0) {
				// 应用尚未生效
				this.terminalVerificationResults[1] |= 1 << 5;
			}

		}

	}

	// 应用失效日期检查
	private void _4expireDateCheck(BankCard card, Trade trade) {
		if (card.getExpireDate() == null) {
			// IC 卡数据缺失
			this.terminalVerificationResults[0] |= 1 << 5;
		} else {
			// A trade date after the expiry date sets byte 1 bit 6 (0x40); the same
			// string-comparison rule applies.
			if (trade.getDate().compareTo(card.getExpireDate()) > 0) {
				this.terminalVerificationResults[1] |= 1 << 6;
			}
		}
	}

	// 非接触式交易中持卡人验证
	private void _5CVM(Transfer transfer, BankCard card, Trade trade)
			throws Exception {
		// When a CVM list is present no verification takes place here. The method only sets TVR
		// byte 2 bit 2 (0x04) and TSI bit 6.
		if (card.getCVM() == null) {
			this.terminalVerificationResults[0] |= 1 << 5;// IC 卡数据缺失
			return;
		}
		this.terminalVerificationResults[2] |= 1 << 2;
		this.transactionStatusInformation |= 1 << 6;
	}

	// 终端风险管理
	private void _6terminalRiskManager(Transfer transfer, BankCard card,
			Trade trade) throws Exception {
		this._6ExcepFileCheck(card);

		// Byte 3 bit 3 (0x08) is set on every pass through risk management.
		this.terminalVerificationResults[3] |= 1 << 3;

		// 交易金额超过最低限额
		int amfen = (int) trade.getAmount().doubleValue();

		if (amfen > tradeMinAmountFen) {
			this.terminalVerificationResults[3] |= 1 << 7;
		}

		// A value of -1 from these getters stands for a missing lower or upper consecutive-offline
		// limit. The ATC comparison runs only when both limits are present.
		if (card.getOfflineTradeDown() != -1 && card.getOfflineTradeUp() != -1) {
			this._6PinduCheck(card);

		}

		this.transactionStatusInformation |= 1 << 3;

	}

	// 卡号检查
	private void _6ExcepFileCheck(BankCard card) {
		if (card.getPan() == null || "".equals(card.getPan())) {
			this.terminalVerificationResults[0] |= 1 << 5;
		}

	}

	// 连续脱机交易次数检查：比较应用交易计数器 ATC (9F36) 与上次联机 ATC (9F13)
	private void _6PinduCheck(BankCard card) throws Exception {
		// Both counters are read as two big-endian bytes. For example, ATC 01 05 is 261 and
		// last-online ATC 01 00 is 256, a difference of 5. With a lower limit of 3 and an upper
		// limit of 10, only 0x40 is set in byte 3.
		byte[] ATCData = this.getDataCommand.getData(transfer, "9F36");
		int ATC = (ATCData != null) ? (ATCData[0] & 0xFF) << 8
				| (ATCData[1] & 0xFF) : -1;

		byte[] LOATCData = this.getDataCommand.getData(transfer, "9F13");
		int LOATC = (LOATCData != null) ? (LOATCData[0] & 0xFF) << 8
				| (LOATCData[1] & 0xFF) : -1;

		// A null from either read sets both limit bits (0x60) along with ICC data missing. A 6A88
		// or other error status from getData throws instead of reaching this branch.
		if ((ATC == -1) || (LOATC == -1)) {
			this.terminalVerificationResults[0] |= 1 << 5;
			this.terminalVerificationResults[3] |= 0x60;
			return;
		}
		int atc_diff = ATC - LOATC;

		if (atc_diff > card.getOfflineTradeDown()) {
			this.terminalVerificationResults[3] |= 0x40;
		}
		if (atc_diff > card.getOfflineTradeUp()) {
			this.terminalVerificationResults[3] |= 0x20;
		}
		// A last-online ATC of zero sets byte 1 bit 3 (0x08).
		if (LOATC == 0) {
			this.terminalVerificationResults[1] |= (1 << 3);
		}

	}

	// 终端行为分析
	private void _7TerminalTradeDecide(Transfer transfer, BankCard card,
			Trade trade) throws Exception {
		// A missing denial action code becomes all zeros, so no TVR bit can cause denial through
		// this test.
		byte[] RIAC = card.getRejectIAC();
		if (RIAC == null) {
			RIAC = new byte[5];
			for (int i = 0; i < 5; i++) {
				RIAC[i] = 0;
			}
		}

		Log.i("result",
				"this._checkTVR(this.TVR, rejectIAC)="
						+ this._checkTVR(this.terminalVerificationResults, RIAC));

		boolean tradeReal = this._checkTVR(this.terminalVerificationResults,
				RIAC);

		// Starts as AAC with authorisation code Z1. It switches to ARQC with no code only when the
		// denial test is false and the online test matches. A missing online code becomes all
		// 0xFF, so any TVR bit requests online. For example, after risk management byte 3 holds
		// 0x08, which matches FF and gives ARQC.
		String acType = "AAC";
		String authorize_code = "Z1";
		if (!tradeReal) {
			byte[] AIRC = card.getOnlineIAC();
			if (AIRC == null) {
				AIRC = new byte[5];
				for (int i = 0; i < 5; i++) {
					AIRC[i] = (byte) 0xFF;
				}
			}
			Log.i("result",
					"this._checkTVR(this.TVR, onlineIAC)="
							+ this._checkTVR(this.terminalVerificationResults,
									AIRC));
			boolean onlineTrade = this._checkTVR(
					this.terminalVerificationResults, AIRC);
			if (onlineTrade) {
				acType = "ARQC";
				authorize_code = null;
			}
		}

		trade.setACtype(acType);
		trade.setAuthorizeCode(authorize_code);
	}

	// 卡片行为分析
	private AC _8CardTradeDecide(Transfer transfer, BankCard card, Trade trade)
			throws Exception {
		// CDOL1 is filled from the same trade and the now-populated TVR. The request type chosen
		// in step 7 becomes P1 of GENERATE AC.
		byte[] datas = this._generateDOLData(trade, null, card.getCdol1());

		return this.generateAcCommand.getAC(transfer, trade.getACtype(), datas);
	}

	/**
	 * Returns whether EXTERNAL AUTHENTICATE got 9000. A failure sets TVR byte 4 bit 6 (0x40), and
	 * TSI bit 4 is set in both cases.
	 */
	private boolean _10ExtenalAuthorize(Transfer transfer, byte[] AC) {
		boolean authorized = this.externalAuthorizeCommand.authorize(transfer, AC);
		if (!authorized) {
			this.terminalVerificationResults[4] |= 1 << 6;
		}
		this.transactionStatusInformation |= 1 << 4;

		return authorized;
	}

	/**
	 * Returns true when any bit is set in both arrays. Exactly five bytes of each are read, so
	 * both need at least five. For example, TVR byte 0 = 0x20 with mask byte 0 = 0x20 gives true;
	 * with mask byte 0 = 0x40 and no other overlap it gives false.
	 */
	private boolean _checkTVR(byte[] TVR, byte[] RIAC) {
		boolean anyBitSet = false;
		int itempTVR = 0x00;
		for (int i = 0; i < 5; i++) {
			itempTVR |= (TVR[i] & RIAC[i]);
		}
		if (itempTVR != 0) {
			anyBitSet = true;
		}
		return anyBitSet;

	}

	/**
	 * Each pass appends a two-digit decimal value from 10 to 98, and hexStringToByteArray packs
	 * each pair into one byte, giving length bytes. For example, length 4 with draws 12, 34, 56
	 * and 78 yields the bytes 12 34 56 78.
	 */
	private byte[] _generateMagic(int length) {
		StringBuilder strb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int central = randomSeed.nextInt(89) + 10;// 两位十进制数，作为 BCD 码
			HPLog.i("result", "生成2位数字bcd码Numbe" + central);
			strb.append(central);
		}

		return Utils.hexStringToByteArray(strb.toString());

	}

	private byte[] _generateDOLData(Trade trade, Map<String, BelTLV> aipMap,
			DOL dol) {

		// The output is a zeroed array of the DOL's total length. Each listed tag is written at a
		// running offset in DOL order, and tags with no branch keep their zeros but still advance
		// the offset by their length.
		int totalLen = dol.getTotalLen();
		Log.i("result", "totalLen:" + totalLen);
		byte[] datas = new byte[totalLen];
		// 标签列表
		List<String> flags = dol.getFlags();
		// 标签对应的数据长度列表
		List<Integer> lens = dol.getLens();

		int index = 0;

		// 若处于PPSE环境
		if (CURREN_PAY_ENVRIMENT.equals(PPSE_ENVRIMENT)) {
			for (int m = 0; m < flags.size(); m++) {
				// 得到某个tag
				String flag = flags.get(m);
				// 得到某个tag对应的数据长度
				int len = lens.get(m);
				HPLog.i("result", "PPSE_flag=" + flag + "len=" + len);
				// 终端交易属性 9F66
				if ("9F66".equals(flag)) {

					// The PPSE branch always sends the PPSE qualifiers, independent of CURR_TTR.
					for (byte m1 : TTR_PPSE) {
						HPLog.i("result",
								"9F66字节位："
										+ Arrays.toString(Byte2bit
												.getBooleanArray(m1)));
					}
					System.arraycopy(TTR_PPSE, 0, datas, index, len);
					Log.i("result",
							"9F66:length=" + len + ",data:"
									+ Utils.byteArrayToHexString(TTR_PPSE));
					index += len;
				}
				// 授权金额
				else if ("9F02".equals(flag)) {
					// The amount becomes a string of len*2 characters, so the hex conversion
					// yields exactly the len bytes the field takes.
					byte[] datum = Utils.hexStringToByteArray(Utils.int2str(
							(int) trade.getAmount().doubleValue(), len << 1,
							true, '0'));

					System.arraycopy(datum, 0, datas, index, len);
					index += len;
					Log.i("result", "9F02:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(datum));
				}
				// 其他金额
				else if ("9F03".equals(flag)) {

					// The other amount is always zero, copied from a fresh len-byte array.
					byte[] datum = new byte[len];
					System.arraycopy(datum, 0, datas, index, len);
					index += len;
					Log.i("result", "9F03:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(datum));
				}
				// 终端国家代码
				else if ("9F1A".equals(flag)) {
					System.arraycopy(country, 0, datas, index, len);
					index += len;
					Log.i("result", "9F1A:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(country));
				}
				// 终端验证结果TVR(Terminal Verification Results)
				else if ("95".equals(flag)) {
					// Copies the current TVR: all zeros when building the PDOL, and the step
					// results when building CDOL1.
					System.arraycopy(terminalVerificationResults, 0, datas,
							index, len);
					index += len;
					Log.i("result",
							"95:length=" + len + ",data:"
									+ Utils.byteArrayToHexString(terminalVerificationResults));
				}
				// 交易货币代码
				else if ("5F2A".equals(flag)) {

					System.arraycopy(currency, 0, datas, index, len);
					index += len;
					Log.i("result", "5F2A:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(currency));

				}
				// 交易日期 YYMMDD
				else if ("9A".equals(flag)) {
					byte[] date = Utils.hexStringToByteArray(trade.getDate());
					System.arraycopy(date, 0, datas, index, len);
					index += len;
					Log.i("result", "9A:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(date));
				}
				// 交易类型
				else if ("9C".equals(flag)) {

					// The transaction type always takes one byte and advances the offset by 1,
					// whatever length the DOL gives.
					datas[index] = trade.getType();
					index += 1;

					Log.i("result", "9C:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(Byte2bit
									.getBooleanArray(trade.getType())));
				}
				// 不可预知数
				else if ("9F37".equals(flag)) {
					// Needs trade.getMagic to hold at least len bytes; getTrade sized it from the
					// PDOL's 9F37 length.
					System.arraycopy(trade.getMagic(), 0, datas, index, len);
					index += len;
					Log.i("result", "9F37:length=" + len + ",data:"
							+ Utils.byteArrayToHexString(trade.getMagic()));
				}
				// 其他标签填零
				else {
					index += len;
				}
			}
		}
		// 若处于非PPSE环境
		else {
			for (int m = 0; m < flags.size(); m++) {
				// 得到某个tag
				String flag = flags.get(m);
				// 得到某个tag对应的数据长度
				int len = lens.get(m);
				HPLog.i("result", "flag=" + flag + "len=" + len);
				// 终端电子现金支持指示器 9F7A
				if ("9F7A".equals(flag)) {

					// Besides the tags shared with the PPSE branch, the PSE branch fills 9F7A,
					// 9F21, 9F4E, 8A and DF60, and it sends the PSE qualifiers for 9F66.
					System.arraycopy(ecTerminalSupportIndicator, 0, datas,
							index, len);
					index += len;
				}
				// 终端交易属性 9F66
				else if ("9F66".equals(flag)) {

					System.arraycopy(ttqPse, 0, datas, index, len);
					index += len;
				}
				// 授权金额
				else if ("9F02".equals(flag)) {
					byte[] datum = Utils.hexStringToByteArray(Utils.int2str(
							(int) trade.getAmount().doubleValue(), len << 1,
							true, '0'));

					System.arraycopy(datum, 0, datas, index, len);
					index += len;

				}
				// 其他金额
				else if ("9F03".equals(flag)) {
					byte[] datum = new byte[len];
					System.arraycopy(datum, 0, datas, index, len);
					index += len;

				}
				// 终端国家代码
				else if ("9F1A".equals(flag)) {
					System.arraycopy(country, 0, datas, index, len);
					index += len;

				}
				// 终端验证结果TVR(Terminal Verification Results)
				else if ("95".equals(flag)) {
					System.arraycopy(terminalVerificationResults, 0, datas,
							index, len);
					index += len;

				}
				// 交易货币代码
				else if ("5F2A".equals(flag)) {

					System.arraycopy(currency, 0, datas, index, len);
					index += len;

				}
				// 交易日期 YYMMDD
				else if ("9A".equals(flag)) {
					byte[] date = Utils.hexStringToByteArray(trade.getDate());
					System.arraycopy(date, 0, datas, index, len);
					index += len;

				}
				// 交易类型
				else if ("9C".equals(flag)) {
					datas[index] = trade.getType();
					index += 1;
				}
				// 不可预知数
				else if ("9F37".equals(flag)) {
					System.arraycopy(trade.getMagic(), 0, datas, index, len);
					index += len;
				}
				// 交易时间 HHmmss
				else if ("9F21".equals(flag)) {

					// The time string is packed two digits per byte.
					byte[] date = Utils.hexStringToByteArray(trade.getTime());
					System.arraycopy(date, 0, datas, index, len);
					index += len;

				}
				else if ("9F4E".equals(flag)) {

					byte[] datum = new byte[len];
					System.arraycopy(datum, 0, datas, index, len);
					index += len;
				}
				// 授权响应码
				else if ("8A".equals(flag)) {
					// Filled only when a map is given; both callers in this class pass null.
					if (aipMap != null) {
						System.arraycopy(aipMap.get("8A").getValues(), 0, datas,
								index, len);
						index += len;
					}
				}
				else if ("DF60".equals(flag)) {
					System.arraycopy(vlpIndicator, 0, datas, index, len);
					index += len;
				}
				// 其他标签填零
				else {
					index += len;
				}

			}
		}

		// 调试输出
		HPLog.i("result", "data:" + Utils.byteArrayToHexString(datas));
		for (int i = 0; i < datas.length; i++) {
			HPLog.i("result", "datas[" + i + "]=" + datas[i]);
		}
		HPLog.i("result", "pdol长度：" + datas.length);
		return datas;
	}

	// 读取应用基本文件中的记录
	private void _readAEF(Transfer transfer, BankCard card, byte sfi,
			int startRecord, int endRecord) throws Exception {
		// Reads every record in the inclusive range and merges each into the card, so each listed
		// record is expected to exist.
		for (int recordNumber = startRecord; recordNumber <= endRecord; recordNumber++) {
			BelTLV tlv = recordReader.readRecord(transfer, sfi, recordNumber);
			HPLog.i("result", "卡属性值:" + tlv.toString());
			card.setCardInfo(tlv);
		}
	}

	/**
	 * The lowest priority value wins, and on a tie the earlier app in the list is kept. For
	 * example, priorities 2, 1, 1 select the second app.
	 */
	private App _getMaxPriorityApp(List<App> apps) {
		int index = Integer.MAX_VALUE;
		App maxPriorityApp = null;
		for (App app : apps) {
			if (app.getPriority() < index) {
				maxPriorityApp = app;
				index = app.getPriority();
			}
		}
		return maxPriorityApp;
	}

	/**
	 * Reads 4F as a hex AID, 50 as a label decoded with the platform default charset, and the
	 * first byte of 87 as the priority. Other tags are ignored.
	 */
	private App _parseAppEntry(BelTLV tlv) {
		App item = new App();
		List<BelTLV> list = (List<BelTLV>) tlv.getValues();
		for (BelTLV entry : list) {
			String flag = entry.getFlag();
			Log.i("result", "_parseAppEntry----flag:" + flag);
			if ("4F".equals(flag)) {// AID
				item.setAid(Utils.byteArrayToHexString((byte[]) entry.getValues()));
			} else if ("50".equals(flag)) {// 应用标签
				item.setLabel(new String((byte[]) entry.getValues()));
			} else if ("87".equals(flag)) {// 应用优先级指示器
				item.setPriority(((byte[]) entry.getValues())[0]);
			}
		}
		return item;
	}

	/**
	 * Matches by prefix, so a card AID "A000000333010103" is accepted because it starts with
	 * "A0000003330101".
	 */
	private boolean _isSupportByTerminal(String aid) {
		for (int i = 0; i < this.supportAIDs.length; i++) {
			if (aid.startsWith(this.supportAIDs[i]))
				return true;
		}
		return false;
	}

	/**
	 * Clears the TSI byte and all five TVR bytes, replacing the TVR's initial value. Later steps
	 * OR bits into both, and the TVR array is what tag 95 carries in DOL data and in getBankInfos.
	 */
	private void _resetTSITVR() {// 清零终端验证结果和交易状态信息
		this.transactionStatusInformation = 0x00;
		for (int i = 0; i < 5; i++) {
			this.terminalVerificationResults[i] = 0x00;
		}
	}

	/**
	 * Holds what the PSE select response gives: the DF name from tag 84, and as the SFI for
	 * directory reads the first byte of an 88 or 87 entry inside A5, whichever comes last.
	 */
	private class DDF {
		private String name;

		private byte SFI;

		public DDF(BelTLV tlvs) {
			_parseDDF(tlvs);
		}

		private void _parseDDF(BelTLV tlvs) {

			List<BelTLV> vals = (List<BelTLV>) tlvs.getValues();
			String flag = "";
			for (BelTLV val : vals) {
				flag = val.getFlag();
				if ("A5".equals(flag)) {
					List<BelTLV> a5data = (List<BelTLV>) val.getValues();

					for (BelTLV data : a5data) {
						flag = data.getFlag();
						Log.i("result", "A5--flag:" + flag);

						if ("88".equals(flag)) {
							byte[] sfibyte = (byte[]) data.getValues();

							this.SFI = sfibyte[0];
						}

						if ("87".equals(flag)) {
							byte[] sfibyte = (byte[]) data.getValues();

							this.SFI = sfibyte[0];
						}

					}

				} else if ("84".equals(flag)) {
					this.name = new String((byte[]) val.getValues());
				}
			}

		}

		public byte getSFI() {
			return this.SFI;
		}

	}

	/**
	 * Builds SELECT commands from the four-byte header 00 A4 04 00, a length byte, the name or AID
	 * bytes and a trailing Le of zero.
	 */
	private class Select {
		private byte[] header = Utils.hexStringToByteArray("00A40400");

		/**
		 * Selects the current environment's directory by name. A 14-byte name such as
		 * "1PAY.SYS.DDF01" makes a 20-byte command with Lc 14. Only 9000 returns; 6A81, 6A82, 6A83
		 * and any other status throw with separate messages.
		 */
		public Response selectDDF1(Transfer transfer) throws Exception {

			byte[] DDF_bytes = CURREN_PAY_ENVRIMENT.getBytes();
			byte DDF_len = (byte) DDF_bytes.length;

			byte[] cmd = new byte[(5 + DDF_len + 1)];
			System.arraycopy(this.header, 0, cmd, 0, 4);
			cmd[4] = DDF_len;
			System.arraycopy(DDF_bytes, 0, cmd, 5, DDF_len);
			cmd[cmd.length - 1] = 0;
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				throw new Exception("TAG + .Select.selectDDF: transfer error", e);
			}
			if ("9000".equals(res.getStatus())) {
				return res;
			}
			// 卡被锁定或命令不支持
			else if ("6A81".equals(res.getStatus())) {
				throw new Exception("卡被锁定或者选择（SELECT）命令不支持 4-card locked or command not support");
			}
			// 文件没有找到
			else if ("6A82".equals(res.getStatus())) {
				throw new Exception("文件没有找到PSE/PPSE  no PSE in IC card");
			}
			// PSE被锁定
			else if ("6A83".equals(res.getStatus())) {
				throw new Exception("PSE被锁定 5-PSE locked");
			} else {
				throw new Exception("其他错误 unknown error:" + res.getStatus());
			}

		}

		/**
		 * Sends a fixed list of SELECT commands in order and judges only the last response,
		 * returning it on 9000 and null otherwise. The earlier responses are discarded.
		 */
		public Response selectAIDs1(Transfer transfer) {

			byte[] DDF_bytes = "1PAY.SYS.DDF01".getBytes();
			byte DDF_len = (byte) DDF_bytes.length;

			byte[] cmd = new byte[(5 + DDF_len + 1)];
			System.arraycopy(this.header, 0, cmd, 0, 4);
			cmd[4] = DDF_len;
			System.arraycopy(DDF_bytes, 0, cmd, 5, DDF_len);
			cmd[cmd.length - 1] = 0;
			Response res = null;
			try {
				// 依次发送选择命令，以最后一条的响应为准
				String[] cmds = {
						"00A4040005A00000033300",
						"00A4040007A000000003101000",
						"00A4040007A000000003201000",
						"00A4040007A000000004101000",
						"00A4040007A000000065101000",
						"00A4040008A00000033301010600",
						"00A4040008A00000033301010100",
						"00A4040008A00000033301010200",
						"00A4040008A00000033301010100",
						"00A404000E315041592E5359532E444446303100",
						"00A404000E325041592E5359532E444446303100",
						"00A404000E"
								+ Utils.byteArrayToHexString("A000000333010109"
										.getBytes()) + "00",
						"00A4040007A0000000031010",
						"00A404000E325041592E5359532E444446303100",
				};
				// An IOException on any command stops the loop and returns null.
				for (String _cmd : cmds) {
					byte[] command = Utils.hexStringToByteArray(_cmd);
					res = transfer.transceive(command);
				}
			} catch (IOException e) {

				Log.i("result", ".Select.selectDDF: transfer error:"
						+ e.toString());
				return null;
			}

			if ("9000".equals(res.getStatus())) {
				return res;
			}
			else {

				// 卡被锁定或命令不支持
				if ("6A81".equals(res.getStatus())) {
					Log.i("result",
							"卡被锁定或者选择（SELECT）命令不支持 4-card locked or command not support:"
									+ res.getStatus());
				}
				// 文件没有找到
				else if ("6A82".equals(res.getStatus())) {
					Log.i("result",
							"文件没有找到PSE/PPSE  no PSE in IC card:"
									+ res.getStatus());
				}
				// PSE被锁定
				else if ("6A83".equals(res.getStatus())) {
					Log.i("result", "PSE被锁定 5-PSE locked:" + res.getStatus());
				} else {
					Log.i("result", "其他错误 unknown error:" + res.getStatus());

				}
				return null;
			}

		}

		/**
		 * Selects the chosen AID by name. On 9000 the FCI is passed to app.select and the same App
		 * object is returned; getTrade and _2InitApp take the PDOL from it.
		 */
		public App selectADF(Transfer transfer, App app) throws Exception {
			byte[] aidBytes = Utils.hexStringToByteArray(app.getAid());
			byte aidLen = (byte) aidBytes.length;

			byte[] cmd = new byte[5 + aidLen + 1];
			System.arraycopy(this.header, 0, cmd, 0, 4);
			cmd[4] = aidLen;
			System.arraycopy(aidBytes, 0, cmd, 5, aidLen);
			cmd[cmd.length - 1] = 0;
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				HPLog.e("selectADF", e.getMessage());
				throw new Exception("transfer error", e);
			}
			if ("9000".equals(res.getStatus())) {
				BelTLV tlvs = res.getData();
				app.select(tlvs);
				return app;
			}
			// 应用被锁定
			if ("6A81".equals(res.getStatus())) {
				throw new Exception("6-app locked");
			}
			// app没有找到
			if ("6283".equals(res.getStatus())) {
				throw new Exception("app not found");
			} else {
				throw new Exception("unknown error:" + res.getStatus());
			}

		}

	}

	private class Reader {

		/**
		 * Builds READ RECORD: CLA 00, INS 178 (0xB2), P1 the record number, and P2 the SFI shifted
		 * left three bits OR 4, which marks P1 as a record number. For example, SFI 1 and record 2
		 * give 00 B2 02 0C 00. 6A83 and 6A82 return null to end a scan, and other non-9000
		 * statuses throw.
		 */
		public BelTLV readRecord(Transfer transfer, byte sfi, int recordNumber)
				throws Exception {
			byte[] cmd = { (byte) 0, (byte) 178, (byte) recordNumber,
					(byte) (sfi << 3 | 4), (byte) 0 };
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				HPLog.e("readRecord", e.getMessage());
				throw new Exception("transfer error", e);
			}
			if ("9000".equals(res.getStatus())) {
				return res.getData();
			}
			// 记录不存在
			if ("6A83".equals(res.getStatus())) {
				return null;
			}
			// 文件没有找到
			if ("6A82".equals(res.getStatus())) {
				return null;
			} else {
				throw new Exception("readRecord unknown error:" + res.getStatus());
			}
		}
	}

	private class GPO {
		private byte[] header = Utils.hexStringToByteArray("80A80000");

		/**
		 * Wraps the PDOL data in tag 0x83 (the -125 byte) plus a length byte, and Lc counts those
		 * two bytes plus the data. For example, 12 data bytes give Lc 14 and a 20-byte command
		 * ending in Le 0. The response is returned whatever its status.
		 */
		public Response getCardInfo(Transfer transfer, byte[] datas)
				throws Exception {
			byte[] cmd = new byte[datas.length + 7 + 1];

			System.arraycopy(this.header, 0, cmd, 0, 4);
			cmd[4] = (byte) (datas.length + 2);
			cmd[5] = -125;
			cmd[6] = (byte) datas.length;
			System.arraycopy(datas, 0, cmd, 7, datas.length);

			Log.i("result", "读取卡信息GPO:" + String.valueOf(cmd.length));

			Response res = null;

			try {
				res = transfer.transceive(cmd);
				HPLog.d("cmd = " + IsoTransfer.cmdIndex, Utils.byteArrayToHexString(cmd));
			} catch (Exception e) {

				Log.i("result", e.toString());
				throw new Exception("GPO.getCardInfo: transfer error", e);
			}
			if ("9000".equals(res.getStatus())) {
			}

			return res;
		}

		/**
		 * Uses the same GPO framing, appending Le only in PSE. On 9000 it returns a TradeOption:
		 * in PSE it carries the AIP and AFL split from the response, and in PPSE it is returned
		 * empty after logging. 6985 and any other status throw.
		 */
		public TradeOption getOption(Transfer transfer, byte[] dols)
				throws Exception {
			Log.i("result", "getopration:datas.length=" + dols.length);

			byte[] cmd;

			// PSE 环境下命令末尾追加 Le
			if (CURREN_PAY_ENVRIMENT == PSE_ENVRIMENT)
				cmd = new byte[dols.length + 7 + 1];
			else
				cmd = new byte[dols.length + 7];

			System.arraycopy(this.header, 0, cmd, 0, 4);
			cmd[4] = (byte) ((2 + dols.length));
			cmd[5] = -125;
			cmd[6] = (byte) (dols.length);
			System.arraycopy(dols, 0, cmd, 7, dols.length);

			if (CURREN_PAY_ENVRIMENT == PSE_ENVRIMENT)
				cmd[(cmd.length - 1)] = 0;

			Log.i("result", "读取卡信息GPO:" + String.valueOf(cmd.length));

			Response res;
			try {

				res = transfer.transceive(cmd);
				HPLog.d("cmd = " + IsoTransfer.cmdIndex, Utils.byteArrayToHexString(cmd));

			} catch (IOException e) {
				throw new Exception("GPO.getOption: transfer error", e);
			}

			if ("9000".equals(res.getStatus())) {
				Log.i("result", "TradeOption---");
				TradeOption option = new TradeOption();

				Log.i("result", res.getData().getValues().getClass().toString());

				Log.i("result",
						Arrays.toString(Byte2bit.getBooleanArray((byte) 0x77)));
				Log.i("result",
						Arrays.toString(Byte2bit.getBooleanArray((byte) 0x75)));

				if (CURREN_PAY_ENVRIMENT == PPSE_ENVRIMENT) {
					List<BelTLV> datas = (List<BelTLV>) res.getData().getValues();
					for (BelTLV tlv : datas) {
						Log.i("result", tlv.getClass().toString()+"--"+tlv);
					}
				} else {

					// 前两字节为 AIP，其余为 AFL
					byte[] d = (byte[]) res.getData().getValues();
					Log.i("result", "d:" + Utils.byteArrayToHexString(d));
					// In this response value the first two bytes are the AIP and the rest is the
					// AFL. For example, six bytes d0 to d5 give AIP d0 d1 and a four-byte AFL,
					// which is one entry.
					byte[] AIP = new byte[] { d[0], d[1] };
					int index = 2;
					for (byte i : AIP) {
						Log.i("result",
								Arrays.toString(Byte2bit.getBooleanArray(i)));
					}
					option.setAIP(AIP);
					byte[] AFL = new byte[d.length - index];
					System.arraycopy(d, index, AFL, 0, AFL.length);
					option.setAFL(AFL);
				}
				return option;
			}
			if ("6985".equals(res.getStatus())) {
				throw new Exception("GPO.getOption: trade not support");
			}
			throw new Exception("GPO.getOption: getOption unknown error:"
					+ res.getStatus());
		}

	}

	private class GetData {

		/**
		 * Reads record recordIndex of the file whose P2 is 5C, which is SFI 11 (11<<3|4 = 0x5C).
		 * Any non-9000 status returns null, so getReadRecord skips that index.
		 */
		public Record getTradeReadRecord(Transfer transfer, String recordIndex)
				throws Exception {
			byte[] cmd = Utils.hexStringToByteArray("00B2" + recordIndex
					+ "5C00");
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				HPLog.e("getTradeReadRecord", e.getMessage());
				throw new Exception(e.getMessage(), e);
			}
			if ("9000".equals(res.getStatus())) {
				return res.getRecord();
			} else {
				return null;
			}
		}

		/**
		 * Issues GET DATA for a two-byte tag given as four hex digits; for example, "9F36" gives
		 * 80 CA 9F 36 00. On 9000 it returns the raw value bytes. 6A88 throws instead of returning
		 * null.
		 */
		public byte[] getData(Transfer transfer, String flag) throws Exception {
			byte[] cmd = Utils.hexStringToByteArray("80CA" + flag + "00");
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				HPLog.e("getData", e.getMessage());
				throw new Exception(e.getMessage(), e);
			}
			if ("9000".equals(res.getStatus())) {
				BelTLV tlvs = res.getData();
				return (byte[]) tlvs.getValues();
			} else if ("6A88".equals(res.getStatus())) {
				HPLog.e("错误信息getData：", "no data found");
				throw new Exception("GetData.getData: no data found");
			} else {
				throw new Exception(
						"GetData.getData: getData unknown error:"
								+ res.getStatus());
			}
		}

	}

	private class ExteneralAuthorize {
		private String header = "00820000";

		/**
		 * Sends EXTERNAL AUTHENTICATE with AC as the data. It returns true only for 9000, and
		 * false for any other status or a transceive IOException.
		 */
		public boolean authorize(Transfer transceiver, byte[] AC) {
			byte[] cmdHeader = Utils.hexStringToByteArray(this.header);
			byte[] cmd = new byte[5 + AC.length];
			System.arraycopy(cmdHeader, 0, cmd, 0, 4);
			cmd[4] = (byte) AC.length;
			System.arraycopy(AC, 0, cmd, 5, AC.length);

			Response res;
			try {
				res = transceiver.transceive(cmd);
			} catch (IOException e) {
				return false;
			}
			if ("9000".equals(res.getStatus())) {
				return true;
			} else if ("6300".equals(res.getStatus())) {
				return false;
			} else if ("6985".equals(res.getStatus())) {
			}
			return false;
		}
	}

	private class GenerateAC {
		/**
		 * Builds GENERATE AC: CLA 0x80 (-128), INS 0xAE (-82), P1 0x00 for AAC, 0x40 for TC or
		 * 0x80 for ARQC, P2 0, then Lc, the data and Le 0. The command is therefore six bytes
		 * longer than datas. An unrecognised type leaves P1 at 0.
		 */
		public AC getAC(Transfer transfer, String acType, byte[] datas)
				throws Exception {

			HPLog.i("result", "datas.length=-" + datas.length);
			byte[] cmd = new byte[6 + datas.length];

			cmd[0] = -128;
			cmd[1] = -82;
			// 请求的密文类型
			if ("AAC".equals(acType))
				cmd[2] = 0;
			else if ("TC".equals(acType))
				cmd[2] = 64;
			else if ("ARQC".equals(acType)) {
				cmd[2] = -128;
			}

			cmd[3] = 0;
			cmd[4] = (byte) datas.length;
			System.arraycopy(datas, 0, cmd, 5, datas.length);

			cmd[(cmd.length - 1)] = 0;

			for (int i = 0; i < cmd.length; i++) {
				HPLog.i("result", "setAc-cmd[" + i + "]=" + cmd[i]);
			}
			HPLog.i("result", "setAc-cmd=" + Utils.byteArrayToHexString(cmd));
			Response res;
			try {
				res = transfer.transceive(cmd);
			} catch (IOException e) {
				HPLog.e("getAC", e.getMessage());
				throw new Exception("getAC transfer error", e);
			}
			if ("9000".equals(res.getStatus())) {
				AC ac = new AC();
				BelTLV tlv = res.getData();

				HPLog.i("result", "setAc-tlv=" + tlv.toString());
				HPLog.i("result",
						"setAc-getValues=" + tlv.getValues().toString());
				// CID(1) + ATC(2) + 应用密文(8) + 发卡行应用数据
				byte[] data = (byte[]) tlv.getValues();

				// The response value is read as CID at byte 0, big-endian ATC at bytes 1 and 2,
				// cryptogram at bytes 3 to 10, and issuer data from byte 11 on, so it needs at
				// least 11 bytes. For example, a 32-byte value gives 21 bytes of issuer data.
				ac.setCID(data[0]);

				ac.setAtc(((data[1] & 0xFF) << 8) | (data[2] & 0xFF));

				byte[] cryptogram = new byte[8];

				for (int i = 0; i < data.length; i++) {
					HPLog.i("result", "setAc-response[" + i + "]=" + data[i]);
				}

				System.arraycopy(data, 3, cryptogram, 0, 8);

				for (int i = 0; i < cryptogram.length; i++) {
					HPLog.i("result", "setAc-ac[" + i + "]=" + cryptogram[i]);
				}
				ac.setAc(cryptogram);
				if (data.length > 11) {
					byte[] bankDatas = new byte[data.length - 11];
					System.arraycopy(data, 11, bankDatas, 0, data.length - 11);
					ac.setBankDatas(bankDatas);
				}
				return ac;
			}
			HPLog.i("result", "getAC" + res.getStatus());
			throw new Exception("getAC unknown error:" + res.getStatus());
		}
	}

	/**
	 * Expects the map to hold 5A, 57, 5F24 and 5F34, which both callers supply. Account and track
	 * 2 are cut at their first F, which strips the odd-length pad the callers add. The expiry
	 * keeps its first four hex digits.
	 */
	private Hashtable<String, String> getBankInfos(Map<String, BelTLV> map, String pwd) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date());
		String accountNumber = Utils.byteArrayToHexString((byte[]) map.get("5A").getValues());
		accountNumber = (accountNumber.indexOf("F") > -1 ? accountNumber.substring(0, accountNumber.indexOf("F")) : accountNumber);
		String track2Data = Utils.byteArrayToHexString((byte[]) map.get("57").getValues());
		track2Data = (track2Data.indexOf("F") > -1 ? track2Data.substring(0, track2Data.indexOf("F")) : track2Data);
		String plainExpireDate = Utils.byteArrayToHexString((byte[]) map.get("5F24").getValues()).substring(0, 4);
		byte[] panSeq = (byte[]) map.get("5F34").getValues();
		String panSeqHex = "000";
		if (panSeq != null) {
			panSeqHex = Utils.byteArrayToHexString(panSeq);
		}
		// 卡序列号取三位，不足左补0
		String ICNumber = "000";
		// For example, sequence hex "01" becomes "00001", whose last three characters are "001".
		if (!(TextUtils.isEmpty(panSeqHex))) {
			String paddedPanSeq = "000" + panSeqHex;
			ICNumber = paddedPanSeq.substring(paddedPanSeq.length() - 3, paddedPanSeq.length());
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// dcdata is the TLV encoding of the listed tags concatenated in HashMap iteration order,
		// not in the order of these branches. Tags such as 5A, 57 and 9F21 are left out. An
		// IOException for one entry is swallowed and the loop goes on.
		for (Iterator<Map.Entry<String, BelTLV>> iterator = map.entrySet().iterator(); iterator.hasNext();)
			try {
				Map.Entry<String, BelTLV> entry = iterator.next();
				String flag = entry.getKey();
				BelTLV tlv = entry.getValue();

				if ("9F26".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F27".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F10".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F37".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F36".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("95".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9A".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9C".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F02".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("5F2A".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("82".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F1A".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F03".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F33".equals(flag)) {
					stream.write(tlv.toBytes());
				} else if ("9F63".equals(flag)) {
					stream.write(tlv.toBytes());
				}

			} catch (IOException e) {
			}

		String DCData = Utils.byteArrayToHexString(stream.toByteArray());
		// When the map has no 9F27, a 9F27 TLV with value 80 is appended at the end.
		if (!map.containsKey("9F27"))
			DCData = DCData+"9F27"+"01" + "80";// 密文信息数据 9F27
		Hashtable<String, String> bankInfos = new Hashtable<String, String>();
		bankInfos.put("orderTime", time);
		// An empty account, track 2, IC number or DCData makes this method throw, and the public
		// callers turn that into null.
		if (TextUtils.isEmpty(accountNumber)) {
			throw new Exception("NFCConnector: accountNumber1 null");
		}
		bankInfos.put("account", accountNumber);
		bankInfos.put("PlainAccountKey", accountNumber);
		if (TextUtils.isEmpty(track2Data)) {
			throw new Exception("NFCConnector: track2Data null");
		}
		HPLog.i("result", "track2Data length = " + track2Data.length());
		bankInfos.put("track2", track2Data);
		if (!(TextUtils.isEmpty(plainExpireDate))) {
			HPLog.i("result", "expireDate = " + plainExpireDate);
			bankInfos.put("plainExpireDate", plainExpireDate);
		}
		String serviceCode = null;
		if (!(TextUtils.isEmpty(serviceCode))) {
			HPLog.i("result", "serviceInfo:" + serviceCode);
			bankInfos.put("serviceInfo", serviceCode);
		}
		if (TextUtils.isEmpty(ICNumber)) {
			throw new Exception("NFCConnector: ICNumber null");
		}
		HPLog.i("result", "ICNumber = " + ICNumber);
		bankInfos.put("icnumber", ICNumber);
		if (TextUtils.isEmpty(DCData)) {
			throw new Exception("NFCConnector: DCData null");
		}
		HPLog.i("result", "DCData = " + DCData);
		bankInfos.put("dcdata", DCData);
		HPLog.i("result", "报文：" + bankInfos.keySet().toString());
		// Hashtable rejects a null value, so a null pwd throws NullPointerException, which the
		// public callers catch and return as null.
		bankInfos.put("pin", pwd);
		return bankInfos;
	}

	/**
	 * Rebuilds the transaction TLVs from the card and trade kept by ReadCard, the current TVR and
	 * fixed terminal values, then delegates to the map version. An exception there yields null.
	 * card and trade must be set, since these first lines run outside that try.
	 */
	public Hashtable<String, String> getBankInfos(String pwd) {
		Map<String, BelTLV> map = new HashMap<>();
		String time = this.trade.getTime();
		BelTLV extracted = new BelTLV("9F21", false, Utils.hexStringToByteArray(time));
		map.put("9F21", extracted);

		// 奇数长度时补 F
		String pan = this.card.getPan();
		// Odd-length digit strings get an F pad so hexStringToByteArray sees whole bytes. For
		// example, a 19-digit PAN becomes 20 characters, or 10 bytes, and the map version cuts the
		// F off again.
		if (pan.length() % 2 == 1) {
			pan = pan + "F";
		}
		map.put("5A", new BelTLV("5A", false, Utils.hexStringToByteArray(pan)));
		String track2Data = this.card.getTrack2();
		if (track2Data.length() % 2 == 1) {
			track2Data = track2Data + "F";
		}
		map.put("57", new BelTLV("57", false, Utils.hexStringToByteArray(track2Data)));
		map.put("5F24",new BelTLV("5F24", false, Utils.hexStringToByteArray(this.card.getExpireDate())));

		map.put("5F34", new BelTLV("5F34", false, Utils.hexStringToByteArray(this.card.getPanSeq())));
		BelTLV tlv_9F26 = new BelTLV("9F26", false, this.card.getAC());

		HPLog.i("result", "--9F26-应用密文:" + Utils.byteArrayToHexString(this.card.getAC()));
		HPLog.i("result", "--9F26-应用密文:" + this.card.getAC());
		map.put("9F26",tlv_9F26);
		if (this.card.getBankDatas() != null) {
			HPLog.i("result", "9F10长度：" + this.card.getBankDatas().length);
			BelTLV tlv9F10 = new BelTLV("9F10", false, this.card.getBankDatas());
			HPLog.i("result", "--9F10-发卡行应用数据::" + Utils.byteArrayToHexString(this.card.getBankDatas()));
			HPLog.i("result", "--9F10-发卡行应用数据:" + this.card.getBankDatas());
			map.put("9F10", tlv9F10);
		}

		byte[] Magic = this.trade.getMagic();
		BelTLV tlv9F37 = new BelTLV("9F37", false, Magic);
		HPLog.i("result", "--9F37-模数:" + Utils.byteArrayToHexString(this.trade.getMagic()));
		HPLog.i("result", "--9F37-模数:" + this.trade.getMagic());
		map.put("9F37", tlv9F37);
		// The card's ATC is split big-endian into two bytes; for example, 261 gives 01 05.
		BelTLV tlv9F36 = new BelTLV("9F36", false, new byte[] {(byte) ((this.card.getTranferATC() & 0xFF00) >>> 8),
				(byte) (this.card.getTranferATC() & 0xFF) });

		HPLog.i("result", "--9F36-ATC:" + this.card.getTranferATC());
		map.put("9F36", tlv9F36);
		BelTLV tlv95 = new BelTLV("95", false, this.terminalVerificationResults);
		HPLog.i("result", "--95-TVR:" + this.terminalVerificationResults);
		HPLog.i("result", "--95-TVR:" + Utils.byteArrayToHexString(this.terminalVerificationResults));
		map.put("95", tlv95);

		map.put("9A", new BelTLV("9A", false, Utils.hexStringToByteArray(this.trade.getDate())));
		HPLog.i("result", "--9A-交易日期:" + this.trade.getDate());
		HPLog.i("交易时间：", this.trade.getDate() + this.trade.getTime());
		map.put("9C", new BelTLV("9C", false, new byte[] { this.trade.getType() }));
		HPLog.i("result", "--9C-交易类型:" + this.trade.getType());
		// The amount is truncated to int and written as 12 characters, which gives the six bytes
		// of 9F02.
		int amount = (int) (this.trade.getAmount().doubleValue());
		Log.i("result", "授权金额:" + amount);

		map.put("9F02", new BelTLV("9F02", false, Utils.hexStringToByteArray(Utils.int2str(amount, 12, true, '0'))));
		HPLog.i("result", "--9F02-交易金额:" + amount);
		map.put("5F2A", new BelTLV("5F2A", false, Utils.hexStringToByteArray("0156")));

		HPLog.i("result", "--5F2A-币种:0156");
		// 82 is built from the option's AIP value as one byte followed by a zero byte.
		BelTLV tlv82 = new BelTLV("82", false, new byte[] { (byte) this.card.getOption().getAIP(), 0 });
		HPLog.i("result", "--82-AIP:" + tlv82 + "---byte" + this.card.getOption().getAIP());
		map.put("82", tlv82);
		map.put("9F1A", new BelTLV("9F1A", false, Utils.hexStringToByteArray("0156")));
		map.put("9F03", new BelTLV("9F03", false, Utils.hexStringToByteArray("000000000000")));
		map.put("9F33", new BelTLV("9F33", false, this.terminalCapability));
		HPLog.i("result", "--9F33-终端属性:" + Utils.byteArrayToHexString(this.terminalCapability));
		HPLog.i("result", "--9F33-终端属性:" + this.terminalCapability);
		if (this.card.getCardIDInfos() != null) {
			map.put("9F63", new BelTLV("9F63", false, this.card.getCardIDInfos()));
		}

		Log.i("result", "报文-1" + map.keySet().toString());
		try {
			return getBankInfos(map, pwd);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the same table from caller-supplied account, track, dates and amount rather than the
	 * card record. The cryptogram, ATC and issuer data come from Ac of the last GENERATE AC. TVR,
	 * transaction type 8, AIP, terminal capability and the PIN field are fixed. card must still be
	 * set because 5F34 is read from it.
	 */
	public Hashtable<String, String> getBankInfos2(String curDate,
			String PlainAccountKey, String TrackData, String PlainExpireDate,
			String currTime, int amout, int transcut) {
		Map<String, BelTLV> map = new HashMap<>();
		map.put("9F21", new BelTLV("9F21", false,
				Utils.hexStringToByteArray(currTime)));

		String accountNumber = PlainAccountKey;
		if (accountNumber.length() % 2 == 1) {
			accountNumber = accountNumber + "F";
		}
		map.put("5A", new BelTLV("5A", false,
				Utils.hexStringToByteArray(accountNumber)));
		String track2Data = TrackData;
		if (track2Data.length() % 2 == 1) {
			track2Data = track2Data + "F";
		}
		map.put("57", new BelTLV("57", false,
				Utils.hexStringToByteArray(track2Data)));
		String expireDate = PlainExpireDate;
		map.put("5F24", new BelTLV("5F24", false,
				Utils.hexStringToByteArray(expireDate)));
		map.put("5F34", new BelTLV("5F34", false,
				Utils.hexStringToByteArray(this.card.getPanSeq())));
		BelTLV tlv_9F26 = new BelTLV("9F26", false, this.Ac.getAc());
		map.put("9F26", tlv_9F26);
		BelTLV tlv_9F27 = new BelTLV("9F27", false, new byte[] { -128 });
		map.put("9F27", tlv_9F27);

		if (Ac.getBankDatas() != null) {
			BelTLV tlv9F10 = new BelTLV("9F10", false, Ac.getBankDatas());
			map.put("9F10", tlv9F10);
		}
		// Draws a fresh four-byte number, not the one sent to the card in the PDOL or CDOL1.
		byte[] Magic = _generateMagic(4);
		BelTLV tlv9F37 = new BelTLV("9F37", false, Magic);
		map.put("9F37", tlv9F37);

		// Takes the ATC from the AC response and splits it big-endian into two bytes.
		BelTLV tlv9F36 = new BelTLV("9F36", false, new byte[] {
				(byte) ((Ac.getAtc() & 0xFF00) >>> 8),
				(byte) (Ac.getAtc() & 0xFF) });
		HPLog.i("result", "--9F36-ATC:" + Ac.getAtc());
		map.put("9F36", tlv9F36);
		BelTLV tlv95 = new BelTLV("95", false,
				Utils.hexStringToByteArray("0000046800"));
		map.put("95", tlv95);

		map.put("9A", new BelTLV("9A", false,
				Utils.hexStringToByteArray(curDate)));
		HPLog.i("交易时间：", curDate + currTime);
		map.put("9C", new BelTLV("9C", false, new byte[] { 8 }));

		map.put("9F02", new BelTLV("9F02", false, Utils.hexStringToByteArray(Utils.int2str(
				amout, 12, true, '0'))));
		map.put("5F2A", new BelTLV("5F2A", false, Utils.hexStringToByteArray("0156")));
		map.put("82", new BelTLV("82", false, new byte[] { 124, 0 }));
		map.put("9F1A", new BelTLV("9F1A", false, Utils.hexStringToByteArray("0156")));
		map.put("9F03", new BelTLV("9F03", false, Utils.hexStringToByteArray("000000000000")));
		map.put("9F33", new BelTLV("9F33", false, Utils.hexStringToByteArray("204040")));

		try {
			return getBankInfos(map, "000000");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
