/*
 * Receives a location request's outcome: the location data, or a failure code and message.
 */
package com.prisator.opensdk.location.listener;

import com.prisator.opensdk.location.bean.LocationData;

public interface LocationListener {
    /**
     * 定位成功
     **/
    void onLocation(LocationData data);

    /**
     * 定位失败
     **/
    void onFail(int code, String msg);
}
