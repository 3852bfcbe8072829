package com.renvora.buyOfficialPosition.adapter;

/**
 * The offer lists' name for the app's list adapter base.
 */
public abstract class MyBaseAdapter<T> extends com.renvora.deviceOrder.adapter.MyBaseAdapter<T> {
}
