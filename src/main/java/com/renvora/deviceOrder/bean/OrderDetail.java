/*
 * Groups the data for one order into five parts: the order itself, a list of gifts, the person it
 * was given to, an address and a store terminal. Each part is a non-static inner class, so its
 * instances keep a reference to the enclosing OrderDetail and must be created through one. None of
 * these classes has setters. Fields are package-private, or private in Store, so they are filled
 * by code in this package or by reflection, and readers use the getters. The outer toString chains
 * into the parts' own toString methods.
 */
package com.renvora.deviceOrder.bean;

import java.util.List;

public class OrderDetail{
    /**
     * Builds its text from each part's toString. Order, Gift, GivePerson and Store override it but
     * Address does not, so ADDRESS prints as a class name and hash code, and any part left unset
     * prints as null.
     */
    @Override
    public String toString() {
        return "OrderDetail{" +
                "ORDER=" + ORDER +
                ", GIFT=" + GIFT +
                ", GIVE_PERSON=" + GIVE_PERSON +
                ", ADDRESS=" + ADDRESS +
                ", STORE=" + STORE +
                '}';
    }

    Order ORDER;
    /**
     * Holds zero or more gifts, or null if nothing filled it. getGIFT returns it unchanged, so
     * callers must check for null before iterating.
     */
    List<Gift> GIFT;
    GivePerson GIVE_PERSON;
    Address ADDRESS;
    Store STORE;

    public Order getORDER() {
        return ORDER;
    }

    public List<Gift> getGIFT() {
        return GIFT;
    }

    public GivePerson getGIVE_PERSON() {
        return GIVE_PERSON;
    }

    public Address getADDRESS() {
        return ADDRESS;
    }

    public Store getSTORE() {
        return STORE;
    }

    /**
     * Store's fields are private, so apart from reflection only code inside OrderDetail can write
     * them, and the code shown here only reads them.
     */
    public class Store{
        private String TERMPHYNO;
        private boolean ISKEYBORD;
        private String TERMKEYPAD;

        @Override
        public String toString() {
            return "Store{" +
                    "TERMPHYNO='" + TERMPHYNO + '\'' +
                    ", ISKEYBORD=" + ISKEYBORD +
                    ", TERMKEYPAD='" + TERMKEYPAD + '\'' +
                    '}';
        }

        public String getTERMPHYNO() {
            return TERMPHYNO;
        }

        /**
         * This accessor has no get or is prefix, so tools that find bean properties by those
         * prefixes will not list ISKEYBORD.
         */
        public boolean ISKEYBORD() {
            return ISKEYBORD;
        }

        public String getTERMKEYPAD() {
            return TERMKEYPAD;
        }
    }


    public class Order{

        /**
         * Covers every Order field except GOODSTYPE and GOODS_COLOR, which are reachable only
         * through their getters.
         */
        @Override
        public String toString() {
            return "Order{" +
                    "ORDER_ID='" + ORDER_ID + '\'' +
                    ", ORDER_NUMBER='" + ORDER_NUMBER + '\'' +
                    ", ORDER_AMOUNT=" + ORDER_AMOUNT +
                    ", DISCOUNT_AMOUNT=" + DISCOUNT_AMOUNT +
                    ", ORDER_STATUS=" + ORDER_STATUS +
                    ", ORDER_STATUS_NAME='" + ORDER_STATUS_NAME + '\'' +
                    ", ORDER_DATE='" + ORDER_DATE + '\'' +
                    ", PAY_MODE='" + PAY_MODE + '\'' +
                    ", PAY_MODE_NAME='" + PAY_MODE_NAME + '\'' +
                    ", PAY_DATE='" + PAY_DATE + '\'' +
                    ", BUY_STATUS=" + BUY_STATUS +
                    ", NUM=" + NUM +
                    ", GOODSNAME='" + GOODSNAME + '\'' +
                    ", PRICE=" + PRICE +
                    ", ORDER_SRC=" + ORDER_SRC +
                    ", TIME=" + TIME +
                    '}';
        }

        String ORDER_ID ;
        String ORDER_NUMBER ;
        /**
         * ORDER_AMOUNT, DISCOUNT_AMOUNT and PRICE are doubles, so sums of them can carry binary
         * rounding error. Round them before display or comparison.
         */
        double ORDER_AMOUNT;
        double DISCOUNT_AMOUNT ;
        /**
         * The status, buy status, count, source and time fields are plain ints that read 0 when
         * never set, so 0 cannot be told apart from a missing value.
         */
        int ORDER_STATUS ;
        String ORDER_STATUS_NAME ;
        /**
         * Dates stay as strings exactly as supplied, and nothing here parses or checks their
         * format.
         */
        String ORDER_DATE ;
        String PAY_MODE;
        String PAY_MODE_NAME;
        String PAY_DATE ;
        int BUY_STATUS ;
        int NUM;
        String GOODSNAME;
        double PRICE;
        public int getGOODSTYPE() {
            return GOODSTYPE;
        }

        public int getGOODS_COLOR() {
            return GOODS_COLOR;
        }




        public int getNUM() {
            return NUM;
        }

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public int getTIME() {
            return TIME;
        }

        public int getORDER_SRC() {
            return ORDER_SRC;
        }

        int ORDER_SRC ;
        int TIME ;
        int GOODSTYPE;
        int GOODS_COLOR;

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public double getORDER_AMOUNT() {
            return ORDER_AMOUNT;
        }

        public double getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }

        public int getORDER_STATUS() {
            return ORDER_STATUS;
        }

        public String getORDER_STATUS_NAME() {
            return ORDER_STATUS_NAME;
        }

        public String getORDER_DATE() {
            return ORDER_DATE;
        }

        public String getPAY_MODE() {
            return PAY_MODE;
        }

        public String getGOODSNAME() {
            return GOODSNAME;
        }

        public double getPRICE() {
            return PRICE;
        }

        public String getPAY_MODE_NAME() {
            return PAY_MODE_NAME;
        }

        public String getPAY_DATE() {
            return PAY_DATE;
        }

        public int getBUY_STATUS() {
            return BUY_STATUS;
        }
    }

    /**
     * One entry of GIFT, with a string name, a double VALUE and a string GIFT_TYPE.
     */
    public class Gift{
        public String getGIFT_TYPE() {
            return GIFT_TYPE;
        }

        @Override
        public String toString() {
            return "Gift{" +
                    "GIFTNAME='" + GIFTNAME + '\'' +
                    ", VALUE=" + VALUE +
                    ", GIFT_TYPE='" + GIFT_TYPE + '\'' +
                    '}';
        }

        String GIFTNAME ;
        double VALUE ;
        String GIFT_TYPE ;

        public String getGIFTNAME() {
            return GIFTNAME;
        }

        public double getVALUE() {
            return VALUE;
        }
    }
    public class GivePerson{
        @Override
        public String toString() {
            return "GivePerson{" +
                    "PHONE='" + PHONE + '\'' +
                    ", GIVE_DATE='" + GIVE_DATE + '\'' +
                    ", OVER_DATE='" + OVER_DATE + '\'' +
                    ", FLAG=" + FLAG +
                    ", RECEIVE_DATE='" + RECEIVE_DATE + '\'' +
                    '}';
        }

        String PHONE ;
        String GIVE_DATE ;
        String OVER_DATE ;
        /**
         * FLAG is an int and reads 0 when never set.
         */
        int FLAG ;
        String RECEIVE_DATE ;

        public String getPHONE() {
            return PHONE;
        }

        public String getGIVE_DATE() {
            return GIVE_DATE;
        }

        public String getOVER_DATE() {
            return OVER_DATE;
        }

        public int getFLAG() {
            return FLAG;
        }

        public String getRECEIVE_DATE() {
            return RECEIVE_DATE;
        }
    }
    /**
     * Holds eight string fields, each exposed by a getter of the same name. None has a default or
     * any validation, so unset fields read null.
     */
    public class Address{
        String LOGISTIC_NO ;
        String LOGISTIC_COMPANY ;
        String SEND_DATE ;
        String RECEIPT_DATE ;
        String ACCEPT_PERSON ;
        String ADDRESS_DETAIL ;
        String ZIP_CODE ;
        String PHONE ;

        public String getLOGISTIC_NO() {
            return LOGISTIC_NO;
        }

        public String getLOGISTIC_COMPANY() {
            return LOGISTIC_COMPANY;
        }

        public String getSEND_DATE() {
            return SEND_DATE;
        }

        public String getRECEIPT_DATE() {
            return RECEIPT_DATE;
        }

        public String getACCEPT_PERSON() {
            return ACCEPT_PERSON;
        }

        public String getADDRESS_DETAIL() {
            return ADDRESS_DETAIL;
        }

        public String getZIP_CODE() {
            return ZIP_CODE;
        }

        public String getPHONE() {
            return PHONE;
        }
    }


}
