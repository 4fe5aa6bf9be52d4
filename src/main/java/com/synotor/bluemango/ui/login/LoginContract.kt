/*
 * Declares the login screen's contract, typing its presenter to LoginView.
 */
package com.synotor.bluemango.ui.login

import mvp.MvpPresenter
import mvp.MvpView

interface LoginContract {
    interface LoginView : MvpView

    interface Presenter : MvpPresenter<LoginView>
}
