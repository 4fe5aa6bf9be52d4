/*
 * Stores a pending retry record in Realm and turns it back into JSON. The init block gives every
 * new RetryObject a random UUID and the creation time in milliseconds. Builder then adds the
 * owner, the type, the operator and the target. toJson produces the record for sending, and
 * getDataJson parses the free-form data payload.
 */
package com.synotor.bluemango.data.db.model

import android.text.TextUtils
import com.synotor.bluemango.data.network.model.RetryOperator
import com.synotor.bluemango.data.network.model.RetryType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.internal.Keep
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

@Keep
open class RetryObject() : RealmObject() {
    @PrimaryKey
    var uuid: String
    var userUuid: String
    var type: String
    var ctime: String
    var operator: String
    var targetUuid: String
    var data: String

    init {
        this.uuid = UUID.randomUUID().toString()
        this.userUuid = ""
        this.type = ""
        this.ctime = System.currentTimeMillis().toString()
        this.operator = ""
        this.targetUuid = ""
        this.data = ""
    }

    class Builder(userUuid: String) {
        /**
         * Each builder holds one instance, and build returns that same object. Calling build twice
         * yields the same record, and setters called after build still change it.
         */
        private var retryObject: RetryObject

        init {
            retryObject = RetryObject()
            retryObject.userUuid = userUuid
        }

        fun setType(type: RetryType): Builder {
            retryObject.type = type.alias
            return this
        }

        fun setOperator(operator: RetryOperator): Builder {
            retryObject.operator = operator.alias
            return this
        }

        fun setTargetUuid(targetUuid: String): Builder {
            retryObject.targetUuid = targetUuid
            return this
        }

        fun setData(data: String): Builder {
            retryObject.data = data
            return this
        }

        fun build(): RetryObject {
            return retryObject
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", uuid)
            put("type", type)
            put("operator", operator)
            put("targetUuid", targetUuid)
            put("data", data)
        }
    }

    /**
     * Never throws. An empty data string gives an empty JSONObject, and one that fails to parse
     * prints its stack trace and also gives an empty JSONObject.
     */
    fun getDataJson(): JSONObject {
        if (TextUtils.isEmpty(data)) {
            return JSONObject()
        }

        return try {
            JSONObject(data)
        } catch (e: JSONException) {
            e.printStackTrace()
            JSONObject()
        }
    }
}
