/*
 * Builds one JSON chat message: a root object holds the service name and a content object, which
 * holds routing and metadata fields plus a body object that callers fill. The nested Builder
 * gathers the metadata, with defaults, and build() hands it to the constructor, which writes every
 * field at once. Callers then chain the add methods to put values into body only. Last,
 * toPayloadString serializes the whole tree.
 */
package app.chat.message

import app.data.AppDataManager
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class MessagePayload(
    uuid: String,
    service: String,
    command: String,
    version: Int,
    mode: String,
    interBusinessMode: String,
    chatUuid: String,
    targetType: String,
    targetId: String,
    fromRole: String,
    fromId: String,
    priority: String,
    isTest: Boolean,
    timestamp: String,
    vendor: String,
) {
    /**
     * Three-level tree: root holds service and content, content holds the metadata and body, and
     * body receives every caller-added value.
     */
    private val root: JSONObject = JSONObject()
    private val content = JSONObject()
    private val body = JSONObject()

    init {
        root.put("service", service)
        // content is attached before it is filled, and body the same way further down. This works
        // because org.json's put stores the object reference, so later puts still show up when
        // root is serialized.
        root.put("content", content)
        content.put("unique_id", uuid)
        content.put("command", command)
        content.put("version", version)
        content.put("mode", mode)
        content.put("internalBusinessMode", interBusinessMode)
        content.put("chat_uuid", chatUuid)
        content.put("target_type", targetType)
        content.put("target_id", targetId)
        content.put("from_role", fromRole)
        content.put("from_id", fromId)
        content.put("priority", priority)
        content.put("is_test", isTest)
        content.put("timestamp", timestamp)
        // The sequence value is drawn once, at construction. Every build() consumes one value even
        // if the payload is never serialized.
        content.put("sequence", BaseChatDecorator.eventSequence.next())
        content.put("vendor", vendor)
        content.put("body", body)
    }

    /**
     * Like the other add methods, this writes only into body, replaces any earlier value under the
     * same key, and returns this for chaining.
     */
    fun addInt(key: String, value: Int): MessagePayload {
        body.put(key, value)
        return this
    }

    /**
     * A null value is skipped, so the key stays absent rather than becoming JSON null, and any
     * earlier value under that key is kept.
     */
    fun addString(key: String, value: String?): MessagePayload {
        if (value == null) {
            return this
        }
        body.put(key, value)
        return this
    }

    fun addArray(key: String, value: JSONArray): MessagePayload {
        body.put(key, value)
        return this
    }

    fun addObject(key: String, value: JSONObject): MessagePayload {
        body.put(key, value)
        return this
    }

    fun addBoolean(key: String, value: Boolean): MessagePayload {
        body.put(key, value)
        return this
    }

    /**
     * Only Int, String, Boolean, JSONObject and JSONArray values are copied; null values and other
     * types are dropped. For example, mapOf("a" to 1, "b" to 2L) adds only "a". Each key is cast
     * to String, so a non-String key throws ClassCastException. A null map does nothing, and the
     * Unit return means this call cannot be chained.
     */
    fun addAll(map: Map<*, *>?) {
        if (map == null) {
            return
        }
        map.forEach { entry ->
            val value = entry.value ?: return@forEach
            when (value) {
                is Int -> addInt(entry.key as String, value)
                is String -> addString(entry.key as String, value)
                is Boolean -> addBoolean(entry.key as String, value)
                is JSONObject -> addObject(entry.key as String, value)
                is JSONArray -> addArray(entry.key as String, value)
            }
        }
    }

    fun addPlatformInfo(): MessagePayload {
        // 添加平台信息
        body.put("platform", "android")
        // device_info is stored as the string that toJsonString returns, not as a nested object.
        val deviceInfo = AppDataManager.getDeviceInfo().toJsonString()
        body.put("device_info", deviceInfo)
        return this
    }

    fun toJsonString2(): String {
        return root.toString()
    }

    fun toPayloadString(): String = toJsonString2()

    companion object {
        // The uuid default is evaluated once per Builder, so payloads built repeatedly from one
        // Builder share the same unique_id.
        class Builder(private val mService: String = "VIDEO_CHAT", private val mUuid: String = UUID.randomUUID().toString()) {

            private var version: Int = 0
            private var command: String = ""
            private var mode: String = "1vn"
            private var interBusinessMode: String = "normal"
            private var chatUuid: String = ""
            private var targetType: String = "p2p"
            private var targetId: String = ""
            private var fromRole: String = "host"
            private var fromId: String = ""
            private var priority: String = "normal"
            /**
             * Payloads are marked as test unless setTest(false) is called.
             */
            private var test: Boolean = true
            private var timestamp: String = ""
            private var vendor: String = ""

            /**
             * No field is checked; unset strings go out as "" and version as 0.
             */
            fun build(): MessagePayload {
                return MessagePayload(
                    uuid = mUuid,
                    service = mService,
                    command = command,
                    version = version,
                    mode = mode,
                    interBusinessMode = interBusinessMode,
                    chatUuid = chatUuid,
                    targetType = targetType,
                    targetId = targetId,
                    fromRole = fromRole,
                    fromId = fromId,
                    priority = priority,
                    isTest = test,
                    timestamp = timestamp,
                    vendor = vendor
                )
            }

            fun setChatUuid(chatUuid: String) = apply { this.chatUuid = chatUuid }

            fun setCommand(command: String) = apply { this.command = command }

            fun setFromId(fromId: String) = apply { this.fromId = fromId }

            fun setFromRole(fromRole: String) = apply { this.fromRole = fromRole }

            fun setInterBusinessMode(interBusinessMode: String) = apply { this.interBusinessMode = interBusinessMode }

            fun setTest(test: Boolean) = apply { this.test = test }

            fun setMode(mode: String) = apply { this.mode = mode }

            fun setPriority(priority: String) = apply { this.priority = priority }

            fun setTargetId(targetId: String) = apply { this.targetId = targetId }

            fun setTargetType(targetType: String) = apply { this.targetType = targetType }

            fun setTimestamp(timestamp: String) = apply { this.timestamp = timestamp }

            fun setVendor(vendor: String) = apply { this.vendor = vendor }

            fun setVersion(version: Int) = apply { this.version = version }
        }
    }
}
