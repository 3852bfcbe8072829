/*
 * Order list tab that sends an empty string as the status in every request.
 */
package com.renvora.deviceOrder.fragment;

public class AllOrderFragment extends BaseOrderFragment {


    @Override
    public String getStatus() {
        return "";
    }
}
