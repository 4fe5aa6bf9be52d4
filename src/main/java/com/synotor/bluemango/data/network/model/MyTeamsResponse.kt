/*
 * Holds a team listing reply: title and description text plus a JSON array of teams.
 */
package com.synotor.bluemango.data.network.model

import androidx.annotation.Keep
import org.json.JSONArray

@Keep
class MyTeamsResponse {
    var title = ""
    var description = ""
    var teamList :JSONArray = JSONArray()
}
