/*
 * Mutable data holder serialized by Gson, with mobile written as "phone" and nationCode as
 * "nation_code", while type selects delivery through the SMS or PhoneCall constants.
 */
package com.synotor.bluemango.data.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.internal.Keep;

/**
 * 建立取得簡訊驗證碼的請求物件
 */
@Keep
public class GetSmsCodeRequest {

    /**
     * 用簡訊傳送驗證碼
     */
    public static final int SMS = 1;
    /**
     * 用電話傳送驗證碼
     */
    public static final int PhoneCall = 2;

    // 電話號碼
    @Expose
    @SerializedName("phone")
    private String mobile;

    // 國碼
    @Expose
    @SerializedName("nation_code")
    private String nationCode;

    // 類別
    private int type;

    public GetSmsCodeRequest(String mobile, String nationCode, int type) {
        this.mobile = mobile;
        this.nationCode = nationCode;
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNationCode() {
        return nationCode;
    }

    public int getType() {
        return type;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "GetSmsCodeRequest{" +
                "mobile='" + mobile + '\'' +
                ", nationCode='" + nationCode + '\'' +
                ", type=" + type +
                '}';
    }

}
