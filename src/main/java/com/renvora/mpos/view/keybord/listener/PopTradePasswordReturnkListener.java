package com.renvora.mpos.view.keybord.listener;

public interface PopTradePasswordReturnkListener {
    /**
     * The typed password, encrypted for the server.
     */
    void passwordReturn(String password);

    void passwordReturnErr(String msg);
}
