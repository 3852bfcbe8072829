/*
 * Builds the JSON request objects the app sends to its server. Three envelope builders (webJson,
 * webJsonString, webJsonObject) wrap a command number, a body object and a signature in the same
 * device and version fields, and shorter overloads fill TokenID and Sign with empty strings. The
 * other methods each build one body. Most of them add the current user name as USERMP, read from
 * AccountManager at call time, so the account must be set before they run. Every builder catches
 * JSONException, logs it and returns whatever it had built so far, so callers never see the
 * exception.
 */
package com.elrinex.mpos;

import android.os.Build;
import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static builders and no fields. Each call reads BaseApp and AccountManager afresh, so
 * nothing here goes stale between requests.
 */
public class WebJsonHelper {

	/**
	 * 组建基本通信
	 * 
	 * @param CommandID
	 * @param Body
	 * @return
	 */
    public static JSONObject webJson(int CommandID, JSONObject Body, String sign){
    	// Envelope with TokenID always sent as an empty string. Callers that need a token use
    	// webJsonString or webJsonObject instead.
    	JSONObject json = new JSONObject();
    	try {
			json.put("CommandID", CommandID);
			// SeqID, NodeType and NodeID are the same constants on every envelope built in this
			// class.
			json.put("SeqID", "1");
			json.put("NodeType", "0");
			json.put("NodeID", "android");
			json.put("DeviceUUID", BaseApp.getUUID());
			json.put("BuildVersion", BaseApp.getVersionCode());
			// Version joins the name and the code with a dot, so name "2.1" and code 15 give
			// "2.1.15". BuildVersion carries the code alone.
			json.put("Version", BaseApp.getVersionName()+"."+BaseApp.getVersionCode());
			// SysNum is the device's Android release string, not the API level.
			json.put("SysNum", Build.VERSION.RELEASE);
			json.put("TokenID", "");
			json.put("Body", Body);
			// With org.json, putting a null value removes the key, so a null Sign or Body leaves
			// that key out entirely rather than sending null.
			json.put("Sign", sign);
		} catch (JSONException e) {
			// Keys put before the failure stay in the object, and the partial object is still
			// returned.
			AppLogger.e(e.toString());
		}
    	return json;
    }    
    
    /**
	 * 组建基本通信
	 * 
	 * @param CommandID
	 * @param Body
	 * @return
	 */
    public static StringEntity webJsonString(int CommandID, String TokenID, JSONObject Body, String sign){
    	// Builds the same envelope as webJsonObject, then serialises it into an HTTP entity ready
    	// to post.
    	JSONObject json = new JSONObject();
    	try {
			json.put("CommandID", CommandID);
			json.put("SeqID", "1");
			json.put("NodeType", "0");
			json.put("NodeID", "android");
			json.put("DeviceUUID", BaseApp.getUUID());
			json.put("BuildVersion", BaseApp.getVersionCode());
			json.put("Version", BaseApp.getVersionName()+"."+BaseApp.getVersionCode());
			json.put("SysNum", Build.VERSION.RELEASE);
			json.put("TokenID", TokenID);
			json.put("Body", Body);
			json.put("Sign", sign);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	StringEntity se = null;
        try {
        	// 请求体可能含密码，只记录命令号
        	AppLogger.d("send -->"+CommandID);
			// The JSON text is encoded as UTF-8, so non-ASCII values in the body keep their
			// characters in the request.
			se = new StringEntity(json.toString(),"utf-8");
		} catch (UnsupportedCharsetException e) {
			// When the charset is rejected, se stays null and null is returned, so callers must
			// check the result before posting it.
			AppLogger.e(e.toString());
		}
		return se;
    }    
    
    /**
	 * 组建基本通信
	 * 
	 * @param CommandID
	 * @param Body
	 * @return
	 */
    public static JSONObject webJsonObject(int CommandID, String TokenID, JSONObject Body, String sign){
    	// Same fields and order as webJsonString, but it returns the JSONObject itself rather than
    	// an encoded entity.
    	JSONObject json = new JSONObject();
    	try {
			json.put("CommandID", CommandID);
			json.put("SeqID", "1");
			json.put("NodeType", "0");
			json.put("NodeID", "android");
			json.put("DeviceUUID", BaseApp.getUUID());
			json.put("BuildVersion", BaseApp.getVersionCode());
			json.put("Version", BaseApp.getVersionName()+"."+BaseApp.getVersionCode());
			json.put("SysNum", Build.VERSION.RELEASE);
			json.put("TokenID", TokenID);
			json.put("Body", Body);
			json.put("Sign", sign);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		return json;
    }    
    /**
     * Sign defaults to an empty string, so the key is still present.
     */
    public static JSONObject webJson(int CommandID, JSONObject Body){
    	return webJson(CommandID, Body, "");
    }
    
    /**
     * TokenID and Sign both default to empty strings rather than null, so neither key is dropped
     * from the envelope.
     */
    public static StringEntity webJsonString(int CommandID, JSONObject Body){
    	return webJsonString(CommandID, "", Body, "");
    }
    
    public static JSONObject webJsonObject(int CommandID, JSONObject Body){
    	return webJsonObject(CommandID, "", Body, "");
    }
    
    /**
     * Signed request without a token: TokenID becomes "".
     */
    public static StringEntity webJsonString(int CommandID, JSONObject Body, String sign){
    	return webJsonString(CommandID, "", Body, sign);
    }
    
    /**
     * Request with a token but no signature: Sign becomes "".
     */
    public static StringEntity webJsonString(int CommandID, String TokenID, JSONObject Body){
    	return webJsonString(CommandID, TokenID, Body, "");
    }
    
	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject loginJson(String USERMP, String USERPWD){
    	// Unlike most bodies here, both USERMP and USERPWD come from the arguments, not from
    	// AccountManager.
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", USERMP);
			json.put("USERPWD", USERPWD);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject JpushBindJson(String USERMP, String REGID){
    	// Both values come from the caller. A null REGID would drop that key.
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", USERMP);
			json.put("REGID", REGID);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject PROVINCE_CITY(String AREACODE, String AREALEVEL){
    	JSONObject json = new JSONObject();
    	try {
			json.put("AREACODE", AREACODE);
			json.put("AREALEVEL", AREALEVEL);
			// The user name is read from AccountManager when this runs, not when the caller got
			// its area codes.
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }  
    
    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject QUERY_SUBBANK(String BANKCODE, String AREACODE, String STR_KEY){
    	// A null STR_KEY is replaced with "" so the STR_KEY key is always sent. Passing null to
    	// put would remove the key instead.
    	if(STR_KEY == null){
    		STR_KEY = "";
    	}
    	JSONObject json = new JSONObject();
    	try {
    		json.put("BANKCODE", BANKCODE);
			json.put("AREACODE", AREACODE);
			json.put("STR_KEY", STR_KEY);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    

	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject UserJsonNoPWD(){
    	JSONObject json = new JSONObject();
    	try {
			// Body carrying USERMP only, the same content MPOS_CONSUME, MPOS_QUERY, getCashTime
			// and getCardList build.
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject QUERY_USERINFO(String type){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("TYPE", type);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject UserJsonAndPWD(){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// Puts the stored password into the body, so this object must not be logged in full.
			json.put("USERPWD", AccountManager.getInstance().getUserPwd());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject SIGN_CSR(String csr_file, String data_identity){
    	JSONObject json = new JSONObject();
    	try {
    		// CSR_TYPE is fixed to "03" here. The four-argument SIGN_CSR takes it from the caller
    		// and also sends OBRENOR_CERT.
    		json.put("CSR_TYPE", "03");
			json.put("CSR_FILE", csr_file);
			json.put("DATA_IDENTITY", data_identity);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject BIND_MPOS(String POSSN){
    	JSONObject json = new JSONObject();
    	try {
			// POSSN is passed through unchanged; USERMP is added from the stored account.
			json.put("POSSN", POSSN);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject REQUEST_PK_TMK(String POSSN, String PK_CSR){
    	JSONObject json = new JSONObject();
    	try {
			json.put("POSSN", POSSN);
			// PK_CSR is sent exactly as the caller supplies it, with no encoding step here.
			json.put("PK_CSR", PK_CSR);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject UPDATE_ICPARAM(String POSSN, String ICPARAMTYPE){
    	JSONObject json = new JSONObject();
    	try {
			json.put("ICPARAMTYPE", ICPARAMTYPE);
			json.put("POSSN", POSSN);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject UPT_PARAM_NOTIFY(String POSSN , String SUCCTYPE){
    	JSONObject json = new JSONObject();
    	try {
    		// The SUCCTYPE argument is sent under the ICPARAMTYPE key, the same key UPDATE_ICPARAM
    		// uses for its type.
    		json.put("ICPARAMTYPE", SUCCTYPE);
			json.put("POSSN", POSSN);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject MPOS_SIGN(String POSSN , String LONGITUDE ,String LATITUDE){
    	JSONObject json = new JSONObject();
    	try {
			json.put("POSSN", POSSN);
			// Coordinates go out as the given strings. A null one drops its key, whereas
			// CREATE_ORDER and USER_CASH_OUT turn null into "".
			json.put("LONGITUDE", LONGITUDE);
			json.put("LATITUDE", LATITUDE);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject MPOS_CONSUME(){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject MPOS_QUERY(){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject USER_CASH_OUT(String ORDERTYPE, String PAYPWD ,String TXAMT ,String REMARK){
    	JSONObject json = new JSONObject();
    	try {
			json.put("ORDERTYPE", ORDERTYPE);
			// The payment password is placed in the body as given.
			json.put("PAYPWD", PAYPWD);
			json.put("TXAMT", TXAMT);
			json.put("REMARK", REMARK);
			json.put("REMARK", REMARK);
			json.put("USERMP", AccountManager.getInstance().getUserName());

			// Location comes from static fields on BaseApp at the moment of the call, so a fix
			// that arrives later is not in this body.
			String latitude = BaseApp.latitude;
			String lontitude = BaseApp.lontitude;
			// 位置定位没有成功时传空值
			if (!TextUtils.isEmpty(latitude)) {
				// TextUtils.isEmpty is true for both null and "", so either case becomes "" and
				// both location keys are always present.
				json.put("LATITUDE", latitude);
			} else {
				json.put("LATITUDE", "");
			}

			if (!TextUtils.isEmpty(lontitude)) {
				json.put("LONGITUDE", lontitude);
			} else {
				json.put("LONGITUDE", "");
			}

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

	/**
	 * 通信body内容
	 *
	 * @return
	 */
    public static JSONObject SIGN_CSR(String CSR_FILE ,String CSR_TYPE ,String DATA_IDENTITY,String OBRENOR_CERT){
    	JSONObject json = new JSONObject();
    	try {
    		json.put("USERMP", AccountManager.getInstance().getUserName());
    		json.put("CSR_TYPE", CSR_TYPE);
			// All four values come from the caller; only USERMP is read from AccountManager.
			json.put("DATA_IDENTITY", DATA_IDENTITY);
			json.put("OBRENOR_CERT", OBRENOR_CERT);
			json.put("CSR_FILE", CSR_FILE);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

	/**
	 * 通信body内容
	 *
	 * @return
	 */
    public static JSONObject UserJsonSign(String DATA_CERTNO){
    	JSONObject json = new JSONObject();
    	try {
    		// CERT_TYPE and DATA_TEXT are fixed literals; only DATA_CERTNO varies between calls.
    		json.put("CERT_TYPE", "03");
			json.put("DATA_TEXT", "123456");
			// DATA_LENGTH is the character count of the DATA_TEXT literal written as a string,
			// here "6", so it has to change whenever that literal does.
			json.put("DATA_LENGTH", ""+"123456".length());
			json.put("DATA_CERTNO", DATA_CERTNO);
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 获取个人收益
	 * 
	 * @return
	 */
    public static JSONObject getProfit(String cardNum, int page){
    	JSONObject json = new JSONObject();
    	try {
			// USERMP here is the cardNum argument, not the stored user name. getTradeDetail,
			// getIncomeStatement and getUserBalanceQuery do the same.
			json.put("USERMP", cardNum);
			json.put("PAGE", page);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 获取个人交易明细
	 * 
	 * @return
	 */
    public static JSONObject getTradeDetail(String cardNum, int page, String STARTTIME,String ENDTIME,int type){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", cardNum);
			// PAGE and TYPE are put as ints, so they serialise as JSON numbers, not strings.
			json.put("PAGE", page);
			json.put("TYPE", type);
			// ENDTIME is sent under the key LASTDATE, and no STARTTIME key is written by this
			// builder.
			json.put("LASTDATE", ENDTIME);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 获取个人收益
	 * 
	 * @return
	 */
    public static JSONObject getIncomeStatement(String cardNum, int page, String STARTTIME,String ENDTIME){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", cardNum);
			json.put("PAGE", page);
			// Both times are passed through as strings, with no parsing or formatting here.
			json.put("STARTTIME", STARTTIME);
			json.put("ENDTIME", ENDTIME);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
    /**
	 * 查询用户余额
	 * 
	 * @return
	 */
    public static JSONObject getUserBalanceQuery(String cardNum){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", cardNum);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }

    /**
	 * 创建订单
	 *
	 * @return
	 */
    public static JSONObject CREATE_ORDER(String status,String money ,String latitude,String lontitude){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// The amount is a string sent as-is, so formatting it is left to the caller.
			json.put("PAYMONEY", money);
			// The status argument is sent under the MICROMER key.
			json.put("MICROMER", status);
			// 位置定位没有成功时传空值
			if(!TextUtils.isEmpty(latitude)){
				// isEmpty also covers null, so a missing fix still yields LATITUDE and LONGITUDE
				// with empty values.
				json.put("LATITUDE", latitude);
			}else{
				json.put("LATITUDE", "");
			}
			
			if(!TextUtils.isEmpty(lontitude)){
				json.put("LONGITUDE", lontitude);
			}else{
				json.put("LONGITUDE", "");
			}
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
    /**
	 * 创建订单
	 *
	 * @return
	 */
    public static JSONObject CREATE_ORDER(String money){
    	// Short form: only USERMP and PAYMONEY, with no MICROMER or location keys.
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("PAYMONEY", money);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }


	/**
	 * 用户签购单记录请求
	 *
	 * @return
	 */
	public static JSONObject SIGN_RECORD(int page){
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
			// The page value is sent as given; this method sets no starting index.
			json.put("PAGE", page);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		return json;
	}

	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject getTradeFee(String AMOUNT, String TYPE){
    	JSONObject json = new JSONObject();
    	try {
			// The same three keys as getStatues: AMOUNT goes under TXAMT and TYPE under ORDERTYPE.
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("TXAMT", AMOUNT);
			json.put("ORDERTYPE", TYPE);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
	/**
	 * 通信body内容
	 * 
	 * @return
	 */
    public static JSONObject getStatues( String AMOUNT, String TYPE){
    	JSONObject json = new JSONObject();
    	try {
			// Builds a body identical to getTradeFee for the same arguments.
			json.put("USERMP", AccountManager.getInstance().getUserName());
			json.put("TXAMT", AMOUNT);
			json.put("ORDERTYPE", TYPE);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
    public static JSONObject getCashTime(){
    	JSONObject json = new JSONObject();
    	try {
			json.put("USERMP", AccountManager.getInstance().getUserName());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
    	return json;
    }
    
   
   
    
    public static JSONObject getCardList(){
    	 JSONObject json = new JSONObject();
         try {
 			json.put("USERMP", AccountManager.getInstance().
 					getUserName());
 		} catch (JSONException e) {
 			// From here on the builders both print the stack trace and log the message, except
 			// getGOoodsDetail, which only logs.
 			e.printStackTrace();
 			AppLogger.e(e.toString());
 		}
    	return json;
    }
    
    public static JSONObject getCardCode(String cardNum){
   	 JSONObject json = new JSONObject();
        try {
			json.put("USERMP", AccountManager.getInstance().
					getUserName());
			// The card number is sent under CARDNO alongside the stored user name.
			json.put("CARDNO",cardNum);
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.e(e.toString());
		}
   	return json;
   }

    public static JSONObject postCardDetial(String cardNum,String holderName,
    		String bankName,String remind){
   	 JSONObject json = new JSONObject();
        try {
        	json.put("USERMP", AccountManager.getInstance().
					getUserName());
			// All four card fields are passed through; any null one drops its key from the body.
			json.put("CARDNO",cardNum);
			json.put("CARDHOLDER", holderName);
			json.put("BANKNAME", bankName);
			json.put("REMIND", remind);
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogger.e(e.toString());
		}
   	return json;
   }
    
    public static JSONObject getFee(String  type,String rateId,String amount){
      	 JSONObject json = new JSONObject();
           try {
        	   json.put("USERMP", AccountManager.getInstance().
   					getUserName());
        	   // The amount goes under AMOUNT here, while getTradeFee and getStatues use TXAMT.
        	   json.put("MICROTYPE", type);
        	   json.put("RATEID", rateId);
        	   json.put("AMOUNT", amount);
   		} catch (JSONException e) {
   			e.printStackTrace();
   			AppLogger.e(e.toString());
   		}
      	return json;
      }
    
    public static JSONObject getPay(String num,String amount,String pwd){
     	 JSONObject json = new JSONObject();
          try {
       	   json.put("USERMP", AccountManager.getInstance().
  					getUserName());
       	   json.put("CARDNO", num);
       	   json.put("AMOUNT", amount);
       	   // The payment password travels in the body as given, next to CARDNO and AMOUNT.
       	   json.put("PAYPWD", pwd);
  		} catch (JSONException e) {
  			e.printStackTrace();
  			AppLogger.e(e.toString());
  		}
     	return json;
     }
    
    public static JSONObject setDate(String num,String remind){
      	 JSONObject json = new JSONObject();
           try {
        	   json.put("USERMP", AccountManager.getInstance().
   					getUserName());
        	   json.put("CARDNO", num);
        	   // REMIND is sent as given, paired with the card it applies to.
        	   json.put("REMIND", remind);
   		} catch (JSONException e) {
   			e.printStackTrace();
   			AppLogger.e(e.toString());
   		}
      	return json;
      }       
    
    public static JSONObject getFlag(String num,String id){
     	 JSONObject json = new JSONObject();
          try {
       	   json.put("USERMP", AccountManager.getInstance().
  					getUserName());
       	   // id is sent under ORDERID and num under CARDNO, the reverse of the argument order.
       	   json.put("ORDERID", id);
       	   json.put("CARDNO", num);
  		} catch (JSONException e) {
  			e.printStackTrace();
  			AppLogger.e(e.toString());
  		}
     	return json;
     }    
    /**
     * Three-string overload of getTradeDetail. It uses the stored user name, unlike the paging
     * overload, which takes USERMP from its arguments.
     */
    public static JSONObject getTradeDetail(String orderid,String id,String type){
     	 JSONObject json = new JSONObject();
          try {
       	   json.put("USERMP", AccountManager.getInstance().
  					getUserName());
       	   json.put("ORDERID", orderid);
       	   json.put("TYPE", type);
       	   json.put("ID", id);
  		} catch (JSONException e) {
  			e.printStackTrace();
  			AppLogger.e(e.toString());
  		}
     	return json;
     }
    public static JSONObject getGOoodsDetail(String goodsid){
     	 JSONObject json = new JSONObject();
          try {
       	   json.put("USERMP", AccountManager.getInstance().
  					getUserName());
       	   // The goods id is passed through unchanged under GOODSID.
       	   json.put("GOODSID", goodsid);
  		} catch (JSONException e) {
  			AppLogger.e(e.toString());
  		}
     	return json;
     }
}
