/*
 * Pairs an int count with a list of GroupMemberBean entries; the getters and setters pass the
 * stored values straight through.
 */
package com.renvora.friends.bean;

import java.util.List;

public class FriendsList{
    int TOTAL;
    List<GroupMemberBean> FRIENDS;

    public int getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(int TOTAL) {
        this.TOTAL = TOTAL;
    }

    public List<GroupMemberBean> getFRIENDS() {
        return FRIENDS;
    }

    public void setFRIENDS(List<GroupMemberBean> FRIENDS) {
        this.FRIENDS = FRIENDS;
    }
}
