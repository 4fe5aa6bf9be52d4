package app.dialog

import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import dialog.DialogHelper

/**
 * Tells a class member that the host has reset echo cancellation, which this device now applies.
 */
fun LiveRoomActivity.showAecTipDialog() = DialogHelper.showDialog(this)
