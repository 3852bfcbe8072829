/*
 * Opens the system picker limited to phone-number rows, reads the number from the chosen row, and
 * reports it through OnSelectListener. selectPhone starts the picker through RxActivityResult once
 * the Observable is subscribed. Its result consumer passes the returned URI to getPhoneNoFromUri.
 * Success, an empty number, cancellation and errors each end in onSelect or onError when a
 * listener is given.
 */
package com.renvora.mpos.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

import rx_activity_result2.RxActivityResult;

/**
 * 联系人获取类
 */

public class ContactSelector {

    /**
     * selectPhone passes onError either a fixed text or an exception's message.
     */
    public interface OnSelectListener {
        //成功选中后的回调
        void onSelect(String selectMobile);

        //选中联系人错误后的回调
        void onError(String message);
    }


    /**
     * 选择联系人
     */
    public static void selectPhone(FragmentActivity ctx, OnSelectListener listener) {

        // just(0) only supplies a trigger, so the Intent is built and the picker started inside
        // the stream when subscribe runs.
        Observable.just(0)
                .flatMap(integer -> {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // This is the phone-number data MIME type from ContactsContract, so the picker
                    // returns a URI to a single number row rather than to a whole contact.
                    intent.setType("vnd.android.cursor.dir/phone_v2");
                    return RxActivityResult.on(ctx).startIntent(intent);
                })
                .subscribe(result -> {
                    int resultCode = result.resultCode();
                    Intent data = result.data();
                    // A cancelled pick or a missing result Intent goes to the else branch and is
                    // reported as "取消".
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        try {
                            String phoneNoFromUri = getPhoneNoFromUri(ctx, data.getData());
                            if (!TextUtils.isEmpty(phoneNoFromUri)) {
                                if (listener != null) {
                                    listener.onSelect(phoneNoFromUri);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError("获取联系人失败");
                                }
                            }
                        } catch (Exception e) {
                            // Errors from the query or the cursor reads are caught here and
                            // reported with the exception message appended.
                            if (listener != null) {
                                listener.onError("获取联系人失败" + e.getMessage());
                            }
                        }
                    } else {
                        listener.onError("取消");
                    }

                }, e -> {
                    // Errors raised by the stream itself, such as from starting the picker, arrive
                    // here.
                    if (listener != null) {
                        if (e != null) {
                            listener.onError(e.getMessage());
                        } else {
                            listener.onError("获取联系人失败");
                        }
                    }
                });
    }

    /**
     * 根据查询条件查询联系人
     */
    private static String getPhoneNoFromUri(Context ctx, Uri phoneUri) {
        // Returns the number from the first row, or null if the query gives no cursor or no rows.
        ContentResolver contentResolver = ctx.getContentResolver();
        String phoneNo = null;
        Cursor cursor = contentResolver.query(phoneUri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // A leading "+86" is stripped, then whitespace and hyphens are removed: "+86
                // 12-34" gives "1234".
                if (phoneNo.startsWith("+86")) {
                    phoneNo = phoneNo.substring(3);
                }
                // 过滤掉空格和-减号
                phoneNo = phoneNo.replaceAll("\\s*", "");
                phoneNo = phoneNo.replaceAll("-", "");
            }
        } finally {
            // Closing the cursor in finally releases it even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNo;
    }

}
