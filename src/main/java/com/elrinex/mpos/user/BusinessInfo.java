/*
 * Keeps user, merchant, bank-card and balance strings in a private SharedPreferences file named
 * businessinfo, behind one process-wide instance from getInstance. Each persisted getter re-reads
 * its key from the file and overwrites a mirror field before returning it, so the file, not the
 * field, decides what callers see. Each persisted setter updates its field and commits the key at
 * once through one shared Editor. FEE, FLAG, UPLOADTYPE, IDTYPECOD, CERT_TYPE and deviceInfo live
 * only in fields, so a new process starts them from their initial values again. clear empties the
 * file but leaves those memory-only fields alone.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dorvovan.oaf.device.DeviceInfo;
import com.renvora.base.BaseApp;

/**
 * 
 * @ClassName: BusinessInfo
 * @Description: 本地持久化存储 sharedPreference应用;
 */
public class BusinessInfo {
    /**
     * Name of the preference file; changing it hides every value already saved under the old name.
     */
    private final static String PREFS_NAME = "businessinfo";
    /**
     * The key text, not the constant name, is what is saved on disk, and this key uses camel case,
     * unlike the upper-case literal keys used by most accessors below.
     */
    private final static String FRIEND_LIST_JSON = "friendlistJson";
    private final static String ISQUICK = "isquick";

    /**
     * The commit result is dropped, so a failed write leaves field and file out of step until the
     * next getIsQuick overwrites the field from the file.
     */
    public void setIsQuick(String isQuick) {
        this.isQuick = isQuick;
        putCommint(ISQUICK, isQuick);
    }

    /**
     * Like the other persisted getters, this reads the file on every call, so a value committed by
     * any other caller in the process is seen; an absent key gives "".
     */
    public String getIsQuick() {
        isQuick = getString(ISQUICK);
        return isQuick;
    }

    private String isQuick = "";

    /**
     * Private, so instances come only from getInstance.
     */
    private BusinessInfo() {
    }

    private static BusinessInfo bInfo = null;

    /**
     * Synchronized, so two threads racing on the first call cannot each build an instance.
     * Building it runs the settings and editor initializers, which call getSharedPreferences on
     * BaseApp.mContext; if that field is still null at that point, a NullPointerException is
     * thrown.
     */
    public static synchronized BusinessInfo getInstance() {
        if (bInfo == null) {
            bInfo = new BusinessInfo();
        }
        return bInfo;
    }

    /**
     * Opened once per instance in MODE_PRIVATE, so the file is private to this app.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * One Editor reused by every setter and by clear; each putCommint stages one key and commits
     * straight away, so no staged change waits for a later call.
     */
    SharedPreferences.Editor editor = settings.edit();

    /**
     * 存储数据
     *
     * @return 是否提交成功
     */
    private boolean putCommint(String TAG, String InfoStr) {
        // commit writes synchronously and reports success; inside this class only setPOSSN acts on
        // the result, and every other setter ignores it.
        if (editor != null) {
            editor.putString(TAG, InfoStr);
            return editor.commit();
        }
        return false;
    }

    /**
     * A missing key comes back as "", and so does every lookup when settings is null, so persisted
     * getters hand back an empty string rather than a default of their own.
     */
    private String getString(String TAG) {
        if (settings != null)
            return settings.getString(TAG, "");
        else
            return "";
    }

    /**
     * Removes every key in businessinfo and commits. Afterwards the persisted getters return ""
     * (getLEVEL returns "0"), mirror fields keep their old values until their getter next runs,
     * and memory-only fields such as FEE and deviceInfo are untouched.
     */
    public void clear() {
        editor.clear().commit();
    }

    /**
     * Mirror fields: each persisted one is overwritten by its getter, so its initial value is only
     * seen by code that reads the field before any getter call.
     */
    private String MERNO = "";
    private String POSSN = "";
    private String TERMNO = "";
    private String VIPINTEGERSE = "";
    private String friendListJson = "";
    private String INVITEJSON = "";
    private String OFFICALJSON = "";
    private String INVITECODE = "";
    private String USERNAME = "";
    private String NICKNAME = "";
    private String HEADPHOTO = "";
    private String ISHAVETRADEPWD = "";
    private String LEVEL = "";
    private String LEVELNAME = "";
    private String CARDSTATUS = "";
    private String EMAIL = "";
    /**
     * Memory-only, starting at "01"; setIDTYPECOD never writes to the file.
     */
    private String IDTYPECOD = "01";
    private String IDCARDNO = "";
    private String USERAREAID = "";
    private String USERADDRESS = "";
    /**
     * Memory-only, starting at "0000"; never saved to the file.
     */
    private String CERT_TYPE = "0000";
    private String BANKCODE = "";
    private String PROVINCE = "";
    private String CITY = "";
    private String BANKPROVINCENAME = "";
    private String BANKCITYNAME = "";
    private String BANKNAME = "";
    private String BANK_ACC_ID = "";
    private String BRANCHNAME = "";
    private String CARDNO = "";
    private String SUBBANKCODE = "";
    /**
     * Memory-only, starting at "01".
     */
    private String UPLOADTYPE = "01";

    /**
     * FLAG and FEE are memory-only and start at 0 and 0.0 in each new process.
     */
    private int FLAG;
    private double FEE;

    /**
     * The "-1" starting values stay in the fields only: getUSER_STATUS and getEMAIL_STATUS read
     * the file first and return "" when nothing has been saved.
     */
    private String USER_STATUS = "-1";
    private String EMAIL_STATUS = "-1";
    private String USERID = "";

    /**
     * The literal keys in these accessors are the on-disk names, so renaming one, here
     * "BANK_ACC_ID", hides values saved under the old key.
     */
    public String getBANK_ACC_ID() {
        BANK_ACC_ID = getString("BANK_ACC_ID");
        return BANK_ACC_ID;
    }

    public void setBANK_ACC_ID(String bANK_ACC_ID) {
        BANK_ACC_ID = bANK_ACC_ID;
        putCommint("BANK_ACC_ID", bANK_ACC_ID);
    }

    public String getBANKNAME() {
        BANKNAME = getString("BANKNAME");
        return BANKNAME;
    }

    public void setBANKNAME(String bANKNAME) {
        BANKNAME = bANKNAME;
        putCommint("BANKNAME", bANKNAME);
    }

    public void setFEE(double fEE) {
        FEE = fEE;
    }

    public double getFEE() {
        return FEE;
    }

    public void setFLAG(int fLAG) {
        FLAG = fLAG;
    }

    public int getFLAG() {
        return FLAG;
    }

    private String BALANCEJSON = "";
    private String CASH = "";
    private String PROFIT = "";
    private String BALANCE = "";
    private String CURPROFIT = "";
    private String DATA_CERTNO = "";
    private String PIN_DATA_CERTNO = "";

    private String MIMER_STATUS = "";
    private String MIMER_STATUS_INFO = "";
    private String MIMER_NAME = "";
    private String MIMER_ADDRESS = "";
    private String MIMER_MCCCODE = "";
    private String MIMER_MCCNAME = "";
    private String COUNT = "";

    /**
     * Reads a caller-chosen key from the same file, so it can also read keys the named accessors
     * use; for example, getCOUNT("MERNO") returns the same value as getMERNO().
     */
    public String getCOUNT(String str) {
        COUNT = getString(str);
        return COUNT;
    }

    /**
     * Writes under a caller-chosen key in the same file, so a key equal to a named accessor's key,
     * such as "LEVEL", overwrites that value. The COUNT field keeps only the last value written,
     * whatever its key.
     */
    public void setCOUNT(String TAG, String cOUNT) {
        COUNT = cOUNT;
        putCommint(TAG, COUNT);
    }

    public String getMIMER_STATUS() {
        MIMER_STATUS = getString("MIMER_STATUS");
        return MIMER_STATUS;
    }

    public void setMIMER_STATUS(String mIMER_STATUS) {
        MIMER_STATUS = mIMER_STATUS;
        putCommint("MIMER_STATUS", MIMER_STATUS);
    }

    public String getMIMER_STATUS_INFO() {
        MIMER_STATUS_INFO = getString("MIMER_STATUS_INFO");
        return MIMER_STATUS_INFO;
    }

    public void setMIMER_STATUS_INFO(String mIMER_STATUS_INFO) {
        MIMER_STATUS_INFO = mIMER_STATUS_INFO;
        putCommint("MIMER_STATUS_INFO", MIMER_STATUS_INFO);
    }

    public String getMIMER_NAME() {
        MIMER_NAME = getString("MIMER_NAME");
        return MIMER_NAME;
    }

    public void setMIMER_NAME(String mIMER_NAME) {
        MIMER_NAME = mIMER_NAME;
        putCommint("MIMER_NAME", MIMER_NAME);
    }

    public String getMIMER_ADDRESS() {
        MIMER_ADDRESS = getString("MIMER_ADDRESS");
        return MIMER_ADDRESS;
    }

    public void setMIMER_ADDRESS(String mIMER_ADDRESS) {
        MIMER_ADDRESS = mIMER_ADDRESS;
        putCommint("MIMER_ADDRESS", MIMER_ADDRESS);
    }

    public String getMIMER_MCCCODE() {
        MIMER_MCCCODE = getString("MIMER_MCCCODE");
        return MIMER_MCCCODE;
    }

    public void setMIMER_MCCCODE(String mIMER_MCCCODE) {
        MIMER_MCCCODE = mIMER_MCCCODE;
        putCommint("MIMER_MCCCODE", MIMER_MCCCODE);
    }

    public String getMIMER_MCCNAME() {
        MIMER_MCCNAME = getString("MIMER_MCCNAME");
        return MIMER_MCCNAME;
    }

    public void setMIMER_MCCNAME(String mIMER_MCCNAME) {
        MIMER_MCCNAME = mIMER_MCCNAME;
        putCommint("MIMER_MCCNAME", MIMER_MCCNAME);
    }

    public String getDATA_CERTNO() {
        DATA_CERTNO = getString("DATA_CERTNO");
        return DATA_CERTNO;
    }

    public void setDATA_CERTNO(String dATA_CERTNO) {
        DATA_CERTNO = dATA_CERTNO;
        putCommint("DATA_CERTNO", DATA_CERTNO);
    }

    public String getPIN_DATA_CERTNO() {
        PIN_DATA_CERTNO = getString("PIN_DATA_CERTNO");
        return PIN_DATA_CERTNO;
    }

    public void setPIN_DATA_CERTNO(String dATA_CERTNO) {
        PIN_DATA_CERTNO = dATA_CERTNO;
        putCommint("PIN_DATA_CERTNO", PIN_DATA_CERTNO);
    }

    /**
     * Held only in memory: not saved to the file and not reset by clear.
     */
    private DeviceInfo deviceInfo = null;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getEMAIL() {
        EMAIL = getString("EMAIL");
        return EMAIL;
    }

    public void setEMAIL(String eMAIL) {
        EMAIL = eMAIL;
        putCommint("EMAIL", eMAIL);
    }

    /**
     * Returns the field, not the file, because UPLOADTYPE is memory-only.
     */
    public String getUPLOADTYPE() {
        return UPLOADTYPE;
    }

    public void setUPLOADTYPE(String uPLOADTYPE) {
        UPLOADTYPE = uPLOADTYPE;
    }

    public String getMERNO() {
        MERNO = getString("MERNO");
        return MERNO;
    }

    public String getVIPINTEGERSE() {
        VIPINTEGERSE = getString("VIPINTEGERSE");
        return VIPINTEGERSE;
    }

    public void setVIPINTEGERSE(String vIPINTEGERSE) {
        VIPINTEGERSE = vIPINTEGERSE;
        putCommint("VIPINTEGERSE", VIPINTEGERSE);
    }

    public String getINVITEJSON() {
        INVITEJSON = getString("INVITEJSON");
        return INVITEJSON;
    }

    public void setINVITEJSON(String iNVITEJSON) {
        INVITEJSON = iNVITEJSON;
        putCommint("INVITEJSON", INVITEJSON);
    }

    public String getOFFICALJSON() {
        OFFICALJSON = getString("OFFICALJSON");
        return OFFICALJSON;
    }

    public void setOFFICALJSON(String oFFICALJSON) {
        OFFICALJSON = oFFICALJSON;
        putCommint("OFFICALJSON", OFFICALJSON);
    }

    public String getINVITECODE() {
        INVITECODE = getString("INVITECODE");
        return INVITECODE;
    }

    public void setINVITECODE(String iNVITECODE) {
        INVITECODE = iNVITECODE;
        putCommint("INVITECODE", INVITECODE);
    }

    public String getUSERNAME() {
        USERNAME = getString("USERNAME");
        return USERNAME;
    }

    public void setUSERNAME(String uSERNAME) {
        USERNAME = uSERNAME;
        putCommint("USERNAME", USERNAME);
    }

    public String getNICKNAME() {
        NICKNAME = getString("NICKNAME");
        return NICKNAME;
    }

    public void setNICKNAME(String nICKNAME) {
        NICKNAME = nICKNAME;
        putCommint("NICKNAME", NICKNAME);
    }

    public String getHEADPHOTO() {
        HEADPHOTO = getString("HEADPHOTO");
        return HEADPHOTO;
    }

    public void setHEADPHOTO(String hEADPHOTO) {
        HEADPHOTO = hEADPHOTO;
        putCommint("HEADPHOTO", HEADPHOTO);
    }

    public String getISHAVETRADEPWD() {
        ISHAVETRADEPWD = getString("ISHAVETRADEPWD");
        return ISHAVETRADEPWD;
    }

    public void setISHAVETRADEPWD(String iSHAVETRADEPWD) {
        ISHAVETRADEPWD = iSHAVETRADEPWD;
        putCommint("ISHAVETRADEPWD", ISHAVETRADEPWD);
    }

    /**
     * Example: after clear the file has no LEVEL key, getString gives "", TextUtils.isEmpty is
     * true, and this returns "0" instead of an empty string.
     */
    public String getLEVEL() {
        LEVEL = getString("LEVEL");
        if (TextUtils.isEmpty(LEVEL)) {
            LEVEL = "0";
        }
        return LEVEL;
    }

    public void setLEVEL(String lEVEL) {
        LEVEL = lEVEL;
        putCommint("LEVEL", LEVEL);
    }

    public String getLEVELNAME() {
        LEVELNAME = getString("LEVELNAME");
        return LEVELNAME;
    }

    public void setLEVELNAME(String lEVELNAME) {
        LEVELNAME = lEVELNAME;
        putCommint("LEVELNAME", LEVELNAME);
    }

    /**
     * Reads the key "CARDSTATUS", the same one setCARDSTATUS writes, even though the method names
     * are cased differently.
     */
    public String getCardStatus() {
        CARDSTATUS = getString("CARDSTATUS");
        return CARDSTATUS;
    }

    public void setCARDSTATUS(String cARDSTATUS) {
        CARDSTATUS = cARDSTATUS;
        putCommint("CARDSTATUS", CARDSTATUS);
    }

    /**
     * Reads the friendlistJson key; an absent or empty value comes back as "".
     */
    public String getFriendListJson() {
        friendListJson = getString(FRIEND_LIST_JSON);
        if (TextUtils.isEmpty(friendListJson)) {
            friendListJson = "";
        }
        return friendListJson;
    }

    /**
     * Commits before updating the field; because the getter re-reads the file, this order does not
     * change what callers see.
     */
    public void setFriendListJson(String friendListJson) {
        putCommint(FRIEND_LIST_JSON, friendListJson);
        this.friendListJson = friendListJson;
    }

    public String getIDTYPECOD() {
        return IDTYPECOD;
    }

    public void setIDTYPECOD(String iDTYPECOD) {
        IDTYPECOD = iDTYPECOD;
    }

    public String getIDCARDNO() {
        IDCARDNO = getString("IDCARDNO");
        return IDCARDNO;
    }

    public void setIDCARDNO(String iDCARDNO) {
        IDCARDNO = iDCARDNO;
        putCommint("IDCARDNO", IDCARDNO);
    }

    public String getUSERAREAID() {
        USERAREAID = getString("USERAREAID");
        return USERAREAID;
    }

    public void setUSERAREAID(String uSERAREAID) {
        USERAREAID = uSERAREAID;
        putCommint("USERAREAID", USERAREAID);
    }

    public String getUSERADDRESS() {
        USERADDRESS = getString("USERADDRESS");
        return USERADDRESS;
    }

    public void setUSERADDRESS(String uSERADDRESS) {
        USERADDRESS = uSERADDRESS;
        putCommint("USERADDRESS", USERADDRESS);
    }

    public String getCERT_TYPE() {
        return CERT_TYPE;
    }

    public void setCERT_TYPE(String cERT_TYPE) {
        CERT_TYPE = cERT_TYPE;
    }

    public String getBANKCODE() {
        BANKCODE = getString("BANKCODE");
        return BANKCODE;
    }

    public void setBANKCODE(String bANKCODE) {
        BANKCODE = bANKCODE;
        putCommint("BANKCODE", BANKCODE);
    }

    public String getPROVINCE() {
        PROVINCE = getString("PROVINCE");
        return PROVINCE;
    }

    public void setPROVINCE(String pROVINCE) {
        PROVINCE = pROVINCE;
        putCommint("PROVINCE", PROVINCE);
    }

    public String getCITY() {
        CITY = getString("CITY");
        return CITY;
    }

    public void setCITY(String cITY) {
        CITY = cITY;
        putCommint("CITY", CITY);
    }

    public String getBANKPROVINCENAME() {
        BANKPROVINCENAME = getString("BANKPROVINCENAME");
        return BANKPROVINCENAME;
    }

    public void setBANKPROVINCENAME(String bANKPROVINCENAME) {
        BANKPROVINCENAME = bANKPROVINCENAME;
        putCommint("BANKPROVINCENAME", BANKPROVINCENAME);
    }

    public String getBANKCITYNAME() {
        BANKCITYNAME = getString("BANKCITYNAME");
        return BANKCITYNAME;
    }

    public void setBANKCITYNAME(String bANKCITYNAME) {
        BANKCITYNAME = bANKCITYNAME;
        putCommint("BANKCITYNAME", BANKCITYNAME);
    }

    public String getBRANCHNAME() {
        BRANCHNAME = getString("BRANCHNAME");
        return BRANCHNAME;
    }

    public void setBRANCHNAME(String bRANCHNAME) {
        BRANCHNAME = bRANCHNAME;
        putCommint("BRANCHNAME", BRANCHNAME);
    }

    public String getCARDNO() {
        CARDNO = getString("CARDNO");
        return CARDNO;
    }

    public void setCARDNO(String cARDNO) {
        CARDNO = cARDNO;
        putCommint("CARDNO", CARDNO);
    }

    public String getSUBBANKCODE() {
        SUBBANKCODE = getString("SUBBANKCODE");
        return SUBBANKCODE;
    }

    public void setSUBBANKCODE(String sUBBANKCODE) {
        SUBBANKCODE = sUBBANKCODE;
        putCommint("SUBBANKCODE", SUBBANKCODE);
    }

    public void setMERNO(String mERNO) {
        MERNO = mERNO;
        putCommint("MERNO", MERNO);
    }

    public String getPOSSN() {
        POSSN = getString("POSSN");
        return POSSN;
    }

    public void setPOSSN(String pOSSN) {
        // Only on a successful commit is the value re-read from the file and logged at error level
        // under the tag "sn". On failure the argument is cached in the field, but the next
        // getPOSSN still reads the file and may return the older saved value.
        if (putCommint("POSSN", pOSSN)) {
            this.POSSN = getPOSSN();
            Log.e("sn",POSSN);
        } else {
            this.POSSN = pOSSN;
        }
    }

    public String getTERMNO() {
        TERMNO = getString("TERMNO");
        return TERMNO;
    }

    public void setTERMNO(String tERMNO) {
        // Commits first, then caches; the commit result is dropped.
        putCommint("TERMNO", tERMNO);
        this.TERMNO = tERMNO;
    }

    private String CUSTOMER_ID = "";

    public String getCUSTOMER_ID() {
        CUSTOMER_ID = getString("CUSTOMER_ID");
        return CUSTOMER_ID;
    }

    public void setCUSTOMER_ID(String cUSTOMER_ID) {
        putCommint("CUSTOMER_ID", cUSTOMER_ID);
        this.CUSTOMER_ID = cUSTOMER_ID;
    }

    public String getUSERID() {
        USERID = getString("USERID");
        return USERID;
    }

    public void setUSERID(String uSERID) {
        USERID = uSERID;
        putCommint("USERID", USERID);
    }

    /**
     * Balance-related values are kept as strings exactly as passed in; nothing here parses or
     * formats them as numbers.
     */
    public String getCASH() {
        CASH = getString("CASH");
        return CASH;
    }

    public void setCASH(String cASH) {
        CASH = cASH;
        putCommint("CASH", CASH);
    }

    public String getBALANCEJSON() {
        BALANCEJSON = getString("BALANCEJSON");
        return BALANCEJSON;
    }

    public void setBALANCEJSON(String bALANCEJSON) {
        BALANCEJSON = bALANCEJSON;
        putCommint("BALANCEJSON", BALANCEJSON);
    }

    public String getPROFIT() {
        PROFIT = getString("PROFIT");
        return PROFIT;
    }

    public void setPROFIT(String pROFIT) {
        PROFIT = pROFIT;
        putCommint("PROFIT", PROFIT);
    }

    public String getCURPROFIT() {
        CURPROFIT = getString("CURPROFIT");
        return CURPROFIT;
    }

    public void setCURPROFIT(String cURPROFIT) {
        CURPROFIT = cURPROFIT;
        putCommint("CURPROFIT", CURPROFIT);
    }

    public String getBALANCE() {
        BALANCE = getString("BALANCE");
        return BALANCE;
    }

    public void setBALANCE(String bALANCE) {
        BALANCE = bALANCE;
        putCommint("BALANCE", BALANCE);
    }

    public String getEMAIL_STATUS() {
        EMAIL_STATUS = getString("EMAIL_STATUS");
        return EMAIL_STATUS;
    }

    public void setEMAIL_STATUS(String eMAIL_STATUS) {
        EMAIL_STATUS = eMAIL_STATUS;
        putCommint("EMAIL_STATUS", EMAIL_STATUS);
    }

    public String getUSER_STATUS() {
        USER_STATUS = getString("USER_STATUS");
        return USER_STATUS;
    }

    public void setUSER_STATUS(String uSER_STATUS) {
        USER_STATUS = uSER_STATUS;
        putCommint("USER_STATUS", USER_STATUS);
    }
}
