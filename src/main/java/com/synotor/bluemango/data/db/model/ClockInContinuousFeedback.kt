/*
 * Realm-stored feedback templates resolved per day: the day-keyed dictionary is tried first, then
 * a random otherTemplates entry, then an empty object, and the caller receives the desc_ML object
 * of whichever JSON was chosen.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousFeedbackAdapter
import io.realm.RealmDictionary
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONObject
import kotlin.random.Random

@Keep
@JsonAdapter(ClockInContinuousFeedbackAdapter::class)
open class ClockInContinuousFeedback : RealmObject() {
    /**
     * JSON strings, one of which is picked at random when no day template matches
     */
    var otherTemplates: RealmList<String>? = null

    /**
     * <day, json string>
     */
    var templates: RealmDictionary<String>? = null

    var originJson: String = "{}"

    /**
     * 按天取随机语句
     */
    private fun getFeedbackJSONForDay(day: Long): JSONObject {
        // Keys are decimal strings, so day 3 looks up "3"; a null dictionary or a missing key
        // gives null.
        val template = this.templates?.get(day.toString())
        // A template that is present but empty becomes {} with no fallback; malformed template
        // JSON throws instead of falling back.
        return template?.ifEmpty { "{}" }?.let { JSONObject(it) }
            ?: this.otherTemplates?.map { JSONObject(it) }?.randomOrNull(Random.Default)
            ?: JSONObject("{}")
    }

    /**
     * 解析 JSON，并按天传递反馈语句 Key
     */
    fun getFeedbackWordForDay(day: Long): JSONObject {
        // Yields an empty object when desc_ML is absent or is not an object.
        return this.getFeedbackJSONForDay(day).optJSONObject("desc_ML") ?: JSONObject()
    }

    override fun toString(): String {
        return "ClockInContinuousFeedback(otherTemplates=$otherTemplates, templates=$templates, data='$originJson')"
    }
}
