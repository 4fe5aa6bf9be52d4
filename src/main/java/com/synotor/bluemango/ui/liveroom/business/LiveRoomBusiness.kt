/*
 * Chooses which live-room handler to build for a video chat, using a factory on an otherwise empty
 * abstract class. The result is always typed as BaseChatDecorator, whichever branch is picked.
 */
package com.synotor.bluemango.ui.liveroom.business

import app.logging.Logger
import app.liveroom.classroom.CountdownClassroom
import app.liveroom.classroom.ObserverClassroom
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import videochat.VideoChatInviteController

abstract class LiveRoomBusiness {

    /**
     * 工厂类
     */
    companion object LiveRoomFactory {

        /**
         * 可以在这里动态创建不同的分支，每个分支用一个Business类实现
         */
        fun createConcreteLiveRoom(liveRoomActivity: LiveRoomActivity, videoChat: VideoChat): BaseChatDecorator {
            Logger.info("createConcreteLiveRoom, businessType = ${videoChat.businessType}, videoChat = $videoChat")
            // Only businessType 1 chooses between the observer and countdown classroom types.
            // Every other value, unknown ones included, falls through to
            // VideoChatInviteController.
            return if (videoChat.businessType == 1) {
                if (videoChat.isObserver) {
                    ObserverClassroom(liveRoomActivity, videoChat)
                }  else {
                    CountdownClassroom(liveRoomActivity, videoChat)
                }
            } else {
                VideoChatInviteController(liveRoomActivity, videoChat)
            }
        }
    }
}
