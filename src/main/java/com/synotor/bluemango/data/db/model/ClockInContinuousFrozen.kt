/*
 * Realm-stored set of frozen date keys for a user, queried by membership and exportable as a JSON
 * array.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONArray
import java.util.Date

@Keep
open class ClockInContinuousFrozen : RealmObject() {
  @PrimaryKey
  var uuid: String = ""

  var userUuid: String = ""

  var startDateTime: Date = Date()

  var endDateTime: Date = Date()

  var data: RealmList<String>? = null

  var originJson: String = ""

  var startDate: String = ""

  var endDate: String = ""

  fun containsDate(dateKey: String): Boolean {
    // A null list counts as holding no dates, and matching is exact string equality.
    return data?.contains(dateKey) ?: false
  }

  fun toJSONArray(): JSONArray {
    // Keeps list order; a null list gives an empty array.
    return JSONArray().apply {
      data?.forEach {
        put(it)
      }
    }
  }

  override fun toString(): String {
    return "ClockInContinuousFrozen(uuid='$uuid', startDateTime=$startDateTime, endDateTime=$endDateTime, originJson='$originJson')"
  }
}
