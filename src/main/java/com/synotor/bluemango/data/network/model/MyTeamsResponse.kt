package com.synotor.bluemango.data.network.model

import ca.KeepAnnotation
import org.json.JSONArray

/**
 * Fields are empty by default, so an unfilled response has zero teams.
 */
@KeepAnnotation
class MyTeamsResponse {
    var title = ""
    var description = ""
    var teamList :JSONArray = JSONArray()
}
