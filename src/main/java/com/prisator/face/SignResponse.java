package com.prisator.face;

/**
 * The signing server's answer: a ticket for the face SDK and how long it lasts.
 */
public class SignResponse {
    private String ret_code;
    private String ret_msg;
    private String ticket;
    private String expire_in;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getTicket() {
        return ticket;
    }

    public String getExpire_in() {
        return expire_in;
    }
}
