/*
 * Carries one fix from LocationManager to its listener and to getLocationData callers. Every field
 * is text, and any field the geocoder gave no value for stays null.
 */
package com.prisator.opensdk.location.bean;

/**
 * One location fix: coordinates as decimal text, and the place it lies in.
 */
public class LocationData {
    /**
     * Decimal text of the double as String.valueOf writes it, e.g. "31.2304".
     */
    private String latitude;
    private String longitude;
    /**
     * LocationManager fills province, city, district, address and areaCode from the geocoded
     * address's admin area, locality, sub-locality, first line and postal code.
     */
    private String province;
    private String city;
    private String district;
    private String address;
    private String areaCode;
    private String cityCode;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public String toString() {
        // The place parts run together with no separator, and null parts print as "null".
        return "LocationData{" + latitude + "," + longitude + " " + province + city + district + " " + address + "}";
    }
}
