/*
 * A Weex component that wraps a SafeEditText driven by a custom on-screen keyboard. initAttrs
 * reads the placeholder, regex, type, maxlength, mode and style values from the component data
 * when the component is constructed. initComponentHostView then applies them to the edit view, and
 * createViewImpl attaches the keyboard through initSafeKeyBoard. Script code calls value() to
 * receive the input as an AES-encrypted, Base64-encoded JSON response, and dismiss() to hide the
 * keyboard. dismiss relies on keyboardUtil, so it works only after createViewImpl has run.
 */
package com.renvora.mpos.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.prisator.connect.utils.AESUtils;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.response.SafeTextResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.Base64Util;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.NumberUtil;
import com.renvora.mpos.util.StringUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.regex.Pattern;

public class WxSafeEditText extends WXComponent<SafeEditText> {

    private String type = "";
    private String hint = "";
    private String regex = "";
    private String fontSize;
    private String color;
    private String textAlign;
    private String maxLength;

    private String mode; //区别立刷的加密 和 财富卡的加密

    public KeyboardUtil keyboardUtil;
    /**
     * When mode equals "jlcard", value() encrypts with jlcardAesKey. Any other mode, including the
     * string "null" stored when the attribute is missing, uses aesKey.
     */
    private final String MODE_JLCARD="jlcard";

    public WxSafeEditText(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        initAttrs(basicComponentData);
    }

    public WxSafeEditText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        initAttrs(basicComponentData);
    }

    /**
     * The two lazy constructors skip initAttrs, so the host view gets the defaults: an empty hint,
     * text size 15, hint colour #999999, and no regex check.
     */
    public WxSafeEditText(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public WxSafeEditText(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    private void initAttrs(BasicComponentData basicComponentData) {
        if (basicComponentData != null) {
            // Concatenating with "" turns a missing attribute into the string "null", never a Java
            // null; a missing placeholder gives an empty hint.
            hint = basicComponentData.getAttrs().get("placeholder") != null ? basicComponentData.getAttrs().get("placeholder") + "" : "";
            regex = basicComponentData.getAttrs().get("regex") + "";
            type = basicComponentData.getAttrs().get("type") + "";
            maxLength = basicComponentData.getAttrs().get("maxlength") + "";
            mode = basicComponentData.getAttrs().get("mode")+"";
            fontSize = (String) basicComponentData.getStyles().get("fontSize");
            color = (String) basicComponentData.getStyles().get("color");
            textAlign = (String) basicComponentData.getStyles().get("textAlign");
            LogUtil.d("hint --->"+hint +"    mode--->"+mode);
        }
    }

    @Override
    protected SafeEditText initComponentHostView(@NonNull Context context) {
        SafeEditText editView = new SafeEditText(context);
        if (!StringUtil.isEmpty(hint)) {
            editView.setHint(hint);
        }

        if (!StringUtil.isEmpty(fontSize)) {
            // A style such as "30px" becomes "30" and is halved, giving a text size of 15.
            fontSize = fontSize.replace("px","");
            editView.setTextSize(NumberUtil.str2Float(fontSize)/2);
        } else {
            editView.setTextSize(15);
        }

        if (!StringUtil.isEmpty(color)) {
            // The colour style sets only the hint colour, not the entered text. Color.parseColor
            // throws IllegalArgumentException on a value it cannot parse.
            editView.setHintTextColor(Color.parseColor(color));
        } else {
            editView.setHintTextColor(Color.parseColor("#999999"));
        }

        // A maximum length of 20 applies when StringUtil reports maxLength as empty; otherwise the
        // parsed attribute value is used.
        if (!StringUtil.isEmpty(maxLength)) {
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NumberUtil.str2Int(maxLength))});
        } else {
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }

        if (!StringUtil.isEmpty(textAlign)){
            // A textAlign value other than left, center or right leaves the view's default
            // gravity.
            if ("left".equals(textAlign)) {
                editView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            if ("center".equals(textAlign)){
                editView.setGravity(Gravity.CENTER);
            }
            if ("right".equals(textAlign)){
                editView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            }
        }

        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus hides the keyboard. Passing null means no script callback is
                // invoked.
                if (!b) {
                    dismiss(null);
                }
            }
        });
        return editView;
    }

    @Override
    protected void createViewImpl() {
        super.createViewImpl();
        initSafeKeyBoard();
    }

    @JSMethod
    public void value(final JSCallback callback) {
        if (callback == null) return;
        String result = getHostView().getValue();
        if (TextUtils.isEmpty(result)) {
            // Empty input returns code 7401 with the placeholder text, or the fallback message if
            // there is none, and length "0".
            callback.invoke(getSafeTextResponse("7401", !TextUtils.isEmpty(hint) ? hint : "请输入合法的字符", "0", ""));
        } else if (!compile(result)) {
            // Input rejected by the regex also returns 7401, but reports its real length; for
            // example, "12ab" gives "4".
            callback.invoke(getSafeTextResponse("7401", !TextUtils.isEmpty(hint) ? hint : "请输入合法的字符", result.length() + "", ""));
        } else {
            byte[] encryptByte = null;
            LogUtil.d("hint --->"+hint +"    mode--->"+mode);
            if (MODE_JLCARD.equals(mode)){
                // Both the key and the input are turned into bytes with String.getBytes, the
                // platform default charset, before encryption.
                encryptByte = AESUtils.encrypt(AppConfig.jlcardAesKey().getBytes(), result.getBytes());
                LogUtil.d("财富卡方式加密");
            }else{
                encryptByte = AESUtils.encrypt(AppConfig.aesKey().getBytes(), result.getBytes());
                LogUtil.d("立刷方式加密");
            }
            String componentData = Base64Util.byteToBaseString(encryptByte);
            // On success, the response carries code "00", the plain-text length and the Base64
            // ciphertext, never the plain text.
            callback.invoke(getSafeTextResponse("00", "成功", result.length() + "", componentData));
        }

    }

    @JSMethod
    public void dismiss(JSCallback callback) {
        keyboardUtil.hideKeyboardLayout();
        if (callback == null) return;
        // Unlike value(), this response is a fixed JSON literal rather than a serialized
        // SafeTextResponse.
        callback.invoke("{\"ret_msg\":\"成功\",\"ret_code\":\"00\"}");
    }

    private String getSafeTextResponse(String ret_code, String ret_msg, String len, String text) {
        SafeTextResponse safeTextResponse = new SafeTextResponse();
        safeTextResponse.setRet_code(ret_code);
        safeTextResponse.setRet_msg(ret_msg);
        safeTextResponse.setLen(len);
        safeTextResponse.setText(text);
        // Each call builds a new Gson instance and returns the object serialized as JSON.
        return new Gson().toJson(safeTextResponse);
    }

    public boolean compile(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // The string "null" is what initAttrs stores when the regex attribute is missing. So both
        // an empty and an absent regex accept any non-empty input.
        if (TextUtils.isEmpty(regex) || "null".equals(regex)) {
            return true;
        }
        // matches() requires the whole input to match; for example, "\\d{6}" accepts "123456" but
        // rejects "1234567". The pattern is compiled on each call, so an invalid regex throws
        // PatternSyntaxException here.
        return Pattern.compile(regex).matcher(input).matches();
    }


    private void initSafeKeyBoard() {
        // The keyboard is laid out inside the view with ID container, found from the root of the
        // parent's real view. That view must exist in the hosting layout.
        ViewGroup rooRelativeLayout = (ViewGroup) getParent().getRealView().getRootView().findViewById(R.id.container);
        keyboardUtil = new KeyboardUtil(getContext(),
            rooRelativeLayout ,
            null);
        keyboardUtil.setInputType(KeyboardUtil.INPUTTYPE_ABC);
        keyboardUtil.setSafeEdittext(getHostView());
        // Type "number" opens the keyboard with input type 2; every other type uses INPUTTYPE_ABC.
        if ("number".equals(type)) {
            getHostView().setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 2, -1));
        } else {
            getHostView().setOnTouchListener(new KeyboardTouchListener(keyboardUtil, KeyboardUtil.INPUTTYPE_ABC, -1));
        }


        // This repeats the length limit from the InputFilter on the SafeEditText itself, using the
        // same default of 20.
        if (!StringUtil.isEmpty(maxLength)) {
            getHostView().setMaxLength(NumberUtil.str2Int(maxLength));

        } else {
            getHostView().setMaxLength(20);
        }
    }


}
