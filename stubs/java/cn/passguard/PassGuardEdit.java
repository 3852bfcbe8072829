// Stand-in for the PassGuard secure-keyboard field (not served by any registry; its own keyboard and native cipher are left out, so a
// plain stand-in): a real EditText that keeps what is typed, masks it, enforces the maximum length and the per-character input regex,
// and answers the MD5 (lower-case hex of the UTF-8 text) and the AES ciphertext (AES/ECB/PKCS5Padding with the cipher key, upper-case
// hex); both are "" while the field is empty. The cipher key is read as hex when it is hex for 16, 24 or 32 bytes, else as its UTF-8
// bytes. Showing and hiding the keyboard only set a flag; the keyboard-layout options change nothing.
package cn.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PassGuardEdit extends EditText {

    public static final int KEY_NONE_CHAOS = 0;
    public static final int KEY_CHAOS_SWITCH_VIEW = 2;

    private static String license;

    private String cipherKey;
    private int maxLength = -1;
    private Pattern inputRegex;
    private boolean keyBoardShowing;

    public PassGuardEdit(Context context) {
        super(context);
        useNumberPad(false);
    }

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        useNumberPad(false);
    }

    /** Kept as given; the stand-in checks no licence. */
    public static void setLicense(String license) {
        PassGuardEdit.license = license;
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    public void useNumberPad(boolean numberPad) {
        setInputType(numberPad
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        applyFilters();
    }

    /** Each typed character must match regex on its own. */
    public void setInputRegex(String regex) {
        inputRegex = regex == null ? null : Pattern.compile(regex);
        applyFilters();
    }

    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<>();
        if (inputRegex != null) {
            final Pattern pattern = inputRegex;
            filters.add(new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    StringBuilder kept = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        String c = String.valueOf(source.charAt(i));
                        if (pattern.matcher(c).matches()) {
                            kept.append(c);
                        }
                    }
                    return kept.length() == end - start ? null : kept;
                }
            });
        }
        if (maxLength >= 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        setFilters(filters.toArray(new InputFilter[0]));
    }

    // Layout options of the vendor keyboard, which the stand-in does not draw.
    public void setReorder(int reorder) {
    }

    public void setWatchOutside(boolean watchOutside) {
    }

    public void setButtonPress(boolean buttonPress) {
    }

    public void setButtonPressAnim(boolean buttonPressAnim) {
    }

    public void initPassGuardKeyBoard() {
    }

    public void StartPassGuardKeyBoard() {
        keyBoardShowing = true;
    }

    public void StopPassGuardKeyBoard() {
        keyBoardShowing = false;
    }

    public boolean isKeyBoardShowing() {
        return keyBoardShowing;
    }

    public void clear() {
        setText("");
    }

    public int getLength() {
        return getText().length();
    }

    public String getMD5() {
        String text = getText().toString();
        if (text.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(digest).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "" while the field is empty or no usable cipher key is set. */
    public String getAESCiphertext() {
        String text = getText().toString();
        byte[] key = keyBytes();
        if (text.isEmpty() || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] keyBytes() {
        if (cipherKey == null) {
            return null;
        }
        int hexBytes = cipherKey.length() / 2;
        if (cipherKey.matches("([0-9a-fA-F]{2})+") && (hexBytes == 16 || hexBytes == 24 || hexBytes == 32)) {
            byte[] key = new byte[hexBytes];
            for (int i = 0; i < hexBytes; i++) {
                key[i] = (byte) Integer.parseInt(cipherKey.substring(2 * i, 2 * i + 2), 16);
            }
            return key;
        }
        byte[] key = cipherKey.getBytes(StandardCharsets.UTF_8);
        return key.length == 16 || key.length == 24 || key.length == 32 ? key : null;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xff));
        }
        return out.toString();
    }
}
