/*
 * Builds the live room member picker. It inflates the window layout, shows an optional
 * member-limit banner with an upgrade entry, and lists every member except the current user in a
 * sorted RecyclerView. Tapping a row changes that row's MemberCheckBox drawable, and the checkbox
 * listener copies the new state into the shared MemberInfo.memberSelected. checkMemberLimit then
 * counts selected members that are not talking, adds the callback's member count, and tests the
 * total against the Limit; if it is exceeded, the tap is undone and an overlay is shown. Confirm
 * passes the selection to checkMemberStatus; cancel clears it and dismisses the view.
 */
package com.synotor.bluemango.ui.liveroom.member

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.base.BaseRecyclerViewAdapter
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.BaseChatDecorator
import com.synotor.bluemango.ui.liveroom.model.MemberInfo
import com.synotor.bluemango.ui.liveroom.model.parcelable.Limit
import com.synotor.bluemango.ui.vip.PurchaseActivity
import com.synotor.bluemango.util.ScreenHelper
import app.logging.Logger
import com.bytedance.applog.tracker.ClickTracker
import videochat.IVideoChatMemberInviteController

/**
 * context must be a LiveRoomActivity, because init and the cancel and confirm paths cast it. A
 * null limit hides the banner and turns off every limit check.
 */
class LiveMemberView(private val context: Context, private val memberList: List<MemberInfo>,
                     private val callback: IVideoChatMemberInviteController?, private val limit: Limit?, private val selfUserUuid: String) {
    /**
     * Inflated the first time the limit is hit and reused after that, so the same view is handed
     * to the window each time.
     */
    private var memberLimitView: View? = null
    /**
     * Holds the selected members that were not talking as of the last limit check or confirm;
     * cancel clears memberSelected only on these.
     */
    private var selectedMembers = ArrayList<MemberInfo>()
    /**
     * Lazy, so createHangupDialog runs on the first upgrade tap, after init has set
     * isPersonalTeam; built eagerly, it would always see false.
     */
    val hangupDialog by lazy { createHangupDialog() }
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.window_live_room_member, null)
    private val memberLimitLayout: RelativeLayout = rootView.findViewById(R.id.rlMemberLimit)
    private val memberCountLimitText: TextView = rootView.findViewById(R.id.tvMemberCountLimit)
    private val upgradeText: TextView = rootView.findViewById(R.id.tvUpgrade)
    private val memberRecyclerView: RecyclerView = rootView.findViewById(R.id.rvMember)
    private val cancelButton: Button = rootView.findViewById(R.id.btnCancel)
    private val confirmButton: Button = rootView.findViewById(R.id.btnConfirm)
    private val progressBar: ProgressBar? = rootView.findViewById(R.id.pbLiveMemberView)
    private var memberAdapter: MemberListAdapter? = null
    private var isPersonalTeam = false

    init {
        //check member limit info
        if (limit == null) {
            memberLimitLayout.visibility = View.GONE
        } else {
            memberLimitLayout.visibility = View.VISIBLE
            // A non-empty description wins. Otherwise a positive chat value is formatted, e.g.
            // chat = 5 gives the chat-limit string with 5. A chat of zero or less leaves the
            // banner empty.
            val limitText = when {
                limit.description != "" -> limit.description
                limit.chat > 0 -> context.getString(R.string.video_call_user_chat_limit_count, limit.chat)
                else -> ""
            }

            memberCountLimitText.text = limitText
        }

        // The upgrade entry shows only for a positive chat limit on a video chat that is not a
        // test; that case needs a non-null callback.
        if(limit != null && limit.chat > 0){
            //show upgrade button unless the video chat is a test one
            if (callback!!.getVideoChat().isTest) {
                upgradeText.visibility = View.GONE
            } else {
                upgradeText.visibility = View.VISIBLE
                upgradeText.setOnClickListener {
                    ClickTracker.trackClick(it)
                    onUpgradeClick()
                }
            }
        } else {
            upgradeText.visibility = View.GONE
        }

        cancelButton.setOnClickListener {
            ClickTracker.trackClick(it)
            onCancelClick()
        }
        confirmButton.setOnClickListener {
            ClickTracker.trackClick(it)
            onConfirmClick()
        }
        memberRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        //don't show self in list
        val filterList = memberList.filter { it.memberUuid != selfUserUuid }
        // Copies the filtered list so that sorting reorders only the adapter's list, not
        // memberList; the MemberInfo objects themselves stay shared.
        memberAdapter = MemberListAdapter(ArrayList(filterList))
        memberRecyclerView.adapter = memberAdapter
        isPersonalTeam = (context as LiveRoomActivity).isTeamOwner()
    }

    /**
     * Returns true, after showing the overlay, when the selection plus getMemberCount() (1 without
     * a callback) exceeds the limit; with no limit it always returns false. Example: chat = 4,
     * three selected and a count of 2 gives 5 > 4.
     */
    private fun checkMemberLimit(): Boolean {
        // The selection is rebuilt from memberList on each call, so it reflects the memberSelected
        // values that the checkbox listener has just written.
        selectedMembers = ArrayList(memberList.filter {
            !(it.memberStatus == MemberInfo.MemberStatus.TALKING) && it.memberSelected
        })

        limit?.apply {
            val callbackOnline = callback?.getMemberCount() ?: 1
            // A negative chat value switches the check to base and the joined-limit message. Zero
            // or more compares against chat itself, so chat = 0 rejects any selection.
            if (chat < 0) {
                if (selectedMembers.size + callbackOnline > base) {
                    showMemberLimitDialog(context.getString(R.string.video_call_user_joined_limit_count, base))
                    return true
                }

            } else {
                if (selectedMembers.size + callbackOnline > chat) {
                    showMemberLimitDialog((if (description != "") description else context.getString(R.string.video_call_user_chat_limit_count, chat)))
                    return true
                }
            }
        }

        return false
    }

    /**
     * Shows the message as a window overlay, not as a Dialog: 80% of screen width with a half dim,
     * passed to addViewToWindow. From Android O on, TYPE_APPLICATION_OVERLAY replaces
     * TYPE_SYSTEM_ALERT.
     */
    private fun showMemberLimitDialog(message: String) {
        val param = WindowManager.LayoutParams()
        param.width = (ScreenHelper.getScreenWidth() * 0.8).toInt()
        param.height = WindowManager.LayoutParams.WRAP_CONTENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("test showMemberLimitDialog overlay")
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            Logger.log("test showMemberLimitDialog overlay")
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        param.format = PixelFormat.RGBA_8888
        param.dimAmount = 0.5f

        if (memberLimitView == null) {
            memberLimitView = View.inflate(context, R.layout.dialog_member_max, null)
        }

        val confirmText = memberLimitView?.run { findViewById<TextView>(R.id.tvConfirm) }
        val messageText = memberLimitView?.run { findViewById<TextView>(R.id.tvTitle) }
        messageText?.apply {
            text = message
        }
        confirmText?.apply {
            setOnClickListener {
                ClickTracker.trackClick(it)
                onMemberLimitConfirmClick()
            }
        }

        callback?.addViewToWindow(param, memberLimitView!!)
    }

    /**
     * Clears memberSelected only on recorded members that are still not talking, then dismisses.
     * If the callback is a BaseChatDecorator whose room is not active, the activity finishes.
     */
    private fun onCancelClick() {
        val diff = selectedMembers.filter { it.memberStatus != MemberInfo.MemberStatus.TALKING }
        diff.forEach { it.memberSelected = false }
        callback?.dismissMemberView()
        if (callback is BaseChatDecorator && !callback.roomActive) {
            (context as LiveRoomActivity).finish()
        }
    }

    /**
     * Uses the same selection rule as checkMemberLimit. An empty selection acts like cancel;
     * otherwise the progress bar stays visible until hideProgress is called.
     */
    private fun onConfirmClick() {
        selectedMembers = ArrayList(memberList.filter {
            !(it.memberStatus == MemberInfo.MemberStatus.TALKING) && it.memberSelected
        })
        if (selectedMembers.size == 0) {
            callback?.dismissMemberView()
            if (callback is BaseChatDecorator && !callback.roomActive) {
                (context as LiveRoomActivity).finish()
            }

        } else {
            if (callback != null) {
                callback.checkMemberStatus(selectedMembers)
                showProgress()
            }
            memberAdapter?.notifyDataSetChanged()
        }
    }

    private fun onUpgradeClick() {
        hangupDialog.show()
    }

    /**
     * Passes the reused overlay view to attachView; the view is kept, so the next time the limit
     * is hit it is shown again.
     */
    private fun onMemberLimitConfirmClick() {
        callback?.attachView(memberLimitView!!)
    }

    /**
     * Builds a dialog that cannot be cancelled, at 90% screen width on a transparent background.
     * Team owners get recharge and cancel actions, and recharge opens the purchase screen without
     * dismissing; other users see only OK.
     */
    private fun createHangupDialog(): Dialog {
        val hangupDialog = Dialog(context)
        hangupDialog.setContentView(R.layout.dialog_force_hangup_alert)
        hangupDialog.setCancelable(false)
        hangupDialog.window?.setLayout((ScreenHelper.getScreenWidth() * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        hangupDialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        hangupDialog.window?.attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        hangupDialog.window?.setDimAmount(0.5f)
        val contentText = hangupDialog.findViewById<TextView>(R.id.tvContent)
        val cancelText = hangupDialog.findViewById<TextView>(R.id.tvCancel)
        val okText = hangupDialog.findViewById<TextView>(R.id.tvOk)
        val chargeText = hangupDialog.findViewById<TextView>(R.id.tvCharge)

        if (isPersonalTeam) {
            contentText.text = context.getString(R.string.video_call_unlock_alert_tips_message_personal_team)
            chargeText.text = context.getString(R.string.video_call_unlock_alert_tips_action_recharge)
            chargeText.setOnClickListener {
                ClickTracker.trackClick(it)
                onRechargeClick()
            }
            cancelText.setOnClickListener {
                ClickTracker.trackClick(it)
                onHangupCancelClick(hangupDialog)
            }

        } else {
            contentText.text = context.getString(R.string.video_call_unlock_alert_tips_message_personal_team)
            okText.visibility = View.VISIBLE
            okText.setOnClickListener {
                ClickTracker.trackClick(it)
                onHangupOkClick(hangupDialog)
            }

            chargeText.visibility = View.GONE
            cancelText.visibility = View.GONE
        }
        return hangupDialog
    }

    private fun onRechargeClick() {
        val intent = Intent(context, PurchaseActivity::class.java)
        intent.putExtra("purchase_type", "video")
        context.startActivity(intent)
    }

    private fun onHangupCancelClick(dialog: Dialog) {
        dialog.dismiss()
    }

    private fun onHangupOkClick(dialog: Dialog) {
        dialog.dismiss()
    }

    /**
     * Re-sorts the adapter list in place and redraws every row; init sets memberAdapter, so the !!
     * holds after construction.
     */
    fun refreshMemberList() {
        memberAdapter!!.run {
            sortMembers()
            notifyDataSetChanged()
        }
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar?.visibility = View.GONE
    }

    inner class MemberListAdapter(private val items: ArrayList<MemberInfo>) : BaseRecyclerViewAdapter<MemberListAdapter.MemberViewHolder>() {
        init {
            sortMembers()
        }

        fun sortMembers() {
            if (items.size > 1) {
                items.sortWith(MemberOrderComparator())
            }
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            // A header shows on the first row and wherever memberPosition differs from the row
            // above. For example, TEACHER, STUDENT, STUDENT puts headers on rows 0 and 1.
            val previousPosition = if (position == 0) {
                true
            } else {
                items[position].memberPosition != items[position - 1].memberPosition
            }

            holder.bind(items[position], previousPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_live_room_member, parent, false)
            return MemberViewHolder(itemView)
        }

        inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val positionText = itemView.findViewById<TextView>(R.id.tvMemberPosition)
            private val bodyLayout = itemView.findViewById<ConstraintLayout>(R.id.clMemberBody)
            private val iconImage = itemView.findViewById<ImageView>(R.id.ivMemberIcon)
            private val nameText = itemView.findViewById<TextView>(R.id.tvMemberName)
            private val contactText = itemView.findViewById<TextView>(R.id.tvMemberContact)
            private val statusText = itemView.findViewById<TextView>(R.id.tvMemberStatus)
            private val checkBox = itemView.findViewById<MemberCheckBox>(R.id.cbMember)

            /**
             * The listener is set before the setBackgroundResource calls below, so drawing the
             * state also writes it back. A TALKING member gets the disabled drawable and so
             * memberSelected = true. Replacing the listener on each bind keeps a recycled row from
             * updating its previous member.
             */
            fun bind(memberInfo: MemberInfo, positionVisible: Boolean) {
                checkBox.setCheckChangeListener(MemberCheckListener(memberInfo))
                bodyLayout.setOnClickListener { onCheckBoxClick(this, it) }
                Glide.with(context)
                        .load(memberInfo.memberIconUrl)
                        .placeholder(R.drawable.me_default_avatar)
                        .into(iconImage)
                nameText.text = memberInfo.memberName
                contactText.text = memberInfo.memberContact

                if (positionVisible) {
                    positionText.visibility = View.VISIBLE
                    positionText.text = if (memberInfo.memberPosition == MemberInfo.MemberPosition.TEACHER) {
                        context.getString(R.string.video_call_setion_type_teacher)
                    } else {
                        context.getString(R.string.video_call_setion_type_student)
                    }
                } else {
                    positionText.visibility = View.GONE
                }

                memberInfo.setMemberStatus(statusText)

                when (memberInfo.memberStatus) {
                    MemberInfo.MemberStatus.TALKING -> {
                        checkBox.setBackgroundResource(R.drawable.ic_sheet_disabled)
                    }
                    MemberInfo.MemberStatus.NONE, MemberInfo.MemberStatus.DENYED -> {
                        if (memberInfo.memberSelected) {
                            checkBox.setBackgroundResource(R.drawable.ic_sheet_selected)
                        } else {
                            checkBox.setBackgroundResource(R.drawable.ic_sheet_not_selected)
                        }
                    }

                }
            }

            /**
             * Toggles on the drawable id kept in the tag and leaves a disabled row unchanged. Each
             * redraw updates memberSelected, and if the limit check then fails while the row is
             * selected, the tap is undone. Example: chat = 3, a count of 2 and two selected gives
             * 4 > 3. The overlay can also appear on an unselect if the total is still over the
             * limit.
             */
            private fun onCheckBoxClick(holder: MemberViewHolder, view: View) {
                ClickTracker.trackClick(view)
                when (holder.checkBox.tag) {
                    R.drawable.ic_sheet_not_selected -> {
                        holder.checkBox.setBackgroundResource(R.drawable.ic_sheet_selected)
                    }
                    R.drawable.ic_sheet_selected -> {
                        holder.checkBox.setBackgroundResource(R.drawable.ic_sheet_not_selected)
                    }
                }

                // undo the selection when it would exceed the member limit
                if (checkMemberLimit() && holder.checkBox.tag == R.drawable.ic_sheet_selected) {
                    holder.checkBox.setBackgroundResource(R.drawable.ic_sheet_not_selected)
                }
            }

            /**
             * Maps the tag back to memberSelected, with disabled counting as selected; the limit
             * check and confirm both skip TALKING members anyway.
             */
            inner class MemberCheckListener(private val memberInfo: MemberInfo) : MemberCheckBox.OnCheckChangeListener {
                override fun onCheckChanged(view: View) {
                    when (view.tag) {
                        R.drawable.ic_sheet_selected, R.drawable.ic_sheet_disabled -> {
                            memberInfo.memberSelected = true
                        }
                        R.drawable.ic_sheet_not_selected -> {
                            memberInfo.memberSelected = false
                        }
                    }
                }
            }
        }

        /**
         * Orders members ascending by memeberOrderValue; sortWith is stable, so equal values
         * keep their order.
         */
        inner class MemberOrderComparator : Comparator<MemberInfo> {
            override fun compare(first: MemberInfo, second: MemberInfo) =
                    compareValues(first.memeberOrderValue, second.memeberOrderValue)

        }
    }
}
