package com.renvora.mpos.bean.response;

/**
 * Answer of h/trans-srv/createPayOrder; face_flag "1" asks for a face check before paying.
 */
public class CreateOrderResponse extends BaseResponse {
    private String order_id;
    private String face_flag;

    public String getOrder_id() {
        return order_id;
    }

    public String getFace_flag() {
        return face_flag;
    }
}
