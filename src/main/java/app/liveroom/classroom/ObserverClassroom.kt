/*
 * Keeps the full countdown behaviour but lays the room out for an observer. The left slide stays
 * hidden, camera switching and the bottom controls are removed, and the indicator and chronometer
 * are re-anchored around the guideline. Each added member's stream is also recorded in the stream
 * set, and after member changes the second listed user is selected.
 */
package app.liveroom.classroom

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.liveroom.engine.StreamInfo
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import app.logging.Logger

/**
 * Presents observer view
 */
class ObserverClassroom constructor(
    liveRoomActivity: LiveRoomActivity,
    videoChat: VideoChat
) :
    CountdownClassroom(liveRoomActivity, videoChat) {

    init {
        Logger.info("ObserverClassroom, you are observer!!!")
    }

    override fun updateLeftSlide() {
        hideLeftSlide()
    }

    /**
     * Replaces the grid setup with these layout changes and does not call the superclass version.
     */
    override fun initGridView() {
        liveRoomActivity.mainBinding.toolbar.switchCameraButton.visibility = View.GONE
        hideBottomButtons()
        alignIndicator()
        alignChronometer()
    }

    override fun addMember(streamId: String, info: MemberInfo?, streamInfo: StreamInfo) {
        super.addMember(streamId, info, streamInfo)
        streamManager.streamSet.add(streamId)
    }

    /**
     * Index 1 is selected only when at least two users are listed. With one or none, the selection
     * is left as it is.
     */
    override fun postMemberChange() {
        if (streamManager.userDataList.size > 1) {
            chatModel.changeSelectedMember(streamManager.userDataList[1].userId)
        }
        super.postMemberChange()
    }

    override fun isDeviceAecEnabled() = observer

    private var observer = false

    private fun hideBottomButtons() {
        with(liveRoomActivity.bottomBinding) {
            tvMute.visibility = View.GONE
            tvMuteAll.visibility = View.GONE
            tvShareScreen.visibility = View.GONE
            tvStopAll.visibility = View.GONE
        }
    }

    private fun alignIndicator() {
        liveRoomActivity.mainBinding.indicator.let {
            // -1 is ConstraintLayout's UNSET value, which clears the old anchors so the indicator
            // ends at the guideline's start. Assigning layoutParams back applies the change.
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.endToStart = R.id.guideline
            params.endToEnd = -1
            params.startToStart = -1
            params.marginEnd = 5
            it.layoutParams = params
        }
    }

    private fun alignChronometer() {
        liveRoomActivity.mainBinding.chronometer.let {
            // Starting at the guideline puts the chronometer on the other side of it from the
            // indicator. The margins are in pixels.
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = R.id.guideline
            params.endToEnd = -1
            params.marginEnd = 0
            params.marginStart = 5
            it.layoutParams = params
        }
    }

}
