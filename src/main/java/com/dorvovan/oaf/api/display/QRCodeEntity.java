/*
 * Holds what is needed to show one QR code: how long it stays, its x and y position, and the text
 * it encodes, all readable and changeable through getters and setters.
 */
package com.dorvovan.oaf.api.display;

public class QRCodeEntity {

    /*************************************************
     * 有效时间
     *************************************************/
    private int keepTime;
    /*************************************************
     * x坐标
     *************************************************/
    private int xPosition;
    /*************************************************
     * y坐标
     *************************************************/
    private int yPosition;
    /*************************************************
     * 二维码内容
     *************************************************/
    private String content;
    /**
     * Private, so callers must supply all four values through the public constructor.
     */
    private QRCodeEntity() {
    }
    /**
     * No check is made on coordinates, keep time or content, so negative numbers or null content
     * are stored as given.
     */
    public QRCodeEntity(int keepTime, int xPosition, int yPosition, String content) {
        this.keepTime = keepTime;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.content = content;
    }

    public int getKeepTime(){
        return keepTime;
    }
    /**
     * The accessor names use X_position and Y_position with underscores although the fields are
     * xPosition and yPosition; callers must use these names.
     */
    public int getX_position(){
        return xPosition;
    }
    public int getY_position(){
        return yPosition;
    }
    public String getContent(){
        return content;
    }
    public void setKeepTime(int keepTime){
        this.keepTime = keepTime;
    }
    public void setX_position(int xPosition){
        this.xPosition = xPosition;
    }
    public void setY_position(int yPosition){
        this.yPosition = yPosition;
    }
    public void setContent(String content){
        this.content = content;
    }

}
