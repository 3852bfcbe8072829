/*
 * Serializable holder for one T_REGION row, with every column kept as a String and filled by
 * column name in AssetsDatabaseManager.
 */
package com.renvora.mpos.widget.addressSelect;

import java.io.Serializable;

public class RegionBean implements Serializable{


    /**
     * REGION_ID : 500
     * REGION_RANK : 1
     * REGION_SUPERIOR_ID : 1
     * COUNTRY_ID : CN
     * VIRTUAL_REGION_SUPERIOR_ID : 1
     * REGION_TYPE : 2
     * REGION_NAME_PY_EN : CHONGQING
     * REGION_NAME : 重庆市
     * REGION_TEL_AREA_CODE : 023
     */

    private String REGION_ID;
    /**
     * Level of the region: ProvinceUtils queries '1' for provinces, '2' for cities and '3' for
     * areas.
     */
    private String REGION_RANK;
    /**
     * REGION_ID of the parent region; getCities and getArea select children by it.
     */
    private String REGION_SUPERIOR_ID;
    private String COUNTRY_ID;
    private String VIRTUAL_REGION_SUPERIOR_ID;
    private String REGION_TYPE;
    private String REGION_NAME_PY_EN;
    /**
     * Display name shown in the dialog wheels and copied into AddressBean together with REGION_ID.
     */
    private String REGION_NAME;
    private String REGION_TEL_AREA_CODE;

    /**
     * Compared with the preselect codes by getSelectRegrionIndexFromList; null if the query
     * returned no REGION_ID column.
     */
    public String getREGION_ID() {
        return REGION_ID;
    }

    public void setREGION_ID(String REGION_ID) {
        this.REGION_ID = REGION_ID;
    }

    public String getREGION_RANK() {
        return REGION_RANK;
    }

    public void setREGION_RANK(String REGION_RANK) {
        this.REGION_RANK = REGION_RANK;
    }

    public String getREGION_SUPERIOR_ID() {
        return REGION_SUPERIOR_ID;
    }

    public void setREGION_SUPERIOR_ID(String REGION_SUPERIOR_ID) {
        this.REGION_SUPERIOR_ID = REGION_SUPERIOR_ID;
    }

    public String getCOUNTRY_ID() {
        return COUNTRY_ID;
    }

    public void setCOUNTRY_ID(String COUNTRY_ID) {
        this.COUNTRY_ID = COUNTRY_ID;
    }

    public String getVIRTUAL_REGION_SUPERIOR_ID() {
        return VIRTUAL_REGION_SUPERIOR_ID;
    }

    public void setVIRTUAL_REGION_SUPERIOR_ID(String VIRTUAL_REGION_SUPERIOR_ID) {
        this.VIRTUAL_REGION_SUPERIOR_ID = VIRTUAL_REGION_SUPERIOR_ID;
    }

    public String getREGION_TYPE() {
        return REGION_TYPE;
    }

    public void setREGION_TYPE(String REGION_TYPE) {
        this.REGION_TYPE = REGION_TYPE;
    }

    public String getREGION_NAME_PY_EN() {
        return REGION_NAME_PY_EN;
    }

    public void setREGION_NAME_PY_EN(String REGION_NAME_PY_EN) {
        this.REGION_NAME_PY_EN = REGION_NAME_PY_EN;
    }

    public String getREGION_NAME() {
        return REGION_NAME;
    }

    public void setREGION_NAME(String REGION_NAME) {
        this.REGION_NAME = REGION_NAME;
    }

    public String getREGION_TEL_AREA_CODE() {
        return REGION_TEL_AREA_CODE;
    }

    public void setREGION_TEL_AREA_CODE(String REGION_TEL_AREA_CODE) {
        this.REGION_TEL_AREA_CODE = REGION_TEL_AREA_CODE;
    }

    @Override
    public String toString() {
        // Lists all nine fields; a null field prints as null.
        return "RegionBean{" +
                "REGION_ID='" + REGION_ID + '\'' +
                ", REGION_RANK='" + REGION_RANK + '\'' +
                ", REGION_SUPERIOR_ID='" + REGION_SUPERIOR_ID + '\'' +
                ", COUNTRY_ID='" + COUNTRY_ID + '\'' +
                ", VIRTUAL_REGION_SUPERIOR_ID='" + VIRTUAL_REGION_SUPERIOR_ID + '\'' +
                ", REGION_TYPE='" + REGION_TYPE + '\'' +
                ", REGION_NAME_PY_EN='" + REGION_NAME_PY_EN + '\'' +
                ", REGION_NAME='" + REGION_NAME + '\'' +
                ", REGION_TEL_AREA_CODE='" + REGION_TEL_AREA_CODE + '\'' +
                '}';
    }
}
