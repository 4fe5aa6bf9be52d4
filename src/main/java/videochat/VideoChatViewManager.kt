/*
 * Manages the views a video call lays over the live room. Slot views are added at full size to the
 * activity's decor view and tracked by slot, so a new view replaces the slot's old one. Views
 * given their own window parameters go straight to the window manager and are not tracked. Every
 * removal goes through remove, which handles both kinds.
 */
package videochat

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.member.LiveMemberView
import com.synotor.bluemango.ui.liveroom.model.VideoChat

/**
 * The call's overlays over the live room: the outgoing call window, the incoming call screen and
 * the member list lie on the activity's decor view, one per slot; a notice given its own window
 * parameters goes to the window manager. Taking an overlay off shows the room under it.
 */
class VideoChatViewManager(private val activity: LiveRoomActivity, videoChat: VideoChat) {

    /**
     * Read from the activity's window on each access rather than kept, so it names the decor view
     * the window has now.
     */
    private val decor: ViewGroup
        get() = activity.window.decorView as ViewGroup

    private val views = HashMap<Int, View>()

    /** Puts view in the slot, in place of the view the slot held. */
    fun addView(slot: Int, view: View) {
        // put returns the slot's previous view (null on the first add), and remove takes that view
        // off the screen before the new one is added.
        remove(views.put(slot, view))
        decor.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** The incoming call screen, with the host's avatar, name and the accept and hang-up buttons. */
    fun inflateCallView(): View {
        val view = View.inflate(activity, R.layout.window_video_chat_call, null)
        addView(SLOT_CALL, view)
        return view
    }

    fun addViewToWindow(params: WindowManager.LayoutParams, view: View) {
        activity.windowManager.addView(view, params)
    }

    /** Takes view off the screen, which shows what lies under it (the room, or the member list). */
    fun showView(view: View?) {
        remove(view)
    }

    fun removeMemberView(memberView: LiveMemberView?) {
        remove(memberView?.rootView)
    }

    fun removeViews(hostView: View?, participantView: View?, memberView: LiveMemberView?) {
        remove(hostView)
        remove(participantView)
        removeMemberView(memberView)
    }

    /** Keeps the call's overlays above the room's side page once that page is bound. */
    fun initSlideView() {
        views.values.forEach { it.bringToFront() }
    }

    private fun remove(view: View?) {
        view ?: return
        views.values.remove(view)
        val parent = view.parent
        // A view in a view group, such as the decor, is removed from that group. A view added
        // through the window manager has no ViewGroup parent, so while it is attached the window
        // manager removes it at once.
        if (parent is ViewGroup) {
            parent.removeView(view)
        } else if (view.isAttachedToWindow) {
            activity.windowManager.removeViewImmediate(view)
        }
    }

    companion object {
        private const val SLOT_CALL = 22
    }
}
