/*
 * Wraps a list of goods that starts as null, so getGOODS returns null until setGOODS is called.
 */
package com.renvora.deviceOrder.bean;

import java.util.List;

public class GoodsBean {
    private List<goodbean> GOODS=null;

    public void setGOODS(List<goodbean> GOODS) {
        this.GOODS = GOODS;
    }



    public List<goodbean> getGOODS() {
        return GOODS;
    }
}
