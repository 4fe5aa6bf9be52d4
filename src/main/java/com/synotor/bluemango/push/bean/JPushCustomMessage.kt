/*
 * Holds a custom push message parsed from a JSON string and offers values derived from it.
 * fromJson walks the top-level keys and copies plain fields directly. It builds a MessageTarget
 * and a MessageContent from the nested "target" and "msg_content" objects. Unknown keys are
 * ignored, and fields that never arrive keep their empty or default values. Callers then read the
 * sync type, sync id, target user uuid and sender device through the computed properties, which
 * all read those nested objects.
 */
package com.synotor.bluemango.push.bean

import com.synotor.bluemango.data.network.model.SyncType
import io.realm.internal.Keep
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject

@Keep
class JPushCustomMessage {
    var msgId = ""
    var version = 1
    var ctype = ""
    var targetType = ""
    var target: MessageTarget = MessageTarget()
    var date = ""
    var messageContent: MessageContent = MessageContent()
    /**
     * Keeps the raw msg_content object as received, so fields beyond the three copied into
     * messageContent can still be read.
     */
    var messageContentJson: JSONObject = JSONObject()
    /**
     * Comes from msg_content's part_type rather than a top-level key, and stays empty when that
     * object or key is absent.
     */
    var partType: String = ""

    private val messageContentType: String
        get() = messageContent.getType()

    val syncId: Int
        get() = messageContent.getSyncId2()

    /**
     * Maps the content type string to one of six SyncType values by matching each constant's type.
     * Any other string gives null, including the empty default left when no msg_content arrived.
     */
    val syncTypeByMsgContentType: SyncType? get() {
        val messageContentType = messageContentType
        return when(messageContentType) {
            SyncType.UserInfo.type -> SyncType.UserInfo
            SyncType.Practice.type -> SyncType.Practice
            SyncType.SheetList.type -> SyncType.SheetList
            SyncType.ClockIn.type -> SyncType.ClockIn
            SyncType.CommentSymbol.type -> SyncType.CommentSymbol
            SyncType.SaleCampaignAlert.type -> SyncType.SaleCampaignAlert  //促销
            else -> null
        }
    }

    val targetUserUUid: String
        get() = target.getUserUuid()

    /**
     * The comparison ignores case, so "ABC" matches "abc". Without msg_content the sender uuid
     * stays empty, so only an empty deviceUuid matches.
     */
    fun isFromTheSameDevice(deviceUuid: String): Boolean {
        return messageContent.getFromDeviceUuid().equals(deviceUuid, ignoreCase = true)
    }

    class MessageTarget {
        private var userUuid = ""

        fun getUserUuid(): String {
            return userUuid
        }

        fun setUserUuid(userUuid: String) {
            this.userUuid = userUuid
        }

        override fun toString(): String {
            return "SyncPushMessageTarget(userUuid='$userUuid')"
        }
    }

    class MessageContent {
        private var fromDeviceUuid = ""
        private var syncId = 0
        private var type = ""

        fun getType(): String {
            return type
        }

        fun getSyncId2(): Int {
            return syncId
        }

        fun getFromDeviceUuid(): String {
            return fromDeviceUuid
        }

        fun setFromDeviceUuid(uuid: String) {
            this.fromDeviceUuid = uuid
        }

        fun setType(msgType: String) {
            this.type = msgType
        }

        fun setSyncId(syncId: Int) {
            this.syncId = syncId
        }

        override fun toString(): String {
            return "SyncPushMessageContent(mtype='$type', syncId=$syncId, fromDeviceUuid='$fromDeviceUuid')"
        }
    }

    override fun toString(): String {
        return "JPushCustomMessage(msgId='$msgId', version=$version, ctype='$ctype', targetType='$targetType', target=$target, date='$date', messageContentJson=$messageContentJson)"
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: String): JPushCustomMessage {
            Logger.d("push message = $json")
            val message = JPushCustomMessage()
            // A JSONException from text that is not a JSON object passes straight to the caller,
            // as the Throws annotation declares.
            val jsonObject = JSONObject(json)

            val iter = jsonObject.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                // opt returns the value with its parsed JSON type, so each cast below throws
                // ClassCastException on a differently typed field, for example a numeric msg_id or
                // a version sent as "1".
                val value = jsonObject.opt(key)
                key?.let {
                    when (key) {
                        "msg_id" -> {
                            message.msgId = value as String
                        }

                        "version" -> {
                            message.version = value as Int
                        }

                        "ctype" -> {
                            message.ctype = value as String
                        }

                        "target_type" -> {
                            message.targetType = value as String
                        }

                        "target" -> {
                            val msgTarget = MessageTarget()
                            // optString gives an empty string when user_uuid is missing, so the
                            // target is still replaced, only with an empty uuid.
                            val userUuid = (value as JSONObject).optString("user_uuid")
                            msgTarget.setUserUuid(userUuid)
                            message.target = msgTarget
                        }

                        "date" -> {
                            message.date = value as String
                        }

                        "msg_content" -> {
                            val mc = MessageContent()
                            val mJson = value as JSONObject
                            val fromDeviceUuid = mJson.optString("from_device_uuid")
                            mc.setFromDeviceUuid(fromDeviceUuid)
                            val type = mJson.optString("type")
                            mc.setType(type)
                            // optInt gives 0 when sync_id is absent or cannot be read as a number.
                            val syncId = mJson.optInt("sync_id")
                            mc.setSyncId(syncId)
                            val partType = mJson.optString("part_type")
                            message.partType = partType

                            message.messageContent = mc
                            message.messageContentJson = mJson

                        }
                    }
                }
            }
            return message
        }
    }
}
