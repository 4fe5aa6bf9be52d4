/*
 * Keeps the live room's participant list, focus ids and stream set in step with stream, member and
 * mode events. It also drives remote audio muting and the local mic through VideoChatManager.
 * Stream lists enter through initStreams, onStreamsAdded and onStreamsRemoved and update
 * roomState.userDataList and roomState.streamSet. Extra-info payloads and host selections change
 * mainStreamId, secondaryStreamId and the partner-mode flag. Most paths end with a volume pass,
 * either updateUserVolume or forceUpdateUserVolume, and then an observer notification.
 * Notifications raised while observers is empty are stored as integer codes in eventQueue and
 * replayed later by flushPendingEvents.
 */
package com.synotor.bluemango.ui.liveroom.business

import android.text.TextUtils
import com.google.gson.Gson
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.UserData
import com.synotor.bluemango.ui.liveroom.model.VideoChat
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.ResolutionWrapper
import app.liveroom.engine.StreamInfo
import app.liveroom.engine.VideoChatManager
import java.util.ArrayList
import java.util.HashMap
import app.logging.Logger
import app.liveroom.NetworkQualityReporter
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stream management controller.
 * Owns all streams, userDataList, and per-user audio state.
 */
class LiveRoomStreamController(
    private val observers: ArrayList<RoomEventListener>,
    private val baseChatDecorator: BaseChatDecorator
) {

    /**
     * Holds codes for notifications raised while observers is empty: 1 is the user list, 2 is
     * streams, 3 is refresh and 4 is state. flushPendingEvents replays these codes in order and
     * then clears the queue.
     */
    private val eventQueue = IntegerList()
    /**
     * Member lookup keyed by the first 36 characters of a stream id, read from baseChatDecorator
     * when the controller is built. onTeamMembersUpdated adds entries to it, and the stream
     * handlers read names, avatars, stream ids and device info from it.
     */
    private val memberInfoMap: HashMap<String, MemberInfo> = baseChatDecorator.memberMap
    /**
     * Room state that most handlers here read and write: the user list, stream set, userIds, the
     * main, secondary and pinned ids, the share-screen flags and partner mode.
     */
    private val roomState: RoomState = baseChatDecorator.streamManager
    private val videoChat: VideoChat = roomState.videoChat

    /**
     * Switches this device into partner mode. A host only announces a pair of itself with itself
     * and returns. A student outside busy mode narrows playback to the host stream and then runs
     * the volume pass.
     */
    private fun enterMulti1v1Mode() {
        videoChat.mode = "multi-1v1"
        videoChat.interBusinessMode = "partner"
        if (videoChat.isHost) {
            baseChatDecorator.repository.onPairReceived(videoChat.currentUserAgoraId, videoChat.currentUserAgoraId)
            return
        }
        if (!isChatBusy()) {
            // Keep only the host stream playing
            VideoChatManager.getOrCreate().updateSubscriptions(videoChat.hostUserId, roomState.streamSet)
            roomState.streamSet.clear()
            roomState.streamSet.add(videoChat.hostUserId)
            updateUserVolume()
        }
    }

    /**
     * fromId must have at least 36 characters, or substring throws. Only the first entry whose id
     * contains that prefix is marked hands-up, and observers get its position. On the host the
     * full fromId is also added to userIds, which clearHandsUp later removes from.
     */
    fun raiseHand(fromId: String) {
        val memberUuid = fromId.substring(0, 36)
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (userData.userId.contains(memberUuid)) {
                userData.handsUp = true
                if (videoChat.isHost) {
                    roomState.userIds.add(fromId)
                }
                notifyUserChanged(position)
                return
            }
        }
    }

    /**
     * Apply volume for partner monitor
     */
    private fun applyPartnerVolume(userData: UserData, isSelfFocus: Boolean) {
        // This is reached only for a partner monitor. When self is focused, the host entry gets
        // 100 and the other students get 0. When self is not focused, every entry except self gets
        // 0. Self's own volume is not changed by this method.
        if (isSelfFocus) {
            if (userData.userId == videoChat.hostUserId) {
                userData.volume = 100
            } else if (userData.userId != videoChat.currentUserAgoraId) {
                // Mute other students when I'm focus in partner mode
                userData.volume = 0
            }
        } else {
            if (userData.userId != videoChat.currentUserAgoraId) {
                userData.volume = 0
            }
        }
    }

    /**
     * Moves the focus to selectedMemberId. In partner mode it records the new main stream and
     * adjusts audio for a student outside busy mode. In normal mode it stops the old focus stream,
     * opens the new one and moves it to slot two of the list. Both modes then re-evaluate
     * resolution and send a refresh to observers.
     */
    fun onHostSelectMember(selectedMemberId: String) {
        val logger = Logger.instance
        logger.info("onReceiveHostSelectMember, id = " + selectedMemberId + ", isPartnerMode = " + roomState.isPartnerMode)
        // Captured before either branch overwrites mainStreamId, and used only in the focus-switch
        // log lines.
        val previousFocus = roomState.mainStreamId
        if (roomState.isPartnerMode) {
            // Partner mode logic
            roomState.mainStreamId = selectedMemberId
            if (videoChat.currentUserAgoraId == selectedMemberId) {
                // Update secondary stream
                roomState.secondaryStreamId = selectedMemberId
            } else {
                // A device that is not the selected member, and not a partner monitor, has its
                // audio turned off through the decorator.
                if (!videoChat.isPartnerMonitor) {
                    baseChatDecorator.setAudioEnabled(false)
                }
            }
            // In busy mode the secondary stream follows the selection, whether or not the
            // selection is self.
            if (isChatBusy()) {
                roomState.secondaryStreamId = selectedMemberId
            }

            // When a student becomes focus in partner mode, handle audio control
            if (!videoChat.isHost && !isChatBusy()) {
                logger.info("Focus switched from %s to %s", previousFocus, selectedMemberId)

                // Check if self is the focus
                if (selectedMemberId == videoChat.currentUserAgoraId) {
                    // Self is focus: unmute host and mute all other students
                    logger.info("Self is focus: unmuting host and muting all others")
                    VideoChatManager.getOrCreate().subscribeStream(videoChat.hostUserId)
                    for (userData in roomState.userDataList) {
                        if (userData.userId != videoChat.hostUserId && userData.userId != videoChat.currentUserAgoraId) {
                            logger.info("Self is focus: muting student %s", userData.userId)
                            VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                        }
                    }
                } else {
                    // Self is NOT focus: mute host and all students
                    logger.info("Self is NOT focus: muting host and all students")
                    VideoChatManager.getOrCreate().muteRemoteAudioStream(videoChat.hostUserId)

                    // Mute all students except self
                    for (userData in roomState.userDataList) {
                        if (userData.userId != videoChat.currentUserAgoraId) {
                            logger.info("Self is NOT focus: muting %s", userData.userId)
                            VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                        }
                    }
                }
            }
            // Re-runs the volume pass so that UserData.volume and micEnable reflect the new focus.
            // For a device that is not a partner monitor, this pass also enables audio exactly
            // when self is the focus.
            updateUserVolume()
        } else {
            // Non-partner mode logic
            stopPlayingStream(roomState.mainStreamId)
            // The old focus has just been stopped; stopPlayingStream skips empty and host ids. The
            // new id joins streamSet before mainStreamId is changed.
            roomState.streamSet.add(selectedMemberId)

            // Only control self's microphone when host selects self
            if (selectedMemberId == videoChat.currentUserAgoraId) {
                // Turns self's mic entry and engine audio on without a position notification,
                // because updateView is false. The repository is told separately on the next line.
                setSelfMicEnable(true, false)
                baseChatDecorator.repository.onEnabledChanged(true)
            }

            // Switch the focus
            roomState.mainStreamId = selectedMemberId
            // In normal mode the main and secondary ids both point at the selection.
            roomState.secondaryStreamId = selectedMemberId

            // When focus switches to a new student, update audio control for all users
            if (!videoChat.isHost && !isChatBusy()) {
                logger.info("Normal mode focus switch from %s to %s", previousFocus, selectedMemberId)

                // Stop and mute non-focus students
                for (userData in roomState.userDataList) {
                    // Each listed student other than self, the host and the new focus is removed
                    // from streamSet, loses its remote view and is muted. Ids are compared with
                    // full string equality.
                    if (userData.userId != videoChat.currentUserAgoraId &&
                        userData.userId != videoChat.hostUserId &&
                        userData.userId != selectedMemberId
                    ) {
                        Logger.instance.info("Stopping and muting non-focus student: %s", userData.userId)
                        roomState.streamSet.remove(userData.userId)
                        VideoChatManager.getOrCreate().removeRemoteView(userData.userId)
                        VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                    }
                }

                // If the new focus is not host or self, add it to streams and unmute
                if (selectedMemberId != videoChat.hostUserId && selectedMemberId != videoChat.currentUserAgoraId) {
                    // The new focus gets a stream slot and a subscribeStream call only when it is
                    // another student. The host and self need neither.
                    Logger.instance.info("Adding new focus stream and unmuting: %s", selectedMemberId)
                    roomState.streamSet.add(selectedMemberId)
                    VideoChatManager.getOrCreate().subscribeStream(selectedMemberId)
                }

                VideoChatManager.getOrCreate().startLocalVideo()
            }
            // This runs on every device, but swapUserToSlotTwo returns early on the host or when
            // self is selected.
            swapUserToSlotTwo(selectedMemberId)
        }
        // adjustResolution reads the mainStreamId that was just set, so choosing self can lift the
        // lowered resolution.
        adjustResolution()
        notifyObserversRefresh()
    }

    /**
     * Check if chat is in busy mode
     */
    private fun isChatBusy(): Boolean {
        // Busy mode is whatever the decorator's hasLessonObserver reports. Most student audio
        // control below runs only when this returns false.
        return baseChatDecorator.hasLessonObserver()
    }

    /**
     * Handles one departed stream whose 36-character prefix is found in memberInfoMap; other ids
     * are ignored entirely. When a screen-share stream ends, display returns to the sharer's
     * camera stream. Any other stream removes that user's entry and moves the focus or pin away
     * from it. The stream is stopped even in busy mode. On the host, the method may also reset the
     * secondary id or leave partner mode.
     */
    private fun removeStream(streamId: String) {
        Logger.instance.debug("delete stream id, id = $streamId")
        val from_id = streamId.substring(0, 36)
        val memberInfo = memberInfoMap[from_id]

        if (memberInfo != null) {
            if (streamId.endsWith("share_screen")) {
                roomState.isStreaming = false
                roomState.currentStreamId = streamId
                stopPlayingStream(streamId)
                // memberInfo.streamId is the stream id last recorded by addStreamUser or
                // prepareUserData. Focus and playback move back to that id, and replaceStreamId
                // gives the list entry that id again.
                roomState.secondaryStreamId = memberInfo.streamId
                roomState.streamSet.add(memberInfo.streamId)
                VideoChatManager.getOrCreate().setUserId(memberInfo.streamId)
                replaceStreamId(memberInfo.streamId, from_id)
            } else {
                // A stream whose prefix is part of hostUserId keeps its list entry. Only other
                // members are removed from userDataList and userIds.
                if (!videoChat.hostUserId.contains(from_id)) {
                    val userData = UserData()
                    userData.userId = streamId
                    userData.username = memberInfo.memberName
                    // Removes the entry equal to this fresh UserData, which carries the stream id
                    // and member name.
                    roomState.userDataList.remove(userData)
                    roomState.userIds.remove(streamId)

                    // If the leaver held the main or secondary id, both ids go back to the host.
                    // In busy mode the pin then moves to index 1 of the shrunken list, if that
                    // index exists.
                    if ((streamId == roomState.secondaryStreamId || streamId == roomState.mainStreamId)) {
                        // Switch to host when focus user leaves
                        updateHostFocus()
                        // In busy mode, select next available user for pinned streams
                        if (isChatBusy()) {
                            if (roomState.userDataList.size > 1) {
                                roomState.pinnedStreamId = roomState.userDataList[1].userId
                            }
                        }
                    } else if (streamId == roomState.pinnedStreamId) {
                        // If user that was being monitored leaves, select next available user
                        if (isChatBusy()) {
                            // Example: after removal, a list of [host, A] moves the pin to A. A
                            // list of [host] moves the pin to hostUserId. Outside busy mode the
                            // pin is left as it was.
                            if (roomState.userDataList.size > 1) {
                                roomState.pinnedStreamId = roomState.userDataList[1].userId
                            } else {
                                roomState.pinnedStreamId = videoChat.hostUserId
                            }
                        }
                    }
                }

                // memberExit true makes the stream stop even in busy mode. Ids containing
                // hostUserId are still skipped.
                stopPlayingStream(streamId, true)

                // Handle partner mode adjustments
                if (videoChat.isHost) {
                    // Counts are taken after the removal. One remaining entry makes self the
                    // host's secondary id. In partner mode, two or fewer entries end partner mode,
                    // unless this device is the partner monitor.
                    if (roomState.userDataList.size == 1) {
                        roomState.secondaryStreamId = videoChat.currentUserAgoraId
                    } else if (roomState.isPartnerMode && roomState.userDataList.size <= 2) {
                        // If not partner monitor and only 2 or fewer users remain, exit partner mode
                        if (!videoChat.isPartnerMonitor) {
                            roomState.isPartnerMode = false
                            switchBusinessMode(false)
                        }
                    }
                }
                // With businessType 0 and only one entry left, no list notification is sent.
                if (videoChat.businessType == 1 || roomState.userDataList.size > 1) {
                    notifyUserDataListChanged()
                }
            }
        }
    }

    /**
     * Update host focus
     */
    private fun updateHostFocus() {
        // Both focus ids move to the host. A host in partner mode then re-announces its pair,
        // using the new secondary id, which is hostUserId.
        roomState.mainStreamId = videoChat.hostUserId
        roomState.secondaryStreamId = videoChat.hostUserId

        if (videoChat.isHost) {
            // Notify partner secondary stream ID changed
            if (roomState.isPartnerMode) {
                baseChatDecorator.repository.onPairReceived(videoChat.currentUserAgoraId, roomState.secondaryStreamId)
            }
        }
    }

    /**
     * Adds an entry for this device when no entry contains its 36-character prefix and busy mode
     * is off. Self goes first when its id contains hostUserId; otherwise it goes to index 1, or to
     * index 0 in an empty list. Example: [host] becomes [host, self], and an empty list becomes
     * [self].
     */
    private fun ensureSelfUser() {
        val selfId = videoChat.currentUserAgoraId.substring(0, 36)
        for (userData in roomState.userDataList) {
            if (userData.userId.contains(selfId)) return
        }
        if (isChatBusy()) return
        val selfData = UserData()
        selfData.userId = videoChat.currentUserAgoraId
        selfData.username = videoChat.displayName
        if (selfData.userId.contains(videoChat.hostUserId)) {
            roomState.userDataList.add(0, selfData)
        } else {
            if (roomState.userDataList.size >= 1) {
                roomState.userDataList.add(1, selfData)
            } else {
                roomState.userDataList.add(0, selfData)
            }
        }
    }

    /**
     * On the host the loop skips every entry, so nothing changes. On a student, only the entry
     * equal to currentUserAgoraId is marked mic-off, and its position is reported. Engine audio is
     * not touched here.
     */
    fun muteSelfMic() {
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (videoChat.isHost) {
                continue
            }
            if (userData.userId == videoChat.currentUserAgoraId) {
                userData.micEnable = false
                notifyUserChanged(position)
                return
            }
        }
    }

    /**
     * Ids shorter than 36 characters match nothing. Otherwise only the first entry containing the
     * prefix takes the new mic state and is reported by position.
     */
    fun updateRemoteMicStatus(streamId: String, enable: Boolean) {
        Logger.instance.debug("onRemoteMicStatusUpdate, fromId = $streamId, enable = $enable")
        if (TextUtils.isEmpty(streamId)) return
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (streamId.length >= 36) {
                val id = streamId.substring(0, 36)
                if (userData.userId.contains(id)) {
                    userData.micEnable = enable
                    notifyUserChanged(position)
                    return
                }
            }
        }
    }

    /**
     * Stream ids shorter than 36 characters are skipped; each other id goes through
     * handleStreamAdded. Afterwards the multi-user UI is checked and orientation info is sent. For
     * students outside busy mode, the muting loop then walks the whole input list, including the
     * skipped ids. It mutes any stream that is neither hostUserId nor mainStreamId.
     */
    fun onStreamsAdded(streamInfos: ArrayList<StreamInfo>) {
        for (streamInfo in streamInfos) {
            if (streamInfo.streamId.length < 36) continue
            handleStreamAdded(streamInfo)
        }
        enterMultiUserUi()
        VideoChatManager.getOrCreate().sendOrientationExtraInfo()

        // After streams are added, ensure student-side audio control
        if (!videoChat.isHost && !isChatBusy()) {
            Logger.instance.info("New streams added, applying muting logic")
            for (streamInfo in streamInfos) {
                val streamId = streamInfo.streamId
                if (streamId != videoChat.hostUserId && streamId != roomState.mainStreamId) {
                    Logger.instance.info("Muting newly added non-focus stream: %s", streamId)
                    VideoChatManager.getOrCreate().muteRemoteAudioStream(streamId)
                }
            }
        }
    }

    /**
     * flushStream runs for every stream in the list. Only ids of at least 36 characters go through
     * removeStream.
     */
    fun onStreamsRemoved(streamInfos: ArrayList<StreamInfo>, networkConditionTool: NetworkQualityReporter) {
        for (streamInfo in streamInfos) {
            if (streamInfo.streamId.length >= 36) removeStream(streamInfo.streamId)
            networkConditionTool.flushStream(streamInfo.streamId)
        }
    }

    /**
     * Each payload is parsed in order and may change sharing, orientation, partner mode or
     * resolution. Students outside busy mode then get the forced audio pass, so a mode change made
     * by parseExtraInfo is enforced.
     */
    fun onStreamExtraInfoUpdated(streamInfos: Array<StreamInfo>) {
        for (streamInfo in streamInfos) {
            parseExtraInfo(streamInfo.extraInfo, streamInfo.streamId)
        }

        // After extra info updates (which might change partner mode), re-apply audio control
        if (!videoChat.isHost && !isChatBusy()) {
            Logger.instance.info("onStreamExtraInfoUpdated: 重新应用音量控制")
            forceUpdateUserVolume()
        }
    }

    /**
     * isSelfFocus is computed before an empty mainStreamId is replaced by hostUserId, so an empty
     * focus counts as not self. In partner mode each entry goes through applyUserVolume. Normal
     * mode sets engine mute state for students and then sets the UI volumes.
     */
    private fun updateUserVolume() {
        val isSelfFocus: Boolean = roomState.mainStreamId ==
            videoChat.currentUserAgoraId
        if (roomState.mainStreamId.isEmpty()) {
            roomState.mainStreamId = videoChat.hostUserId
            Logger.instance.info("updateUserVolume: hostSelectedMemberId is empty, setting to host ID")
        }
        if (roomState.isPartnerMode) {
            for (userData in roomState.userDataList) {
                applyUserVolume(userData, isSelfFocus)
            }
            if (!videoChat.isPartnerMonitor) {
                baseChatDecorator.repository.onEnabledChanged(isSelfFocus)
                VideoChatManager.getOrCreate().setAudioEnabled(isSelfFocus)
            }
        } else {
            // Not in partner mode: restore all volumes, then mute selectively
            // First, restore audio for student's own focus
            if (isSelfFocus) {
                // Audio is only switched on here. When self is not the focus, this branch leaves
                // engine audio as it was.
                baseChatDecorator.repository.onEnabledChanged(true)
                VideoChatManager.getOrCreate().setAudioEnabled(true)
            }

            // Restore and manage all other users' audio (when not in partner mode)
            Logger.instance.info("updateUserVolume: restoring all volumes before selective muting")
            // startLocalVideo runs on both host and student devices in normal mode.
            VideoChatManager.getOrCreate().startLocalVideo()

            // Only students need to control other students' audio
            if (!videoChat.isHost && !isChatBusy()) {
                Logger.instance.info("updateUserVolume: student side muting all non-focus students")

                // Unmute host
                VideoChatManager.getOrCreate().subscribeStream(videoChat.hostUserId)

                // Handle focus user audio
                if (roomState.mainStreamId != videoChat.hostUserId &&
                    roomState.mainStreamId != videoChat.currentUserAgoraId
                ) {
                    VideoChatManager.getOrCreate().subscribeStream(roomState.mainStreamId)
                }

                // Mute all other students when not in partner mode
                for (userData in roomState.userDataList) {
                    val userId: String = userData.userId
                    // Skip self, host, and focus user
                    if (userId != videoChat.hostUserId &&
                        userId != roomState.mainStreamId &&
                        userId != videoChat.currentUserAgoraId
                    ) {
                        Logger.instance.info("Muting non-focus student: %s", userId)
                        VideoChatManager.getOrCreate().muteRemoteAudioStream(userId)
                    }
                }
            }

            // Update volume display for UI
            for (userData in roomState.userDataList) {
                // UI volume is 100 for self, the host and the focus, and 0 for everyone else.
                // Self's micEnable follows isSelfFocus.
                if (userData.userId == videoChat.currentUserAgoraId ||
                    userData.userId == videoChat.hostUserId ||
                    userData.userId == roomState.mainStreamId
                ) {
                    userData.volume = 100
                } else {
                    userData.volume = 0
                }
                if (userData.userId == videoChat.currentUserAgoraId) {
                    userData.micEnable = isSelfFocus
                }
            }
        }
    }

    /**
     * Apply volume settings to individual user based on mode
     */
    private fun applyUserVolume(userData: UserData, isSelfFocus: Boolean) {
        // The cases are tried in order. A partner monitor passes every entry to
        // applyPartnerVolume. Otherwise, self's entry only gets micEnable, and the host entry gets
        // 100 when self is the focus. Other students end at 0 in every path, because isSelfFocus
        // means mainStreamId equals self, which sets the me check.
        when {
            videoChat.isPartnerMonitor -> applyPartnerVolume(userData, isSelfFocus)
            userData.userId == (videoChat.currentUserAgoraId) -> {
                userData.micEnable = isSelfFocus
            }

            userData.userId == (videoChat.hostUserId) -> {
                userData.volume = if (isSelfFocus || roomState.mainStreamId == videoChat.currentUserAgoraId) 100 else 0
            }

            else -> {
                if (isSelfFocus) {
                    val hostLeave: Boolean = roomState.mainStreamId == videoChat.hostUserId
                    val me: Boolean =
                        roomState.mainStreamId == (videoChat.currentUserAgoraId)
                    if (hostLeave || me) {
                        userData.volume = 0
                    } else if (userData.userId == roomState.mainStreamId) {
                        userData.volume = 100
                    } else {
                        userData.volume = 0
                    }
                } else {
                    userData.volume = 0
                }
            }
        }
    }

    /**
     * Builds userDataList from the initial streams, in reverse order in practice mode. It then
     * ensures self is listed, picks the secondary id and sets the initial mute state. The host
     * path reads streamInfos[0], so a host call with an empty list throws.
     */
    fun initStreams(streamInfos: ArrayList<StreamInfo>) {
        if (isPracticeMode()) {
            for (i in streamInfos.size - 1 downTo 0) {
                prepareUserData(streamInfos[i])
            }
        } else {
            for (streamInfo in streamInfos) {
                prepareUserData(streamInfo)
            }
        }

        ensureSelfUser()

        // A non-host with businessType 0 watches the host, and the host watches the first stream.
        // Any other student watches itself.
        if (!videoChat.isHost && videoChat.businessType == 0) {
            roomState.secondaryStreamId = videoChat.hostUserId
        } else if (videoChat.isHost) {
            roomState.secondaryStreamId = streamInfos[0].streamId
        } else {
            roomState.secondaryStreamId = videoChat.currentUserAgoraId
        }

        // More than two entries switch uiMode to "1vn"; this method does not switch it back.
        if (roomState.userDataList.size > 2) {
            videoChat.uiMode = "1vn"
        }

        // For students in non-busy mode, initialize audio control states
        if (!videoChat.isHost && !isChatBusy()) {
            Logger.instance.info("Initial muting for non-host students")
            // Focus is reset to the host before muting, so every entry other than self and host
            // starts at volume 0.
            roomState.mainStreamId = videoChat.hostUserId
            VideoChatManager.getOrCreate().subscribeStream(videoChat.hostUserId)
            // Initially mute all non-host, non-self students
            for (userData in roomState.userDataList) {
                if (userData.userId != videoChat.currentUserAgoraId &&
                    userData.userId != videoChat.hostUserId
                ) {
                    Logger.instance.info("Initial muting: %s", userData.userId)
                    VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                    userData.volume = 0
                } else {
                    userData.volume = 100
                }
            }
        }
        // For students, this repeats the normal- or partner-mode muting against the reset focus.
        // Hosts and busy rooms go through updateUserVolume instead.
        forceUpdateUserVolume()
        notifyUserDataListChanged()
    }

    /**
     * Returns true in every path. Ids shorter than 36 characters are ignored. For a known member,
     * the device JSON is appended to its deviceInfos, and updateDeviceInfo then narrows that list.
     */
    fun onDeviceInfoReceived(fromId: String, deviceInfoJson: JSONObject): Boolean {
        if (fromId.length < 36) {
            return true
        }
        val from_id = fromId.substring(0, 36)
        val memberInfo = memberInfoMap[from_id]
        if (memberInfo != null) {
            val jsonArray = memberInfo.deviceInfos
            jsonArray?.put(deviceInfoJson)
        }
        updateDeviceInfo(fromId)
        return true
    }

    /**
     * Matches self by full equality with currentUserAgoraId. Only the first match is changed and
     * reported.
     */
    fun updateSelfHandsUp(isOpen: Boolean) {
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (userData.userId == videoChat.currentUserAgoraId) {
                userData.handsUp = isOpen
                notifyUserChanged(position)
                return
            }
        }
    }

    /**
     * Switch between normal and partner business mode.
     */
    fun switchBusinessMode(isPartnerMode: Boolean) {
        // Students first drop the current focus stream and reset both focus ids to the host, so
        // either mode starts from host focus. Partner mode goes through enterMulti1v1Mode. Normal
        // mode sets "1vn" and "normal", re-runs the volume pass and re-adds the focus to
        // streamSet. A host then publishes the mode and a self pair, and observers get a state
        // notification.
        if (!videoChat.isHost) {
            stopPlayingStream(roomState.mainStreamId)
            roomState.secondaryStreamId = videoChat.hostUserId
            roomState.mainStreamId = videoChat.hostUserId
        }
        if (isPartnerMode) {
            enterMulti1v1Mode()
        } else {
            videoChat.mode = "1vn"
            videoChat.interBusinessMode = "normal"
            VideoChatManager.getOrCreate().startLocalVideo()
            updateUserVolume()

            // When switching back from partner mode, ensure audio control for students
            if (!videoChat.isHost && !isChatBusy()) {
                for (userData in roomState.userDataList) {
                    if (userData.userId != videoChat.currentUserAgoraId &&
                        userData.userId != videoChat.hostUserId &&
                        userData.userId != roomState.mainStreamId
                    ) {
                        Logger.instance.info("Muting non-focus student in switchBusinessMode: " + userData.userId)
                        VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                    }
                }
            }

            // After the reset above, a student's mainStreamId is hostUserId here, so the host
            // stream re-enters streamSet. On the host the existing focus is added.
            if (roomState.mainStreamId != videoChat.currentUserAgoraId) {
                roomState.streamSet.add(roomState.mainStreamId)
            }
        }

        if (videoChat.isHost) {
            // Publish the mode change
            VideoChatManager.getOrCreate().setInternalBusinessMode(isPartnerMode)
            baseChatDecorator.repository.onPairReceived(videoChat.currentUserAgoraId, videoChat.currentUserAgoraId)
        }
        notifyObserversState()
    }

    /**
     * Each element is parsed by Gson into MemberInfo. It is added to teamMemberList and
     * memberInfoMap only when an equal member is not already listed. Listed entries then take the
     * mapped member's name. Observers are notified only when at least one name changed.
     */
    fun onTeamMembersUpdated(teamMembers: JSONArray) {
        val length = teamMembers.length()
        for (i in 0 until length) {
            val memberInfo = Gson().fromJson(teamMembers.get(i).toString(), MemberInfo::class.java)
            if (!videoChat.teamMemberList.contains(memberInfo)) {
                videoChat.teamMemberList.add(memberInfo)
                memberInfoMap[memberInfo.memberUuid] = memberInfo
            }
        }

        var updated = false
        for (userData in roomState.userDataList) {
            if (userData.userId.length >= 36) {
                val uid = userData.userId.substring(0, 36)
                val info = memberInfoMap[uid]
                if (info != null && userData.username != info.memberName) {
                    userData.username = info.memberName
                    updated = true
                }
            }
        }
        if (updated) {
            notifyUserDataListChanged()
        }
    }

    /**
     * fromId needs at least 38 characters. The first 36 select the member, the character at index
     * 36 is skipped, and the rest is the device key; for example, a 40-character fromId yields a
     * 3-character key. deviceInfos is cut down to the first entry whose device_uuid starts with
     * that key, or to entry 0 when none does.
     */
    fun updateDeviceInfo(fromId: String) {
        if (fromId.length < 38) return
        val from_id = fromId.substring(0, 36)
        val memberInfo = memberInfoMap[from_id]
        if (memberInfo != null) {
            val deviceUuid = fromId.substring(37)
            val deviceInfos = memberInfo.deviceInfos
            // An empty device list leaves the member unchanged.
            if (deviceInfos.length() == 0) return
            val length = deviceInfos.length()
            var index = 0
            for (i in 0 until length) {
                val jsonObject = deviceInfos[i] as JSONObject
                val device_uuid = jsonObject.optString("device_uuid")
                if (device_uuid.startsWith(deviceUuid)) {
                    index = i
                    break
                }
            }

            val jsonArray = JSONArray()
            val jsonObject = deviceInfos[index] as JSONObject
            jsonArray.put(jsonObject)

            memberInfo.deviceInfos = jsonArray
            // system_name falls back to "android". The platform and version are copied to
            // videoChat when the member's prefix is part of hostUserId.
            val system_name = jsonObject.optString("system_name", "android")
            memberInfo.platform = system_name
            val app_version = jsonObject.optString("app_version")
            memberInfo.appVersion = app_version

            if (videoChat.hostUserId.contains(from_id)) {
                videoChat.hostAppVersion = app_version
                videoChat.hostPlatform = system_name
            }
        }
    }

    /**
     * Handle a newly added stream.
     */
    private fun handleStreamAdded(streamInfo: StreamInfo) {
        // The stream id must have at least 36 characters; onStreamsAdded checks this. A stream
        // ending in share_screen takes over playback, focus and the host role. Any other stream
        // becomes a list entry through addStreamUser.
        val streamId = streamInfo.streamId
        val fromId = streamId.substring(0, 36)
        val memberInfo = memberInfoMap[fromId]
        if (streamId.endsWith("share_screen")) {
            // The previous secondary stream is stopped before the share takes its place. Host ids
            // are not stopped.
            stopPlayingStream(roomState.secondaryStreamId)
            roomState.isStreaming = true
            roomState.currentStreamId = (streamId)
            roomState.secondaryStreamId = streamId
            roomState.mainStreamId = streamId
            roomState.streamSet.add(streamId)
            VideoChatManager.getOrCreate().switchRole(LiveRoomEngine.RoomRole.HostRole, streamId)
            replaceStreamId(streamId, fromId)
        } else {
            addStreamUser(streamId, memberInfo, streamInfo, fromId)
        }
    }

    /**
     * Replace user stream ID after screen share starts/stops.
     */
    fun replaceStreamId(streamId: String, userUuid: String) {
        // Only the first entry containing userUuid gets the new id. The stream notification is
        // sent even when no entry matched.
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (userData.userId.contains(userUuid)) {
                userData.userId = streamId
                break
            }
        }

        notifyStreamsChanged()
    }

    /**
     * Returns 0 if screen share is allowed, 1 otherwise.
     */
    fun canShareScreen(): Int {
        // Returns 1 when advanceFeature is null or screen sharing is disabled, and 0 only when it
        // is enabled.
        val advanceFeature = videoChat.advanceFeature
        if (advanceFeature != null) {
            val isEnable = advanceFeature.screenShareEnable
            Logger.instance.info("canShareScreen, isEnableShareScreen = $isEnable")
            if (isEnable) {
                return 0
            }
        }
        return 1
    }

    /**
     * Add a new stream user to the list.
     */
    private fun addStreamUser(streamId: String, memberInfo: MemberInfo?, streamInfo: StreamInfo, from_id: String) {
        // The member's stream id, name and avatar are copied when the member is known. A host
        // stream is placed at index 0 only when businessType is 0, but hostUserId is rewritten to
        // the full stream id in every business type. Later contains checks against hostUserId
        // therefore use this id.
        val userData = UserData()
        userData.userId = streamId
        if (memberInfo != null) {
            memberInfo.streamId = streamId
            userData.username = memberInfo.memberName
            userData.userAvatar = memberInfo.memberIconUrl
        }
        userData.extraInfo = streamInfo.extraInfo

        if (videoChat.hostUserId.contains(from_id)) {
            if (videoChat.businessType == 0) {
                roomState.userDataList.add(0, userData)
            }

            videoChat.hostUserId = streamId
            roomState.streamSet.add(streamId)
            roomState.secondaryStreamId = streamId
        } else {
            roomState.userDataList.add(userData)
        }

        // A host device plays every added stream and sends routing for it.
        if (videoChat.isHost) {
            roomState.streamSet.add(streamId)
            updateAudioRouting(streamId)
        }
        notifyUserDataListChanged()
    }

    /**
     * If in multi-user mode for non-host, adjust UI mode.
     */
    fun enterMultiUserUi() {
        // On a student, more than two entries switch the UI to "1vn", lower the resolution unless
        // self is the focus, and refresh the decorator's side view.
        if (!videoChat.isHost && roomState.userDataList.size > 2) {
            videoChat.uiMode = "1vn"
            adjustResolution()
            resetDecoratorState()
        }
    }

    /**
     * Update audio routing for host.
     */
    fun updateAudioRouting(targetId: String) {
        // Routing is sent only when there are more than two entries and the focus id is set, with
        // this device, the target and the focus as arguments.
        if (roomState.userDataList.size > 2 && !TextUtils.isEmpty(roomState.mainStreamId)) {
            baseChatDecorator.repository.onDataReceived(
                videoChat.currentUserAgoraId, targetId,
                roomState.mainStreamId
            )
        }
    }

    /**
     * Adjust video resolution based on UI mode and the current focus.
     */
    private fun adjustResolution() {
        // Resolution is lowered whenever the UI is not "1v1" and the focus is empty or another
        // user. Example: in "1vn" with the host as focus, lowerResolution is true. In "1v1" it
        // stays false.
        val resolutionLevel: String = videoChat.config.resolutionLevel
        val resolutionWrapper = ResolutionWrapper(resolutionLevel, false)
        if (videoChat.uiMode != "1v1" &&
            (TextUtils.isEmpty(roomState.mainStreamId) || roomState.mainStreamId
                != videoChat.currentUserAgoraId)
        ) {
            resolutionWrapper.lowerResolution = true
        }
        Logger.instance.info("adjustResolution, adjust resolutionLevel = $resolutionWrapper")
        VideoChatManager.getOrCreate().applyResolution(false, resolutionWrapper)
    }

    /**
     * Update remote extra info for stream orientation, share screen status, mode, or resolution.
     */
    private fun parseExtraInfo(info: String, streamId: String) {
        // Each known key is handled separately, so one payload can change several things. An empty
        // payload is logged and ignored.
        if (info.isEmpty()) {
            Logger.instance.warn("onExtraInfo updated is empty")
            return
        }
        try {
            val jsonObject = JSONObject(info)
            // Sharing on or off both move current, secondary and main ids to this stream. Only
            // sharing on adds it to streamSet. The role switches to HostRole or ObserverRole to
            // match.
            if (jsonObject.has("is_share_screen_on")) {
                roomState.isStreaming = jsonObject.optBoolean("is_share_screen_on")
                roomState.currentStreamId = streamId
                roomState.secondaryStreamId = streamId
                Logger.instance.info("extraInfo changed, share screen = " + roomState.isStreaming + ", streamId = " + streamId)

                if (!videoChat.isHost) {
                    stopPlayingStream(roomState.mainStreamId)
                }

                if (roomState.isStreaming) {
                    roomState.streamSet.add(streamId)
                }
                roomState.mainStreamId = streamId
                notifyStreamsChanged()
                val role = if (roomState.isStreaming) LiveRoomEngine.RoomRole.HostRole else LiveRoomEngine.RoomRole.ObserverRole
                VideoChatManager.getOrCreate().switchRole(role, streamId)
            }

            if (jsonObject.has("orientation")) {
                val orientation = jsonObject.optString("orientation")
                val actualStream = roomState.isCurrentStream(streamId)
                VideoChatManager.getOrCreate().updateRemoteStream(orientation, streamId, actualStream)
            }

            if (jsonObject.has("internalBusinessMode")) {
                // Only accept business mode changes from the host.
                if (!streamId.contains(videoChat.hostUserId)) return
                val businessMode = jsonObject.optString("internalBusinessMode")
                Logger.instance.info("onReceive mode change, mode = $businessMode")
                var isPartner = "partner" == businessMode
                // A partner monitor treats every mode change as partner mode. switchBusinessMode
                // runs only when the flag actually changes.
                if (videoChat.isPartnerMonitor) {
                    isPartner = true
                }
                if (roomState.isPartnerMode != isPartner) {
                    roomState.isPartnerMode = isPartner
                    switchBusinessMode(isPartner)
                }
            }

            // Only one of the two keys is applied, and resolution_level takes precedence over
            // resolution.
            if (jsonObject.has("resolution_level")) {
                val resolution = jsonObject.optString("resolution_level", "medium")
                Logger.instance.info("onReceive resolution change, resolutionLevel = $resolution")
                videoChat.config.resolutionLevel = resolution
                adjustResolution()
            } else if (jsonObject.has("resolution")) {
                val resolution = jsonObject.optInt("resolution", 480)
                Logger.instance.info("onReceive resolution change, resolution = $resolution")
                videoChat.config.resolution = resolution
                adjustResolution()
            }
        } catch (e: Exception) {
            // Any failure, including malformed JSON, is logged, and the rest of the payload is
            // skipped.
            e.printStackTrace()
            Logger.instance.warn("extraInfo parse error $e, info = $info, streamId = $streamId")
        }
    }

    /**
     * Perform user-level data initialization for new room.
     */
    private fun prepareUserData(streamInfo: StreamInfo) {
        // The stream id must have at least 36 characters, because initStreams does not check this.
        // A host plays every stream except its own and announces normal mode once per stream. On a
        // student, a host stream in businessType 1 is marked offline and replaces hostUserId;
        // otherwise it is played. Its extra info is then parsed, which may switch partner mode.
        val streamId = streamInfo.streamId
        val fromId = streamId.substring(0, 36)

        val userData = UserData()
        userData.userId = streamId

        // Host logic
        if (videoChat.isHost) {
            if (streamId != videoChat.currentUserAgoraId) {
                roomState.streamSet.add(streamId)
            }

            // Host announces normal (non-partner) mode
            VideoChatManager.getOrCreate().setInternalBusinessMode(false)
        } else {
            // Non-host
            if (videoChat.hostUserId.contains(fromId)) {
                if (videoChat.businessType == 1) {
                    userData.isOffline = true
                    videoChat.hostUserId = (streamId)
                } else {
                    roomState.streamSet.add(streamId)
                }
                parseExtraInfo(streamInfo.extraInfo, streamId)
            }
        }
        val memberInfo = memberInfoMap[fromId]
        if (memberInfo != null) {
            memberInfo.streamId = streamId
            userData.username = (memberInfo.memberName)
            userData.userAvatar = (memberInfo.memberIconUrl)
        }
        Logger.instance.debug("prepare data, name = ${memberInfo?.memberName}")

        // An equal entry is not added twice. Host entries go to the front, and others go to the
        // end.
        if (!roomState.userDataList.contains(userData)) {
            if (videoChat.hostUserId.contains(fromId)) {
                roomState.userDataList.add(0, userData)
            } else {
                roomState.userDataList.add(userData)
            }
        }
    }

    /**
     * Replays queued codes in order, and unknown codes act like code 1. If observers is still
     * empty, each replay queues its code again after the loop bound was read, and the final clear
     * removes those codes.
     */
    fun flushPendingEvents() {
        val items = eventQueue.items
        if (items.size > 0) {
            val size = items.size
            for (i in 0 until size) {
                val eventType = items[i]
                when (eventType) {
                    1 -> notifyUserDataListChanged()
                    2 -> notifyStreamsChanged()
                    3 -> notifyObserversRefresh()
                    4 -> notifyObserversState()
                    else -> notifyUserDataListChanged()
                }
            }
        }
        eventQueue.clear()
    }

    /**
     * Sets the secondary and pinned ids to the chosen user. A host in partner mode re-announces
     * its pair and clears the user's raised hand. Observers get the user id.
     */
    fun onUserSelected(userData: UserData) {
        roomState.secondaryStreamId = userData.userId
        roomState.pinnedStreamId = userData.userId
        if (videoChat.isHost) {
            if (roomState.isPartnerMode) {
                baseChatDecorator.repository.onPairReceived(videoChat.currentUserAgoraId, roomState.secondaryStreamId)
            }
            clearHandsUp(userData.userId)
        }
        notifyUserAdded(userData)
    }

    fun isPracticeMode(): Boolean {
        return videoChat.isPracticeRoom()
    }

    /**
     * Unlike the refresh, list, stream and state notifications, this notification is not queued,
     * and neither are notifyObserversReady, notifyUserAdded and notifyUserChanged. Each of them is
     * lost when observers is empty.
     */
    fun notifyObserversReset() {
        for (observer in observers) {
            observer.onRoomClosed()
        }
    }

    fun notifyObserversReady() {
        for (observer in observers) {
            observer.onResumed()
        }
    }

    /**
     * Refresh is sent through onStopped, and queued as code 3 when there are no observers.
     */
    private fun notifyObserversRefresh() {
        if (this.observers.size == 0) {
            eventQueue.add(3)
            return
        }
        for (observer in observers) {
            observer.onStopped()
        }
    }

    fun notifyUserDataListChanged() {
        // updatePartnerMonitor runs before the observer check. It therefore runs even when the
        // notification is only queued, and it runs again on replay.
        baseChatDecorator.updatePartnerMonitor()
        Logger.instance.info("notifyUserDataListChanged, observers size = ${observers.size}")
        if (observers.size == 0) {
            eventQueue.add(1)
            return
        }
        for (observer in observers) {
            observer.onStreamRemoved(roomState)
        }
    }

    private fun notifyStreamsChanged() {
        if (observers.size == 0) {
            eventQueue.add(2)
            return
        }
        for (observer in observers) {
            observer.onLoadStarted()
        }
    }

    private fun notifyObserversState() {
        if (observers.size == 0) {
            eventQueue.add(4)
            return
        }
        for (observer in observers) {
            observer.onStreamAdded(roomState)
        }
    }

    private fun notifyUserAdded(selectedUser: UserData) {
        for (observer in observers) {
            observer.onTextMessage((selectedUser.userId))
        }
    }

    private fun notifyUserChanged(position: Int) {
        for (observer in observers) {
            observer.onVolumeChanged(position)
        }
    }


    /**
     * Only mainStreamId changes; the secondary id, audio and resolution stay as they were.
     */
    fun changeSelectedMember(userId: String) {
        roomState.mainStreamId = userId
        notifyObserversRefresh()
    }

    /**
     * Sharing on or off both make self the current and main stream. Observers get a stream
     * notification.
     */
    fun setSelfShareScreen(isShare: Boolean) {
        roomState.isStreaming = isShare
        roomState.currentStreamId = videoChat.currentUserAgoraId
        roomState.mainStreamId = videoChat.currentUserAgoraId
        notifyStreamsChanged()
    }

    private fun resetDecoratorState() {
        baseChatDecorator.updateLeftSlide()
    }

    /**
     * The first argument is the enabled value, applied to both the self entry and engine audio.
     * The engine is touched only when a self entry exists.
     */
    fun setSelfMicEnable(sendCmd: Boolean, updateView: Boolean = true) {
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (userData.userId != videoChat.currentUserAgoraId) {
                continue
            }
            userData.micEnable = sendCmd
            VideoChatManager.getOrCreate().setAudioEnabled(sendCmd)
            if (updateView) notifyUserChanged(position)
            break
        }
    }

    /**
     * Fills an empty focus with the host id. Students outside busy mode get explicit mute calls;
     * in partner mode only the host is unmuted, and only when self is the focus. Normal mode also
     * sets UI volumes. Hosts and busy rooms fall back to updateUserVolume.
     */
    fun forceUpdateUserVolume() {
        val logger = Logger.instance
        logger.info("forceUpdateUserVolume: enforcing volume update")

        if (roomState.mainStreamId.isEmpty()) {
            roomState.mainStreamId = videoChat.hostUserId
        }

        // For students, always enforce audio control based on current state
        if (!videoChat.isHost && !isChatBusy()) {
            logger.info("forceUpdateUserVolume: applying student-side audio control")

            if (roomState.isPartnerMode) {
                logger.info("forceUpdateUserVolume: applying partner mode audio control")
                if (roomState.mainStreamId == videoChat.currentUserAgoraId) {
                    // Self is focus: unmute host and mute all other students
                    logger.info("Self is focus: unmuting host and muting all others")
                    VideoChatManager.getOrCreate().subscribeStream(videoChat.hostUserId)
                    for (userData in roomState.userDataList) {
                        if (userData.userId != videoChat.hostUserId && userData.userId != videoChat.currentUserAgoraId) {
                            logger.info("Self is focus: muting student %s", userData.userId)
                            VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                        }
                    }
                } else {
                    // Self is NOT focus: mute host and all students
                    logger.info("Self is NOT focus: muting host and all students")
                    VideoChatManager.getOrCreate().muteRemoteAudioStream(videoChat.hostUserId)
                    for (userData in roomState.userDataList) {
                        if (userData.userId != videoChat.currentUserAgoraId) {
                            logger.info("Self is NOT focus: muting %s", userData.userId)
                            VideoChatManager.getOrCreate().muteRemoteAudioStream(userData.userId)
                        }
                    }
                }
            } else {
                logger.info("forceUpdateUserVolume: applying normal mode audio control")
                VideoChatManager.getOrCreate().startLocalVideo()

                // Always unmute host in normal mode
                VideoChatManager.getOrCreate().subscribeStream(videoChat.hostUserId)

                // Unmute focus user if it's not host or self
                if (roomState.mainStreamId != videoChat.hostUserId &&
                    roomState.mainStreamId != videoChat.currentUserAgoraId
                ) {
                    VideoChatManager.getOrCreate().subscribeStream(roomState.mainStreamId)
                }

                // Mute all other students
                for (userData in roomState.userDataList) {
                    val userId = userData.userId
                    if (userId != videoChat.hostUserId &&
                        userId != roomState.mainStreamId &&
                        userId != videoChat.currentUserAgoraId
                    ) {
                        logger.info("Muting non-focus student: %s", userId)
                        VideoChatManager.getOrCreate().muteRemoteAudioStream(userId)
                        userData.volume = 0
                    } else {
                        userData.volume = 100
                    }
                }
            }
        } else {
            // For hosts and busy mode, just use regular updateUserVolume
            updateUserVolume()
        }
    }

    /**
     * Observers are told only when a raised hand was actually lowered.
     */
    fun lowerHand(userId: String) {
        val position = clearHandsUp(userId)
        if (position != -1) {
            notifyUserChanged(position)
        }
    }

    /**
     * Matches the exact id, and only when its hand is up. A host also reports the id to the
     * repository and removes it from userIds. Returns the position, or -1 when nothing matched.
     */
    private fun clearHandsUp(userId: String): Int {
        val size = roomState.userDataList.size
        for (position in 0 until size) {
            val userData = roomState.userDataList[position]
            if (userData.userId != userId || !userData.handsUp) continue
            if (videoChat.isHost) {
                baseChatDecorator.repository.onTokenReceived(userId)
                roomState.userIds.remove(userId)
            }
            userData.handsUp = false
            return position
        }
        return -1
    }

    /**
     * Stop receiving a stream either in 1V1 or other conditions.
     */
    fun stopPlayingStream(streamId: String, memberExit: Boolean = false) {
        // Empty ids, and any id containing hostUserId, are ignored, so host streams are never
        // stopped here. In busy mode a stream is kept unless memberExit is true. Stopping removes
        // the id from streamSet and its remote view, then calls onUserLeft on each observer.
        val logger = Logger.instance
        logger.info("stopPlayingStream, streamId = $streamId, memberExit = $memberExit")
        if (streamId.length <= 0 || streamId.contains(videoChat.hostUserId)) {
            return
        }

        if (memberExit || !isChatBusy()) {
            roomState.streamSet.remove(streamId)
            VideoChatManager.getOrCreate().removeRemoteView(streamId)
            for (observer in observers) {
                observer.onUserLeft(streamId)
            }
        }
    }

    /**
     * Handle the unique logic when a user is selected as focus (swap user out to position 2 if needed).
     */
    private fun swapUserToSlotTwo(selectedMemberId: String) {
        // 1) Only for non-host users, and not when self is selected:
        if (selectedMemberId == videoChat.currentUserAgoraId ||
            videoChat.isHost
        ) {
            return
        }

        // 2) If userDataList has at least 3 entries, do the swap
        val currentListSize = roomState.userDataList.size
        // The search starts at index 2, so the first two slots are never moved. Example: in [host,
        // self, A, B, C], selecting C gives [host, self, C, B, A]. Selecting an entry at index 0
        // or 1, or an id not listed, changes nothing. No notification is sent here; the caller's
        // refresh follows.
        if (currentListSize >= 3) {
            // 2.1 find the index of userData with userData.getUserId() == selectedMemberId
            var selectedIndex = -1
            for (i in 2 until currentListSize) {
                if ((roomState.userDataList[i].userId == selectedMemberId)
                ) {
                    selectedIndex = i
                    break
                }
            }
            if (selectedIndex == -1) {
                // not found
                return
            }

            // 2.2 item2 = userDataList[2], itemSelected = userDataList[selectedIndex]
            val item2 = roomState.userDataList[2]
            val itemSelected = roomState.userDataList[selectedIndex]
            // 2.3 swap them
            roomState.userDataList[2] = itemSelected
            roomState.userDataList[selectedIndex] = item2
        }
    }
}
