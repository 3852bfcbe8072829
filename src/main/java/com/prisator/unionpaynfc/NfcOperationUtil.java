/*
 * Wraps the phone's NFC adapter for one Activity. That activity must forward its onResume, onPause
 * and onNewIntent calls here. checkNfc tells the caller whether to offer openNfcSetting. Between
 * onResume and onPause, every tag is delivered to the same activity instance and arrives through
 * onNewIntent. The tag is saved in a field that getTagId, writeNfcData and lockTag all use, so
 * these act on the most recent tag and do nothing useful until one has arrived. Writing and
 * locking each open and close their own NDEF connection, and they talk to the tag synchronously on
 * the calling thread.
 */
package com.prisator.unionpaynfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.provider.Settings;

/**
 * NFC tags through the phone: while the screen is in front (onResume to onPause) every tag comes
 * to this screen (onNewIntent); the last tag's id can be read, and a text can be written to it and
 * the tag locked.
 */
public class NfcOperationUtil {
    /**
     * Results of checkNfc.
     */
    public static final int NFC_OK = 0;
    public static final int NFC_UNSUPPORTED = 1;
    public static final int NFC_DISABLED = 2;

    public interface OnReceiveNfcListener {
        void onReceiveNfc(Tag tag);
    }

    private final Activity activity;
    /**
     * Null on devices without NFC; every method that uses it checks for null first.
     */
    private final NfcAdapter adapter;
    /**
     * A single slot: adding a listener replaces the previous one.
     */
    private OnReceiveNfcListener listener;
    /**
     * The last tag delivered. A newer tag replaces it, and nothing here clears it.
     */
    private Tag tag;

    public NfcOperationUtil(Activity activity) {
        this.activity = activity;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public static void openNfcSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        // NEW_TASK lets a non-Activity context, such as an application context, open the settings
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A missing adapter is reported as NFC_UNSUPPORTED before the enabled check is made.
     */
    public int checkNfc() {
        if (adapter == null) {
            return NFC_UNSUPPORTED;
        }
        return adapter.isEnabled() ? NFC_OK : NFC_DISABLED;
    }

    public void addOnReceiveNfcListener(OnReceiveNfcListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        if (adapter != null && adapter.isEnabled()) {
            // SINGLE_TOP sends the tag to the running instance through onNewIntent instead of
            // starting a new copy of the screen. The PendingIntent is mutable so the system can
            // add the tag extras to it. With null filters and tech lists, every kind of tag is
            // dispatched.
            Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
            adapter.enableForegroundDispatch(activity, pending, null, null);
        }
    }

    public void onPause() {
        // isEnabled is checked again here, so if NFC was turned off after onResume, the disable
        // call is skipped.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        // An intent without EXTRA_TAG leaves both the saved tag and the listener untouched.
        Tag received = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (received == null) {
            return;
        }
        // The tag is saved before the listener runs, so the listener can call getTagId or
        // writeNfcData on it.
        tag = received;
        if (listener != null) {
            listener.onReceiveNfc(received);
        }
    }

    /**
     * The last tag's id as upper-case hex, or null before a tag came.
     */
    public String getTagId() {
        if (tag == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : tag.getId()) {
            // %02X on a byte gives two unsigned hex digits; for example, the bytes 0x04 and 0xA3
            // give "04A3". The result is twice as long as the id.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Writes the text as the tag's NDEF text record.
     */
    public void writeNfcData(String text, NfcWriteCallback callback) {
        // No tag and a tag without NDEF both give code 1.
        Ndef ndef = tag == null ? null : Ndef.get(tag);
        if (ndef == null) {
            callback.onFail(1, "not an NDEF tag");
            return;
        }
        try {
            ndef.connect();
            // The tag's content is replaced by one text record, language "en". Any exception from
            // connect or write gives code 2, and a null message is passed on as the text "null".
            ndef.writeNdefMessage(new NdefMessage(NdefRecord.createTextRecord("en", text)));
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFail(2, String.valueOf(e.getMessage()));
        } finally {
            // The connection is closed on both success and failure. Errors from close are
            // swallowed, so the callback already given stands.
            try {
                ndef.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }

    /**
     * Makes the tag read-only; false when it can't be.
     */
    public boolean lockTag() {
        // Returns false when there is no tag, the tag has no NDEF, it cannot be made read-only, or
        // any call throws.
        Ndef ndef = tag == null ? null : Ndef.get(tag);
        if (ndef == null) {
            return false;
        }
        try {
            ndef.connect();
            // The && means makeReadOnly is only tried when canMakeReadOnly allows it. Making the
            // tag read-only is permanent.
            return ndef.canMakeReadOnly() && ndef.makeReadOnly();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                ndef.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }
}
