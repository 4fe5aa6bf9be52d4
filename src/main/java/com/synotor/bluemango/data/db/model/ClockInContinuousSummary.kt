/*
 * Realm-stored streak summary whose companion toJSON builds one JSON object from stored raw JSON:
 * the summary's originJson, each detail's originJson and the frozen dates. Every part falls back
 * to an empty object or array, so the result always has all three keys.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousSummaryTypeAdapter
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONArray
import org.json.JSONObject

@Keep
@JsonAdapter(ClockInContinuousSummaryTypeAdapter::class)
open class ClockInContinuousSummary : RealmObject() {
  @PrimaryKey
  var uuid: String = ""

  //持续打卡天数
  var continuousClockDay: Long = 0

  //最长连续打卡天数
  var maxContinuousClockDay: Long = 0

  var nextContinuousTargetDate: String = ""

  var originJson: String = ""

  companion object {
    fun toJSON(
      summary: ClockInContinuousSummary?,
      data: List<ClockInContinuousDetail>?,
      frozen: ClockInContinuousFrozen?
    ): JSONObject {
      val result = JSONObject().apply {
        // A null summary and an unparseable originJson both give {}.
        put("summary", summary?.let { kotlin.runCatching { JSONObject(it.originJson) } }?.getOrElse { JSONObject() } ?: JSONObject())
        put("details", JSONArray().apply {
          data?.forEach {
            // A bad detail becomes {} rather than being dropped, so the array length matches the
            // detail count.
            put(kotlin.runCatching { JSONObject(it.originJson) }.getOrElse { JSONObject() })
          }
        })
        put("frozen_dates", frozen?.toJSONArray() ?: JSONArray())
      }
      return result
    }
  }

  override fun toString(): String {
    return "ClockInContinuousSummary(originJson = '$originJson')"
  }
}
