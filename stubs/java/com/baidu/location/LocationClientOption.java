// Stand-in for the Baidu location SDK's options (not served by any registry): LocationClient reads only the scan span.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;

    // The stand-in hands on the device's fixes as they are: mode, coordinate type and address take no part.
    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
