/*
 * Stores one finished video chat's figures in Realm and turns them into a generic Event for
 * reporting. toEvent packs the uuid, duration, sequence and people count into a JSON string. That
 * string goes in the event's data field under the "video_chat" id.
 */
package com.synotor.bluemango.data.db.model

import com.synotor.bluemango.util.DateUtils
import io.realm.internal.Keep
import io.realm.RealmObject
import java.util.Date
import java.util.UUID
import org.json.JSONObject
import io.realm.annotations.PrimaryKey

@Keep
open class VideoTalkEvent : RealmObject() {
    @PrimaryKey
    var uuid: String = ""
    var ctime: Date? = null
    var sequence = 0
    var duration = 0
    var maxPeople = 0

    init {
        uuid = UUID.randomUUID().toString()
    }

    /**
     * The returned event carries ctime formatted as UTC, or an empty string when ctime was never
     * set.
     */
    fun toEvent(userUuid: String): Event {
        val event = Event()
        if (ctime != null)
            event.ctime = DateUtils.formatUtc(ctime!!)
        else
            event.ctime = ""
        event.eventId = "video_chat"
        event.userId = userUuid
        //data
        val json = JSONObject()
        json.put("chat_uuid", uuid)
        json.put("status", "end")
        json.put("duration", duration)
        json.put("sequence", sequence)
        // max_people is left out of the JSON when it is zero, so a zero count never appears in the
        // payload.
        if (maxPeople != 0)
            json.put("max_people", maxPeople)
        json.put("description", "terminal")

        event.data = json.toString()
        return event
    }
}
