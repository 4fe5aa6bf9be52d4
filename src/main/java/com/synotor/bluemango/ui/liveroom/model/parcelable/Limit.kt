/*
 * Holds two integer limits plus a description, filled either from a Gson JsonObject or from a
 * Parcel. Parcel writing and reading follow the order base, chat, description, while the JSON path
 * sets only the keys it finds.
 */
package com.synotor.bluemango.ui.liveroom.model.parcelable

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.JsonObject

class Limit() : Parcelable {

    /**
     * 上课时间限制（分钟）
     */
    var base = 30

    /**
     * 文字聊天有效期限（分钟）
     */
    var chat = -1

    /**
     * 文字描述
     */
    var description = ""

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeInt(base)
        parcel.writeInt(chat)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        base = parcel.readInt()
        chat = parcel.readInt()
        // A null description reads back as empty, which matches the default.
        description = parcel.readString() ?: ""
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<Limit> {
        override fun createFromParcel(parcel: Parcel): Limit {
            return Limit(parcel)
        }

        override fun newArray(size: Int): Array<Limit?> {
            return arrayOfNulls(size)
        }
    }

    constructor(limitJson: JsonObject) : this() {
        // Keys are optional: {"chat": 5} sets chat to 5 and leaves base at 30 and description
        // empty.
        if (limitJson.has("base")) {
            base = limitJson.get("base").asInt
        }
        if (limitJson.has("chat")) {
            chat = limitJson.get("chat").asInt
        }
        if (limitJson.has("description")) {
            description = limitJson.get("description").asString
        }
    }
}
