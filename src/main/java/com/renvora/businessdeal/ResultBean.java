/*
 * Serializable holder for the result fields of a swipe (usual-card marker, amounts, fee, card and
 * order numbers, sign), all kept as strings.
 */
package com.renvora.businessdeal;

import java.io.Serializable;

/**
 * The getters return the stored strings unchanged and the setters store them without checks, so an
 * unset field reads as null; sign has no accessor here.
 */
public class ResultBean implements Serializable{
	
	private String is_offen_use_card;
	private String add_mount;
    private String fee;
	private String swipe_mount;
	private String card_no;
	private String order_no;
    private String sign;

    public String getIs_offen_use_card() {
        return is_offen_use_card;
    }

    public void setIs_offen_use_card(String is_offen_use_card) {
        this.is_offen_use_card = is_offen_use_card;
    }

    public String getAdd_mount() {
		return add_mount;
	}
	public void setAdd_mount(String add_mount) {
		this.add_mount = add_mount;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getSwipe_mount() {
		return swipe_mount;
	}
	public void setSwipe_mount(String swipe_mount) {
		this.swipe_mount = swipe_mount;
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

}
