/*
 * Saves a list of ADBean ad records to Android SharedPreferences and reads the list back. The main
 * "adinfo" file holds only the record count, under TOTAL_NUMBER. Record i goes into its own file,
 * "adinfo"+i. The per-record helpers open whichever file the static CURRENT_PREFS_NAME names, so
 * the loops must set that name before touching a record's fields. One shared instance comes from
 * getInstance.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvora.base.BaseApp;
import com.renvora.bean.ADBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 封装图片信息
 */
public class ADInfo {
    /**
     * Commits the count first, then five keys per record, each in its own commit. For a list of 2
     * beans, TOTAL_NUMBER becomes "2" and the files adinfo0 and adinfo1 are written. Files left
     * over from a longer earlier list stay in place, but reads stop at the new count.
     */
    public  void setADInfo(List<ADBean> ad_lIST) {
        putMainString("TOTAL_NUMBER", "" + ad_lIST.size());
        for (int i = 0; i < ad_lIST.size(); i++) {
            CURRENT_PREFS_NAME ="adinfo" + i;
            putCurrentString("ID",ad_lIST.get(i).getId());
            putCurrentString("ADDRESS",""+ad_lIST.get(i).getAddress());
            putCurrentString("SMALLIMG",ad_lIST.get(i).getSmallImg());
            putCurrentString("BIGIMG",ad_lIST.get(i).getBigImg());
            putCurrentString("TAG",ad_lIST.get(i).getTag());
        }
    }


    public  List<ADBean> getADInfo() {
        List<ADBean> listAD = new ArrayList<ADBean>();
        String str = getMainString("TOTAL_NUMBER");
        // If no count was ever saved, the method returns an empty list rather than parsing an
        // empty string.
        if(! TextUtils.isEmpty(str)){
            int adNum = Integer.parseInt(str);
        for (int i = 0; i < adNum; i++) {
            // Switching the file name here is what makes the getters below read record i and not
            // the previous one.
            CURRENT_PREFS_NAME = "adinfo" + i;
            ADBean adBean = new ADBean();
            String smallImg = getSMALLIMG();
            String bigImg = getBIGIMG();
            // An empty or missing address is returned as "-1", so callers never see an empty
            // address.
            if(TextUtils.isEmpty(getADDRESS())){
                adBean.setAddress("-1");
            } else{
                adBean.setAddress(getADDRESS());
            }
            adBean.setBigImg(bigImg);
            adBean.setSmallImg(smallImg);
            adBean.setId(getID());
            adBean.setTag(getTAG());
            listAD.add(adBean);
        }
      }
        return listAD;
    }


    private String getSMALLIMG() {
        return getCurrentString("SMALLIMG");
    }

    private void setSMALLIMG(String sMALLIMG) {

        this.putCurrentString("SMALLIMG", sMALLIMG);
    }

    private String getBIGIMG() {
        return getCurrentString("BIGIMG");
    }

    private void setBIGIMG(String bIGIMG) {

        this.putCurrentString("BIGIMG", bIGIMG);
    }

    private String getID() {
        ID = getCurrentString("ID");
        return ID;
    }

    private void setID(String iD) {

        this.putCurrentString("ID", iD);

    }

    private String getADDRESS() {
        ADDRESS = getCurrentString("ADDRESS");
        return ADDRESS;
    }

    private String getTAG() {
        TAG = getCurrentString("TAG");
        return TAG;
    }


    private void setTAG(String tAG) {
        putCurrentString("TAG",tAG);
    }

    private void setADDRESS(String aDDRESS) {
        putCurrentString("ADDRESS", aDDRESS);
    }
    private static String getPrefsName(){
        return PREFS_NAME;
    };
    private static final String PREFS_NAME = "adinfo";

    private static ADInfo pPicture = null;
    /**
     * Static and shared by the helpers. It starts at the main file's name, so the per-record
     * helpers act on the main file until a loop changes it.
     */
    private static String CURRENT_PREFS_NAME = PREFS_NAME;
    private String SMALLIMG;
    private String BIGIMG;
    private String ID;
    private String ADDRESS;
    private String TAG;
    /**
     * Opened when the instance is built, so BaseApp.mContext must already be set before the first
     * getInstance call.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    private ADInfo() {

    }

    public static synchronized ADInfo getInstance() {
        if (pPicture == null) {
            pPicture = new ADInfo();
        }
        return pPicture;
    }
    /**
     * 写String
     */
    private boolean putCurrentString(String key, String value) {
        boolean flag = false;
        // Opens the file for the current record on every call. commit writes synchronously and
        // returns whether it succeeded.
        SharedPreferences currentSettings = BaseApp.mContext.getSharedPreferences(CURRENT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor current_editor = currentSettings.edit();
        if (current_editor != null) {
            current_editor.putString(key, value);
            flag = current_editor.commit();
        }
        return flag;
    }

    /**
     * 读String
     */
    private String getCurrentString(String key) {
        String value = "";
        SharedPreferences currentSettings = BaseApp.mContext.getSharedPreferences(CURRENT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor current_editor = currentSettings.edit();
        if (currentSettings != null) {
            // A missing key yields "".
            value = currentSettings.getString(key, "");
        }
        return value;
    }
    /**
     * 写String
     */
    private boolean putMainString(String key, String value) {
        // Always writes to the main "adinfo" file, whatever CURRENT_PREFS_NAME holds.
        boolean flag = false;
        if (editor != null) {
            editor.putString(key, value);
            flag = editor.commit();
        }
        return flag;

    }

    /**
     * 读String
     */
    private String getMainString(String key) {
        String value = "";
        if (settings != null) {
            value = settings.getString(key, "");
        }
        return value;
    }
}
