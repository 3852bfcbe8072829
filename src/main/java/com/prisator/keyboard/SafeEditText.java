/*
 * Keeps the real input of a masked field in a list of string pieces, apart from the text the view
 * shows, which goes through AsteriskPasswordTransformationMethod. Callers add and remove pieces
 * with insert and delete and read the joined result with getValue. A text watcher compares the
 * shown text with the stored value and wipes both when they drift apart, while the cursor is held
 * at the end.
 */
package com.prisator.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * <p>安全输入框</p>
 * <p>输入框显示的内容是不可见的，实际内容存在于集合当中</p>
 */
public class SafeEditText extends ClearEditText {

    /**
     * 最大输入长度
     */
    private int maxLength = Integer.MAX_VALUE;
    /**
     * Real content, one entry per insert call; an entry may hold more than one character, and
     * getValue joins entries in list order.
     */
    private ArrayList<String> text = new ArrayList<>();
    private Editable editable;

    public SafeEditText(Context context) {
        super(context);
        // init runs after the field initializers, so testWatcher is already set when it is
        // registered.
        init();
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SafeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public Editable getEditableText() {
        return super.getEditableText();
    }

    private void init() {
        setTransformationMethod(new AsteriskPasswordTransformationMethod());
        // 自动填充会跳过软键盘事件，所以需要增加监听，辅助清理内容
        addTextChangedListener(testWatcher);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    /**
     * 随机插入内容
     *
     * @param string   插入的内容数据
     * @param position 插入的位置，0-数组长度
     */
    public void insert(String string, int position) {
        // Calls made when the list already holds maxLength entries, or with a position outside 0
        // to size, are dropped silently. Example: with pieces "1" and "2", insert("3", 2) appends,
        // and getValue gives "123".
        if (text.size() < maxLength && position >= 0 && position <= text.size()) {
            text.add(position, string);
        }
    }

    /**
     * 随意删除内容
     */
    public void delete(int position) {
        if (position >= 0 && position < text.size()) {
            text.remove(position);
        }
    }

    public String getValue() {
        // An empty list gives "".
        String value = "";
        for (int i = 0; i < text.size(); i++) {
            value += text.get(i);
        }
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        text.clear();
        // Emptying the shown text fires the watcher with empty content, which returns at once, so
        // this does not loop.
        setText("");
    }

    /**
     * 显示的内容与集合内的内容不一致时，清空内容
     */
    private TextWatcher testWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null)
                clearAutoCompleteContent(s.toString());
        }
    };

    private void clearAutoCompleteContent(String content) {
        // Empty shown text needs no check. Otherwise the field is cleared when no value is stored,
        // or when the shown text is longer than the stored value: stored "12" with shown "123"
        // clears, while shown "12" or shorter is kept.
        if (TextUtils.isEmpty(content))
            return;
        String value = getValue();
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(content))
                clear();
        } else {
            if (value.length() < content.length()) {
                clear();
            }
        }
    }

    private String replace(String string) {
        String replace = "";
        if (!TextUtils.isEmpty(string)) {
            for (int i = 0, len = string.length(); i < len; i++)
                replace += "*";
        }
        return replace;
    }

}
