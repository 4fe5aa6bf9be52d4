/*
 * Declares a contract for a live room screen: read-only member, user and state properties,
 * lifecycle and visibility calls, and binders that each take a TextView. Only the contract is
 * declared here, so all behaviour rests with implementers.
 */
package app.liveroom2

import android.widget.TextView
import com.synotor.bluemango.ui.liveroom.model.UserData

interface LiveRoomView {

    val members: List<*>?
    val isActive: Boolean

    fun onStop()
    fun refresh()
    fun pause()

    val userData: UserData?
    val isEnabled: Boolean

    fun bindCountView(view: TextView)
    fun bindAvatarView(view: TextView)
    fun bindNameView(view: TextView)

    fun show2()
    fun hide()
    fun release()
    fun setVisible(visible: Boolean)

    fun setMuted(muted: Boolean)
    fun hideAll()

    fun showMessage(message: String, duration: Int)
    fun dismissDialog()

    fun setPosition(position: Int)


    fun updateState(enabled: Boolean, view: TextView)
    fun reset()

}
