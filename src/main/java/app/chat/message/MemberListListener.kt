/*
 * Callback for a titled member list; implementations may throw JSONException.
 */
package app.chat.message

import org.json.JSONException

interface MemberListListener {

    @Throws(JSONException::class)
    fun onMembersReceived(
        title: String,
        members: MutableList<*>
    )
}
