package com.synotor.bluemango.ui.main

import mvp.MvpPresenter
import f6.MvpView
import org.json.JSONObject

/**
 * Contract between the floating window view and its presenter.
 */
interface FloatWindowContract {
    interface View : MvpView {
        fun setMicState(enabled: Boolean)

        /**
         * Called when the lesson begins.
         */
        fun onLessonStart()

        fun onMessageReceived(json: JSONObject, method: String)

        fun onLeave()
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
