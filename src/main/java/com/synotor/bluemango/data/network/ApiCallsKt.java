/*
 * Static wrappers that fill in default arguments for ApiService calls and then forward to the
 * matching interface method. Each bit of defMask marks one parameter to replace with its default,
 * with bit 1 for the first argument after api, bit 2 for the second, and so on. The trailing
 * Object must be null, or the call throws UnsupportedOperationException.
 */
package com.synotor.bluemango.data.network;

import io.reactivex.Single;

import org.json.JSONObject;

// 介面方法預設參數的靜態實作
public abstract class ApiCallsKt {
    static {
        ApiService.Companion companion = ApiService.Companion;
    }

    public static Single getClientConfigFromServer(ApiService api, String token, boolean is_pad, int defMask, Object o) {
        if (o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getClientConfigFromServer");
        }
        if ((defMask & 1) != 0) {
            token = "";
        }
        if ((defMask & 2) != 0) {
            is_pad = false;
        }
        return api.getClientConfigFromServer(token, is_pad);
    }

    /**
     * 獲得登入者的資訊
     * */
    public static Single getMyInfo(ApiService api, String mobile_code, String new_pwd, boolean is_new_email, int defMask, Object o) {
        if (o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMyInfo");
        }
        // Example: defMask 5 (bits 1 and 4) sets mobile_code to "" and is_new_email to false, but
        // keeps the new_pwd that was passed in.
        if ((defMask & 1) != 0) {
            mobile_code = "";
        }
        if ((defMask & 2) != 0) {
            new_pwd = "";
        }
        if ((defMask & 4) != 0) {
            is_new_email = false;
        }
        return api.getMyInfo(mobile_code, new_pwd, is_new_email);
    }

    public static Single sendVideoChatStatus(ApiService api, JSONObject jsonObj, String path, int defMask, Object o) {
        if (o != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendVideoChatStatus");
        }
        // Bit 1 stands for jsonObj, which has no default, so only bit 2 is checked and path may
        // become null.
        if ((defMask & 2) != 0) {
            path = null;
        }
        return api.sendVideoChatStatus(jsonObj, path);
    }
}
