/*
 * Gson-mapped login result carrying the new-user flag, token, server time, user record and an
 * account id that may arrive under either of two keys.
 */
package com.synotor.bluemango.data.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synotor.bluemango.data.db.model.User;

import io.realm.internal.Keep;

@Keep
public class LoginResponse {


    @Expose
    @SerializedName("is_new")
    private boolean isNew;

    @Expose
    @SerializedName("user_uuid")
    private String legacyUuid;
    @Expose
    @SerializedName("account_uuid")
    private String uuid;


    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    @Expose
    @SerializedName("user_info")
    private User user;

    /**
     * serverTime is kept as the raw string from the response; nothing here parses it.
     */
    public String getServerTime() {
        return serverTime;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * Prefers account_uuid and falls back to user_uuid only when account_uuid is null. setUuid
     * writes only the account_uuid field, so setUuid(null) makes this return the user_uuid value
     * again.
     */
    public String getUuid() {
        return uuid != null ? uuid : legacyUuid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
