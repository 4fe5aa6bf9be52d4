/*
 * Single-method callback carrying an event id, room title and message id.
 */
package app.chat.message

interface WindowEventListener {
    fun onWindowEvent(eventId: Int, roomTitle: String, messageId: Long)
}
