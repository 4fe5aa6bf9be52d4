/*
 * Holds a four-part score and builds new instances from JSON text through fromJson.
 */
package com.synotor.bluemango.data.db.model;

import android.text.TextUtils;

import io.realm.internal.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Rating {
    public int total; // 總分
    public int pitch; // 音調
    public float rhythm; // 節奏
    public int speed; // 速度

    /**
     * Acts as a factory: it never reads or changes this, but returns a fresh Rating. Absent keys
     * become 0. A null or empty string, text that fails to parse, or a non-numeric value yields
     * null, so callers must check the result.
     */
    public Rating fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                Rating rating = new Rating();
                rating.total = object.has("total") ? object.getInt("total") : 0;
                rating.pitch = object.has("pitch") ? object.getInt("pitch") : 0;
                rating.rhythm = object.has("rhythm") ? object.getInt("rhythm") : 0;
                rating.speed = object.has("speed") ? object.getInt("speed") : 0;
                return rating;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
