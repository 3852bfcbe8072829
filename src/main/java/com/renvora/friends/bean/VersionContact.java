/*
 * Pairs a phone number with an int version, both changeable after construction; DbHelper stores
 * one row per pair, and getDifferentFromLocal compares versions by phone.
 */
package com.renvora.friends.bean;

public class VersionContact {
    private String phone;
    private int version;

    public VersionContact(String phone, int version) {
        this.phone = phone;
        this.version = version;
    }

    public String getPhone(){
        return phone;
    }

    public int getVersion(){
        return version;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setVersion(int version){
        this.version = version;
    }

    @Override
    public String toString() {
        return "phone--->"+phone+" version--->"+version;
    }
}
