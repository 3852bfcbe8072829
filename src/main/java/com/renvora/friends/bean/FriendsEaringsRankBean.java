/*
 * Holds one ranked entry: a display name, phone, nickname, level name, numeric level, a double
 * total and an int rank, each with a plain getter and setter and no other logic.
 */
package com.renvora.friends.bean;

public class FriendsEaringsRankBean{
    private String name;
    private String TELPHONE;
    private String NICKNAME;
    private String LV_NAME;
    private int LV;
    /**
     * A double, so a total with a fractional part fits; it reads 0.0 until setSUM is called.
     */
    private double SUM;
    /**
     * Defaults to 0 until set.
     */
    private int RANK;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTELPHONE() {
        return TELPHONE;
    }

    public void setTELPHONE(String TELPHONE) {
        this.TELPHONE = TELPHONE;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    public String getLV_NAME() {
        return LV_NAME;
    }

    public void setLV_NAME(String LV_NAME) {
        this.LV_NAME = LV_NAME;
    }

    public int getLV() {
        return LV;
    }

    public void setLV(int LV) {
        this.LV = LV;
    }

    public double getSUM() {
        return SUM;
    }

    public void setSUM(double SUM) {
        this.SUM = SUM;
    }

    public int getRANK() {
        return RANK;
    }

    public void setRANK(int RANK) {
        this.RANK = RANK;
    }
}
