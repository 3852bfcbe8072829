/*
 * Serializable so that it can be passed between screens, for example as an intent extra. It holds
 * the card number, amount, name and ID card number, all as strings with plain getters and setters.
 */
package com.renvora.mpos.bean;

import java.io.Serializable;

/**
 * The card and person handed between the sign and the card authentication screens.
 */
public class DeliverBean implements Serializable {
    private String card_no;
    /**
     * Kept as text; no unit or format is enforced here.
     */
    private String amount;
    private String name;
    private String id_card_no;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }
}
