/*
 * Pairs a view interface, which the presenter drives with UI commands such as mic state, room
 * messages, navigation, toasts and dialogs, with a presenter interface bound to that view that
 * answers role and state queries and starts event subscriptions and server reporting.
 */
package com.synotor.bluemango.ui.main

import mvp.MvpPresenter
import mvp.MvpView
import org.json.JSONObject

interface FloatWindowContract {
    interface View : MvpView {
        fun updateFloatingWindowMicStatus(enable: Boolean)

        /**
         * Offers the notification settings guide once.
         */
        fun checkNotificationAlert()

        fun onReceiveRoomMessage(content: JSONObject, service: String)

        fun jumpToLogin()

        fun showToast(resId: Int)
        fun showLogoutDialog(message: String)
        fun onKickedOut()
        fun refreshClassroom()
        fun setTabBarVisible(visible: Boolean)
        fun onCreateRoomFailed()
    }

    interface Presenter : MvpPresenter<View> {
        fun isTeacher(): Boolean
        fun isShowingTogether(): Boolean
        fun subscribeToEvents()
        fun refreshUserInfo()
        fun reportRegistrationId(registrationId: String)
        fun getServerTime(): String
    }
}
