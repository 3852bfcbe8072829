/*
 * Holds the result of an access-token request in four string fields on top of BaseResponse, and
 * lets it travel between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same four fields in the same order, and CREATOR is how the platform
 * rebuilds an instance from a Parcel.
 */
package com.renvora.mpos.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessTokenResponse extends BaseResponse implements Parcelable {

    /**
     * 绑定状态 00-表示未绑定，绑定页面输入账号密码，01-已绑定直接登录，02-解绑本地显示账号密码 03-未安装微信，直接显示账号和密码
     */
    private String bind_status;
    private String access_token;
    /**
     * union_id
     */
    private String union_id;

    /**
     * platform
     */
    private String platform;

    public String getBind_status() {
        return bind_status;
    }

    public void setBind_status(String bind_status) {
        this.bind_status = bind_status;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }


    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public AccessTokenResponse() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: bind_status, access_token,
     * union_id, then platform. Reordering either side without the other would put each value into
     * the wrong field.
     */
    protected AccessTokenResponse(Parcel in) {
        bind_status = in.readString();
        access_token = in.readString();
        union_id = in.readString();
        platform = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bind_status);
        dest.writeString(access_token);
        dest.writeString(union_id);
        dest.writeString(platform);
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<AccessTokenResponse> CREATOR = new Creator<AccessTokenResponse>() {
        @Override
        public AccessTokenResponse createFromParcel(Parcel in) {
            return new AccessTokenResponse(in);
        }

        @Override
        public AccessTokenResponse[] newArray(int size) {
            return new AccessTokenResponse[size];
        }
    };


}
