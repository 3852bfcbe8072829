/*
 * Holds one friend as shown in the list: FriendsListFragment.readJsonToView fills it from one
 * FRIENDS JSON object, then sets name, sortLetters and isFirst for grouping and display.
 */
package com.renvora.friends.bean;

public class GroupMemberBean{
    private String name;
    private String TELPHONE;
    private String NICKNAME;
    private String LV_NAME;
    private int LV;
    /**
     * One uppercase letter A to Z from the name's pinyin, or "#" for anything else; the sort and
     * the side bar index both use it.
     */
    private String sortLetters;
    /**
     * Starts false; sortMemberList sets it true on the first entry of each letter run and never
     * clears it.
     */
    private boolean isFirst= false;

    public void setName(String name) {
        this.name = name;
    }

    public String getLV_NAME() {
        return LV_NAME;
    }

    public void setLV_NAME(String LV_NAME) {
        this.LV_NAME = LV_NAME;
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

    public int getLV() {
        return LV;
    }

    public void setLV(int LV) {
        this.LV = LV;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public String getName() {
        return name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
