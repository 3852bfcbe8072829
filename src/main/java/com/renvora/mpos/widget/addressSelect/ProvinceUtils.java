/*
 * Static helpers that read the three region levels from T_REGION in the asset database jlacc.db
 * through the shared AssetsDatabaseManager, plus name and index helpers for the wheels. Provinces
 * are rows with REGION_RANK '1'; cities and areas, ranks '2' and '3', are the rows whose
 * REGION_SUPERIOR_ID equals the parent's REGION_ID.
 */
package com.renvora.mpos.widget.addressSelect;

import android.text.TextUtils;

import com.renvora.mpos.WXApplication;

import java.util.ArrayList;
import java.util.List;

public class ProvinceUtils {
    public static String db_name = "jlacc.db";

    /**
     * Built when the class is first used, from the application context.
     */
    static AssetsDatabaseManager manager = AssetsDatabaseManager.getManager(WXApplication.getAppContext());

    /**
     * 获取省份列表
     */
    public static List<RegionBean> getProvinces(){

        // The list methods return a non-null list, empty when the query returns null.
        List<RegionBean> list = new ArrayList<>();
        String sql ="select * from T_REGION where REGION_RANK = '1'";
        ArrayList<RegionBean> result = manager.query(db_name,sql);
        if(result!=null){
            list.addAll(result);
        }
        return list;
    }
    public static RegionBean getRegionById(String regionId){

        List<RegionBean> list = new ArrayList<>();
        // Returns the first matching row or null; the id is placed into the SQL text as given.
        String sql ="select * from T_REGION where  REGION_ID= "+regionId;
        ArrayList<RegionBean> result = manager.query(db_name,sql);
        if(result!=null){
            list.addAll(result);
        }
        if(list.size()>0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取城市列表
     */
    public static List<RegionBean> getCities(RegionBean provice){
        List<RegionBean> list = new ArrayList<>();
        // A null parent yields an empty list without running a query.
        if(provice!=null) {
            String sql = "select * from T_REGION where REGION_SUPERIOR_ID = '" + provice.getREGION_ID() + "' and REGION_RANK='2'";
            ArrayList<RegionBean> result = manager.query(db_name, sql);
            if (result != null) {
                list.addAll(result);
            }
        }
        return list;
    }

    public static List<RegionBean> getArea(RegionBean city){
        List<RegionBean> list = new ArrayList<>();
        if(city!=null) {
            String sql = "select * from T_REGION where REGION_SUPERIOR_ID = '" + city.getREGION_ID() + "' and REGION_RANK='3'";
            ArrayList<RegionBean> result = manager.query(db_name, sql);
            if (result != null) {
                list.addAll(result);
            }
        }
        return list;
    }
    
    public static List<String> getStringItemsFromRegion(List<RegionBean> regions){
        List<String> names = new ArrayList<>();
        for(RegionBean region:regions){
            names.add(region.getREGION_NAME());
        }
        return names;
    }

    /**
     * Returns the first index whose REGION_ID equals selectCode, or -1 for an empty code or no
     * match; e.g. ids 11, 12 with code 12 gives 1.
     */
    public static int getSelectRegrionIndexFromList(List<RegionBean> regions,String selectCode){
        if(TextUtils.isEmpty(selectCode))
            return -1;
        for(int i=0;i<regions.size();i++){
            RegionBean region =regions.get(i);
            if(selectCode.equals(region.getREGION_ID())){
                return i;
            }
        }
        return -1;
    }

    
}
