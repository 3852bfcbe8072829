/*
 * Defines the string names under which user, session, device and key data are stored and looked
 * up, so a writer and reader must use the same constant.
 */
package com.renvora.mpos.common;

public class SpKeys {

    public final static String KEY_USERS = "KEY_USERS";
    public final static String KEY_POS_SN = "KEY_POS_SN";
    public final static String KEY_CA_NUMBER = "KEY_CA_NUMBER";
    /**
     * Unlike most names here, this and the next are not final, so the name used for an AES key can
     * be changed at runtime.
     */
    public static String KEY_AES = "AES_KEY";
    public static String JLCARD_KEY_AES = "JLCARD_AES_KEY";
    public final static String KEY_COOKIE = "KEY_COOKIE";
    public final static String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    public final static String KEY_CURRENT_ORDER_ID = "KEY_CURRENT_ORDER_ID";
    public final static String KEY_INDEX = "KEY_INDEX_ENVIRONMEN";
    public final static String KEY_USER_ID_CURRENT = "KEY_USER_ID_CURRENT";
    public final static String KEY_ADS_PAGE = "KEY_ADS_PAGE";
    public final static String KEY_AGREE_PRIVATE_PROTOCOL = "KEY_AGREE_PRIVATE_PROTOCOL";
    /**
     * The server address that AppConfig.serverUrl() reads.
     */
    public final static String KEY_SERVER = "KEY_SERVER";
}
