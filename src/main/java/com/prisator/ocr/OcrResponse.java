/*
 * Carries what the ID card reader found on one side of a card, plus the path of the card picture
 * in filePah. Every field is text in the reader's own form. It only holds values, and any field
 * that was not filled stays null.
 */
package com.prisator.ocr;

/**
 * The fields read from one side of an ID card, and the picture of it.
 */
public class OcrResponse {
    private boolean front;
    private String cardNum;
    private String name;
    private String sex;
    private String address;
    private String nation;
    /**
     * Birth date and validDate are kept as text as read, not as parsed dates, so no format is
     * checked here.
     */
    private String birth;
    /**
     * The location of the card picture taken for this side.
     */
    private String filePah;
    private String validDate;
    private String office;

    public void setFront(boolean front) {
        this.front = front;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getFilePah() {
        return filePah;
    }

    public void setFilePah(String filePah) {
        this.filePah = filePah;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }
}
