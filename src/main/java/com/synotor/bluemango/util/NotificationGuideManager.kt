/*
 * Leads a user whose notifications are off through a staged series of prompts, with the stage
 * number persisted in the application repository. A successful booking starts the flow at the
 * first-guide stage. Each later cold start then retries the first guide, shows the reguide dialog,
 * or marks the flow done once notifications are on. Dialog callbacks move the stage forward, so a
 * dialog that fails to show leaves the stage as it was and the same step runs again. The in-memory
 * cold-start flag makes onColdStart act once per process until resetColdStart is called.
 */
package com.synotor.bluemango.util

import androidx.fragment.app.FragmentActivity
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.android.R
import com.synotor.bluemango.ui.view.dialog.DefaultConfirmDialog
import app.logging.Logger

object NotificationGuideManager {

    /**
     * Persisted stage values: 0 means the flow was never entered, 1 means the first prompt is
     * owed, 2 means one more prompt is owed, and 3 ends the flow.
     */
    private const val STAGE_NONE = 0
    private const val STAGE_FIRST_GUIDE = 1
    private const val STAGE_REGUIDE = 2
    private const val STAGE_DONE = 3

    /**
     * This is a getter, so every read and write goes to the repository of the current application
     * component.
     */
    private val stageStore get() = MainApplication.getInstance().component.repository

    /**
     * Starts true when the class loads; onColdStart clears it, so repeat calls in the same process
     * do nothing until resetColdStart.
     */
    private var coldStartPending = true

    fun resetColdStart() {
        coldStartPending = true
    }

    fun onBookingSuccess(activity: FragmentActivity) {
        if (NotificationPermissionHelper.areNotificationsEnabled2(activity)) {
            Logger.info("NotificationGuideManager onBookingSuccess: notifications already enabled, skip")
            return
        }
        // Only a user who never entered the flow is started, so later bookings leave an existing
        // stage alone.
        if (stageStore.notificationPermissionGuideStage != STAGE_NONE) {
            Logger.info("NotificationGuideManager onBookingSuccess: stage=${stageStore.notificationPermissionGuideStage}, already in/past flow, skip")
            return
        }
        // The stage is saved before any dialog shows, so a crash or a failed dialog still leads to
        // a retry of the first guide on the next cold start.
        stageStore.notificationPermissionGuideStage = STAGE_FIRST_GUIDE
        executeFirstGuide(activity)
    }

    private fun executeFirstGuide(activity: FragmentActivity) {
        Logger.info("NotificationGuideManager executeFirstGuide")
        if (NotificationPermissionHelper.isPermissionDenied(activity)) {
            showPrePrompt(activity)
        } else {
            showFirstGuide(activity)
        }
    }

    fun onColdStart(activity: FragmentActivity) {
        if (!coldStartPending) return
        coldStartPending = false
        // Example with notifications off: stage 1 reruns the first guide, stage 2 shows the
        // reguide, and stages 0 and 3 do nothing.
        if (!NotificationPermissionHelper.areNotificationsEnabled2(activity)) {
            when (stageStore.notificationPermissionGuideStage) {
                STAGE_FIRST_GUIDE -> {
                    Logger.info("NotificationGuideManager onColdStart: retrying first guide")
                    executeFirstGuide(activity)
                }
                STAGE_REGUIDE -> {
                    Logger.info("NotificationGuideManager onColdStart: showing reguide dialog")
                    showReguide(activity)
                }
                else -> Logger.info("NotificationGuideManager onColdStart: stage=${stageStore.notificationPermissionGuideStage}, nothing to do")
            }
        } else {
            // Notifications enabled some other way end the flow: stages 1 and 2 become 3, while 0
            // stays 0 for a user who never entered the flow.
            if (stageStore.notificationPermissionGuideStage != STAGE_NONE &&
                stageStore.notificationPermissionGuideStage != STAGE_DONE
            ) {
                Logger.info("NotificationGuideManager onColdStart: notifications enabled, marking REGUIDE_DONE")
                stageStore.notificationPermissionGuideStage = STAGE_DONE
            }
        }
    }

    private fun showFirstGuide(activity: FragmentActivity) {
        showGuideDialog(
            activity, R.string.notification_guide_title, null,
            R.string.notification_reguide_content,
            R.string.notification_guide_confirm,
            R.string.notification_guide_cancel,
            "firstGuideSettings"
        ) { confirmed ->
            if (confirmed) {
                NotificationPermissionHelper.enableNotifications(activity)
            }
            // The stage moves to 2 on either answer, so the next cold start with notifications
            // still off shows the reguide.
            stageStore.notificationPermissionGuideStage = STAGE_REGUIDE
        }
    }

    private fun showPrePrompt(activity: FragmentActivity) {
        showGuideDialog(
            activity, R.string.notification_pre_prompt_title, activity.getString(R.string.app_name),
            R.string.notification_pre_prompt_content,
            R.string.notification_pre_prompt_confirm,
            R.string.notification_pre_prompt_cancel,
            "prePrompt"
        ) { confirmed ->
            if (confirmed) {
                // Here the stage waits for the permission result: a grant ends the flow, and a
                // refusal moves it to 2.
                NotificationPermissionHelper.enableNotifications(activity) { granted ->
                    stageStore.notificationPermissionGuideStage =
                        if (granted) STAGE_DONE else STAGE_REGUIDE
                }
            } else {
                stageStore.notificationPermissionGuideStage = STAGE_REGUIDE
            }
        }
    }

    private fun showReguide(activity: FragmentActivity) {
        showGuideDialog(
            activity, R.string.notification_guide_title, null,
            R.string.notification_reguide_content,
            R.string.notification_guide_confirm,
            R.string.notification_guide_cancel,
            "reguide"
        ) { confirmed ->
            if (confirmed) {
                NotificationPermissionHelper.enableNotifications(activity)
            }
            // The reguide is the last prompt, so either answer sets the stage to 3 and onColdStart
            // shows nothing more.
            stageStore.notificationPermissionGuideStage = STAGE_DONE
        }
    }

    private fun showGuideDialog(
        activity: FragmentActivity,
        titleRes: Int,
        titleArgs: String?,
        contentRes: Int,
        confirmRes: Int,
        cancelRes: Int,
        stageTag: String,
        onConfirmed: (Boolean) -> Unit,
    ) {
        val title = if (titleArgs != null) activity.getString(titleRes, titleArgs) else activity.getString(titleRes)
        // Errors while building or showing the dialog are logged and swallowed, so the callback
        // never runs and the stage is kept. The title lookup sits outside this try, so an error
        // there reaches the caller.
        try {
            val content = activity.getString(contentRes)
            val confirm = activity.getString(confirmRes)
            val cancel = activity.getString(cancelRes)

            val dialog = DefaultConfirmDialog(
                activity = activity,
                title = title,
                content = content,
                confirmText = confirm,
                cancelText = cancel,
                onResult = onConfirmed,
            )
            dialog.show()
        } catch (e: Exception) {
            Logger.exception(e, "NotificationGuideManager showGuideDialog[$stageTag] failed, keep stage")
        }
    }
}
