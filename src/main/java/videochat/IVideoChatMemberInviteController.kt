/*
 * Lists what the member-invite view needs from the running video call: the call itself, its member
 * count, adding views to the window, closing the member view and checking members.
 */
package videochat

import android.view.View
import android.view.WindowManager
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.VideoChat

/**
 * What LiveMemberView asks of the call it invites members into.
 */
interface IVideoChatMemberInviteController {
    fun getVideoChat(): VideoChat
    fun getMemberCount(): Int
    fun addViewToWindow(params: WindowManager.LayoutParams, view: View)
    fun dismissMemberView()
    fun checkMemberStatus(memberList: ArrayList<MemberInfo>)
    fun attachView(view: View)
}
