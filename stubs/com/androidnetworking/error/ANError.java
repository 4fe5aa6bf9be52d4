package com.androidnetworking.error;

import com.google.gson.Gson;

/**
 * Stand-in for Fast-Android-Networking's ANError (com.androidnetworking.error), the error the app's
 * API calls fail with (its code names it ApiException too). The library is not served, so this
 * class carries what the callers read: the HTTP status (errorCode), the response body (errorBody),
 * a short kind (errorDetail) and the body parsed into a given class.
 */
public class ANError extends Exception {

    private int errorCode = 0;
    private String errorBody;
    private String errorDetail;

    public ANError() {
    }

    public ANError(Throwable throwable) {
        super(throwable);
    }

    public ANError(String message, Throwable throwable) {
        super(message, throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** The error body parsed as JSON into {@code type}; null when there is no body or it does not parse. */
    public <T> T getErrorAsObject(Class<T> type) {
        if (errorBody == null || errorBody.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
