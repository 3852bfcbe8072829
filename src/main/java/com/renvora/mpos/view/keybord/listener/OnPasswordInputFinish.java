package com.renvora.mpos.view.keybord.listener;

public interface OnPasswordInputFinish {
    /**
     * All digits of the password are typed.
     */
    void inputFinish(String password);
}
