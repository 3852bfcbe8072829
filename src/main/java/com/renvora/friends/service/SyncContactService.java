/*
 * Each start reads the address book, asks DbHelper which numbers differ from its stored versions
 * and, when any do, posts them with the user name to the server. Only a successful reply saves
 * those versions and stores the reply as the friends-list JSON, so after a failed request the same
 * numbers are sent again on the next start. The service stops itself on every path and asks not to
 * be restarted.
 */
package com.renvora.friends.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.friends.bean.VersionContact;
import com.renvora.friends.db.DbHelper;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 匹配通讯录: sends the phone numbers of the address book that are new or changed since the last
 * match (DbHelper keeps each number's contact version) with LIST_ADD_FRIEND; the server adds the
 * merchants among them as friends and answers the friends list, which replaces the cached one.
 */
public class SyncContactService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DbHelper db = new DbHelper(this);
        // db and changed are final because the reply callback still uses them after onStartCommand
        // has returned.
        final List<VersionContact> changed = db.getDifferentFromLocal(readContacts());
        if (changed.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        JSONObject json = new JSONObject();
        JSONArray phones = new JSONArray();
        for (VersionContact c : changed) {
            phones.put(c.getPhone());
        }
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("PHONES", phones);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHelper.getInstance().addSSLTask(WebJsonHelper.webJson(CommandBean.LIST_ADD_FRIEND, json), new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                stopSelf();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) {
                db.saveAll(changed);
                AccountManager.getInstance().bInfo.setFriendListJson(body.toString());
                stopSelf();
            }
        });
        // This returns before the reply arrives, and the service keeps running until one of the
        // callbacks calls stopSelf.
        return START_NOT_STICKY;
    }

    /** Mobile numbers of the address book (the last 11 digits) with their contact versions. */
    private List<VersionContact> readContacts() {
        List<VersionContact> list = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DATA_VERSION}, null, null, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // String.valueOf turns a null number into the text "null", which has no digits and is
            // dropped. Every non-digit is stripped, so "+86 138-0013-8000" becomes 8613800138000,
            // and its last 11 digits, 13800138000, are kept.
            String phone = String.valueOf(cursor.getString(0)).replaceAll("\\D", "");
            if (phone.length() >= 11) {
                list.add(new VersionContact(phone.substring(phone.length() - 11), cursor.getInt(1)));
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
