/*
 * Realm-stored experience record for one user, keyed by uuid, whose Gson serialization is handed
 * to a custom adapter; originJson keeps the raw JSON beside the parsed counts.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.data.db.adapter.ClockInContinuousExperienceAdapter
import io.realm.RealmObject
import io.realm.internal.Keep

@Keep
@JsonAdapter(ClockInContinuousExperienceAdapter::class)
open class ClockInContinuousExperience : RealmObject() {
  @PrimaryKey
  var uuid: String = ""

  var userUuid: String = ""

  //今日经验
  var todayExperience: Int = 0

  var todayDateKey: String = ""

  //一周经验
  var weekExperience: Int = 0

  var totalExperience: Int = 0

  var increasedExperience: Int = 0

  var originJson: String = ""

  override fun toString(): String {
    // Omits the today, week and total counts, printing only identity, the increase and the raw
    // JSON.
    return "ClockInContinuousExperience(uuid='$uuid', increasedExperience=$increasedExperience, originJson='$originJson')"
  }
}
