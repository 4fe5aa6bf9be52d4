/*
 * Declares what the Me screen presenter can tell its view: show a user, which may be null, and
 * whether an update hint is visible.
 */
package com.synotor.bluemango.ui.me

import com.synotor.bluemango.data.db.model.User
import mvp.MvpPresenter
import mvp.MvpView

/**
 * 「我的」页面的 MVP 契约。
 */
interface MeContract {

    interface View2: MvpView {
        fun showUser(user: User?)
        fun showUpdateHint(hasUpdate: Boolean)
    }

    interface Presenter: MvpPresenter<View2>
}
