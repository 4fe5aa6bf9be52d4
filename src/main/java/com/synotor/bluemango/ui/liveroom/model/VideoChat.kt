/*
 * Holds the state of one live-room video chat (roster, host identity, per-session config objects
 * and media vendor) and carries it between Android components as a Parcelable, while Gson goes
 * through VideoChatAdapter. The helper predicates classify the session by uiMode, vendor or
 * classType, and some apply only when the instance is a Lesson. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them. lessonInfo, callIdSet,
 * baseChronometerTime, countDownTime, trtcAudioConfig, businessType, hostAppVersion and
 * hostPlatform are not parcelled, so they come back at their defaults.
 */
package com.synotor.bluemango.ui.liveroom.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.ui.liveroom.model.parcelable.AdvanceFeature
import com.synotor.bluemango.ui.liveroom.model.parcelable.Config
import com.synotor.bluemango.ui.liveroom.model.parcelable.ForceHangup
import com.synotor.bluemango.ui.liveroom.model.parcelable.LessonConfig
import com.synotor.bluemango.ui.liveroom.model.parcelable.LessonInfo
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.ui.liveroom.model.parcelable.ResolutionMap
import com.synotor.bluemango.ui.liveroom.model.parcelable.UIConfig

@JsonAdapter(VideoChatAdapter::class)
open class VideoChat() : Parcelable {
    var chatUuid: String = ""
    var teamName: String = ""
    /**
     * mode defaults to "1vn" while uiMode defaults to "1v1"; is1v1 and is1vN read only uiMode.
     */
    var mode: String = "1vn"
    var classType: String = "auto"
    var interBusinessMode : String = "normal"
    var limit: Limit = Limit()
    var teamMemberList: ArrayList<MemberInfo> = ArrayList()
    var isTest: Boolean = true
    var config: Config = Config()
    var lessonConfig: LessonConfig = LessonConfig()
    var lessonInfo: LessonInfo = LessonInfo()
    var uiConfig: UIConfig = UIConfig()
    var resolutionMap: ResolutionMap = ResolutionMap()
    var hostUserId: String = ""
    var hostDisplayName: String = ""
    var displayName: String? = ""
    var hostAvatarUrl: String = ""
    var targetUserId: String = ""
    var protocolVersion: Int = 2
    var currentUserAgoraId: String = ""
    var currentAvatarUrl: String? = ""

    var uiMode: String = "1v1"

    var trtcUserSig: String = ""

    //保存声网和TRTC用户id的映射关系
    var callIdSet: HashSet<String>? = null
    var baseChronometerTime: Long = 0

    // 强制挂断/结束
    var forceHangup: ForceHangup? = null

    var countDownTime : Long = 0
    var trtcAudioConfig: Lesson.TRTCAudioConfig? =null
    var isHost = false

    var advanceFeature: AdvanceFeature? = null

    var businessType: Int = 0

    fun is1v1(): Boolean {
        return uiMode == "1v1"
    }

    fun is1vN(): Boolean {
        return uiMode == "1vn"
    }

    /**
     * A plain VideoChat always gives false; only a Lesson with a non-null observer counts.
     */
    val isObserver : Boolean get() {
        return this is Lesson && this.observer != null
    }

    fun isPracticeRoom(): Boolean {
        return this is Lesson && "practice_room" == lessonInfo.type
    }

    fun isAssistantClass(): Boolean {
        return this is Lesson && "assistant" == lessonInfo.type
    }

    val isPartnerMonitor : Boolean get() {
        return this is Lesson && "partner_monitor" == classType
    }

    var vendor : String = ""
    var hostAppVersion: String = ""
    var hostPlatform : String = ""

    fun isTRTC() : Boolean {
        return vendor == "trtc"
    }

    /**
     * Removes every entry whose first 36 characters equal fromId's first 36, so an entry made of a
     * 36-character id plus any suffix goes when fromId starts with that id. Both fromId and each
     * entry must have at least 36 characters, or substring throws StringIndexOutOfBoundsException.
     */
    fun removeIdAndAgoraIds(fromId: String) {
        // Entries are matched by their first 36 characters
        callIdSet?.iterator()?.let {
            while (it.hasNext()) {
                val callIdPrefix = it.next().substring(0, 36)
                val fromIdPrefix = fromId.substring(0, 36)
                if (callIdPrefix == fromIdPrefix) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // looping over the set.
                    it.remove()
                }
            }
        }
    }

    /**
     * Only isHost and hostUserId appear, so logging an instance shows none of the other fields.
     */
    override fun toString(): String {
        return "VideoChat(isHost=$isHost, hostUserId='$hostUserId')"
    }


    /**
     * Calling this() first keeps defaults for fields that are not parcelled. Null strings become
     * "", except displayName and currentAvatarUrl, which stay null. mode and uiMode fall back to
     * "", not to their field defaults, and vendor becomes "trtc" only when the written value was
     * null.
     */
    constructor(parcel: Parcel) : this() {
        chatUuid = parcel.readString() ?: ""
        teamName = parcel.readString() ?: ""
        mode = parcel.readString() ?: ""
        classType = parcel.readString() ?: ""
        interBusinessMode = parcel.readString() ?: ""
        limit = parcel.readTypedObject(Limit.CREATOR) ?: Limit()
        // Fills the empty list that this() has already created.
        parcel.readTypedList(teamMemberList, MemberInfo.CREATOR)
        isTest = parcel.readByte() != 0.toByte()
        config = parcel.readTypedObject(Config.CREATOR) ?: Config()
        lessonConfig = parcel.readTypedObject(LessonConfig.CREATOR) ?: LessonConfig()
        uiConfig = parcel.readTypedObject(UIConfig.CREATOR) ?: UIConfig()
        resolutionMap = parcel.readTypedObject(ResolutionMap.CREATOR) ?: ResolutionMap()
        // A null forceHangup written by writeToParcel comes back as a new ForceHangup(), not null,
        // unlike advanceFeature.
        forceHangup = parcel.readTypedObject(ForceHangup.CREATOR) ?: ForceHangup()
        isHost = parcel.readByte() != 0.toByte()
        hostUserId = parcel.readString() ?: ""
        hostDisplayName = parcel.readString() ?: ""
        displayName = parcel.readString()
        hostAvatarUrl = parcel.readString() ?: ""
        targetUserId = parcel.readString() ?: ""
        protocolVersion = parcel.readInt()
        currentUserAgoraId = parcel.readString() ?: ""
        currentAvatarUrl = parcel.readString()
        advanceFeature = parcel.readTypedObject(AdvanceFeature.CREATOR)
        uiMode = parcel.readString() ?: ""
        trtcUserSig = parcel.readString() ?: ""
        vendor = parcel.readString() ?: "trtc"
    }

    /**
     * Any new field must be written here and read in the parcel constructor at the same position,
     * or every later field is read wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chatUuid)
        parcel.writeString(teamName)
        parcel.writeString(mode)
        parcel.writeString(classType)
        parcel.writeString(interBusinessMode)
        // Nested objects get 0 instead of the incoming flags.
        parcel.writeTypedObject(limit, 0)
        parcel.writeTypedList(teamMemberList)
        // Booleans travel as bytes 1 or 0 and read back as true for any non-zero byte.
        parcel.writeByte(if (isTest) 1 else 0)
        parcel.writeTypedObject(config, 0)
        parcel.writeTypedObject(lessonConfig, 0)
        parcel.writeTypedObject(uiConfig, 0)
        parcel.writeTypedObject(resolutionMap, 0)
        parcel.writeTypedObject(forceHangup, 0)
        parcel.writeByte(if (isHost) 1 else 0)
        parcel.writeString(hostUserId)
        parcel.writeString(hostDisplayName)
        parcel.writeString(displayName)
        parcel.writeString(hostAvatarUrl)
        parcel.writeString(targetUserId)
        parcel.writeInt(protocolVersion)
        parcel.writeString(currentUserAgoraId)
        parcel.writeString(currentAvatarUrl)
        parcel.writeTypedObject(advanceFeature, 0)
        parcel.writeString(uiMode)
        parcel.writeString(trtcUserSig)
        parcel.writeString(vendor)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<VideoChat> {
        override fun createFromParcel(parcel: Parcel): VideoChat {
            return VideoChat(parcel)
        }

        override fun newArray(size: Int): Array<VideoChat?> {
            return arrayOfNulls(size)
        }
    }

}
