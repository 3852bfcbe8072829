// Stand-in for the webank OCR SDK's identity-card result (not served by any registry).
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public String cardNum;
    public String name;
    public String sex;
    public String address;
    public String nation;
    public String birth;
    public String frontFullImageSrc;
    public String validDate;
    public String backFullImageSrc;
    public String office;
}
