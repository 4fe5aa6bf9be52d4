/*
 * Holds one live-room member's identity, role, position, devices and call status. Gson builds it
 * from JSON through MemberInfoAdapter, and it travels between Android components as a Parcelable.
 * The sort key combines position and status but is recomputed only by refreshMemberOrderValue, so
 * callers change memberPosition or memberStatus first and refresh afterwards. setMemberStatus
 * shows the status as text and colour on a TextView.
 */
package com.synotor.bluemango.ui.liveroom.model

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.android.R
import org.json.JSONArray

@JsonAdapter(MemberInfoAdapter::class)
class MemberInfo() : Parcelable {

    /**
     * The numeric values are what the parcel stores and what the sort key adds, so changing one
     * changes both.
     */
    enum class MemberStatus(var value: Int) {
        TALKING(1), // 通话中
        DENYED(2), // 已拒绝
        NONE(3) // 既非通话中，也未拒绝。常规状态
    }

    /**
     * value feeds the parcel and the tens digit of the sort key; alias is the string
     * MemberInfoAdapter matches in the JSON position field.
     */
    enum class MemberPosition(var value: Int, var alias: String) {
        TEACHER(1, "teacher"),
        STUDENT(2, "student"),
        OBSERVER(3, "observer")
    }

    /**
     * Not written to the parcel, so an unparcelled copy is always OFFLINE.
     */
    enum class MemberOnlineStatus {
        ONLINE, OFFLINE
    }

    var memberUuid = ""
    var memberRole = "member"

    var memberIconUrl = ""
    var memberName = ""
    var memberContact = ""
    var memberPosition = MemberPosition.STUDENT
    var memberDevices = arrayListOf<String>()
    var memberAgoraIds = arrayListOf<String>() // 根据 devices 转换成 agora uid
    var memberStatus = MemberStatus.NONE
    var memberOnlineStatus = MemberOnlineStatus.OFFLINE
    // 排序值：位置 * 10 + 状态
    var memeberOrderValue = (this.memberPosition.value * 10) + this.memberStatus.value

    // 设备相关属性
    var deviceInfos = JSONArray()
    var platform = ""
    var appVersion = ""
    var streamId = ""

    var memberSelected = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        memberUuid = parcel.readString() ?: ""
        memberRole = parcel.readString() ?: "member"
        memberIconUrl = parcel.readString() ?: ""
        memberName = parcel.readString() ?: ""
        memberContact = parcel.readString() ?: ""
        // An unknown position number falls back to OBSERVER, not to the STUDENT default.
        memberPosition = when (parcel.readInt()) {
            1 -> MemberPosition.TEACHER
            2 -> MemberPosition.STUDENT
            else -> MemberPosition.OBSERVER
        }
        memberSelected = parcel.readByte() != 0.toByte()

        parcel.readStringList(memberDevices)
        parcel.readStringList(memberAgoraIds)
        memberStatus = when (parcel.readInt()) {
            1 -> MemberStatus.TALKING
            2 -> MemberStatus.DENYED
            else -> MemberStatus.NONE
        }
        // The sort key is taken as written rather than recomputed from position and status.
        memeberOrderValue = parcel.readInt()
        deviceInfos = JSONArray(parcel.readString())
        platform = parcel.readString() ?: ""
        appVersion = parcel.readString() ?: ""
        streamId = parcel.readString() ?: ""
    }

    /**
     * Members with the same uuid are equal whatever their other fields, so lists and sets treat an
     * updated copy as the same member.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MemberInfo) {
            memberUuid == other.memberUuid
        } else super.equals(other)
    }

    /**
     * Uses memberUuid only, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = memberUuid.hashCode()
        result = 17 * result
        return result
    }

    /**
     * Example: TEACHER (1) and TALKING (1) give 11, STUDENT (2) and NONE (3) give 23, so ascending
     * order puts teachers before students, and talking before denied within a position.
     */
    fun refreshMemberOrderValue() {
        memeberOrderValue = (this.memberPosition.value * 10) + this.memberStatus.value
    }

    override fun toString(): String {
        return """memberInfo: name = $memberName
            |role = $memberRole
            |uuid = $memberUuid
            |position = $memberPosition
            |selected = $memberSelected
            |devices = $memberDevices
            |agoraIds = $memberAgoraIds
            |status = $memberStatus
            |onlineStatus = $memberOnlineStatus
        """.trimMargin()
    }

    /**
     * NONE clears the text and makes it transparent, so the view keeps its place but shows
     * nothing.
     */
    fun setMemberStatus(tvStatus: TextView) {
        when (memberStatus) {
            MemberStatus.NONE -> {
                tvStatus.text = ""
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.colorTransparent))
            }
            MemberStatus.DENYED -> {
                tvStatus.text =
                    tvStatus.context.getString(R.string.video_call_state_denied)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.video_chat_member_status_denyed))
            }
            MemberStatus.TALKING -> {
                tvStatus.text =
                    tvStatus.context.getString(R.string.video_call_state_communicating)
                tvStatus.setTextColor(tvStatus.context.getColor(R.color.video_chat_member_status_talking))
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(memberUuid)
        parcel.writeString(memberRole)
        parcel.writeString(memberIconUrl)
        parcel.writeString(memberName)
        parcel.writeString(memberContact)
        parcel.writeInt(memberPosition.value)
        parcel.writeByte(if (memberSelected) 1 else 0)

        parcel.writeStringList(memberDevices)
        parcel.writeStringList(memberAgoraIds)
        parcel.writeInt(memberStatus.value) // enum

        parcel.writeInt(memeberOrderValue)

        // deviceInfos travels as its JSON text and is parsed back by the parcel constructor.
        parcel.writeString(deviceInfos.toString())
        parcel.writeString(platform)
        parcel.writeString(appVersion)
        parcel.writeString(streamId)
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<MemberInfo> {
        override fun createFromParcel(parcel: Parcel): MemberInfo {
            return MemberInfo(parcel)
        }

        override fun newArray(size: Int): Array<MemberInfo?> {
            return arrayOfNulls(size)
        }
    }

}
