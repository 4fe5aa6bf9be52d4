/*
 * Collects the main presenter's events for as long as the calling coroutine runs, and logs each
 * event's class name. Only Refresh is acted on: it reads whether notifications are enabled and
 * saves that state to the presenter.
 */
package com.synotor.bluemango.ui.main

import com.synotor.bluemango.util.NotificationUtils
import app.logging.Logger

internal suspend fun collectPageEvents(mainActivity: MainActivity) {
    mainActivity.presenter.events.collect { action ->
        Logger.info("main page event = ${action::class.simpleName}")
        when (action) {
            is MainPresenter.Action.Refresh -> {
                val areEnabled = NotificationUtils.areNotificationsEnabled3(mainActivity)
                mainActivity.presenter.saveAppPushState(areEnabled)
            }


            else -> {
                // Any other action is only logged, with no further handling.
                Logger.warn("main page event not implement")
            }
        }
    }
}
