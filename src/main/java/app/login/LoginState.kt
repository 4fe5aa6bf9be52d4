/*
 * Holds mutable login form input, starting as a mobile login with every text field empty.
 */
package app.login

import com.synotor.bluemango.data.network.model.LoginType

class LoginState {
    var loginType: LoginType = LoginType.Mobile
    var account: String = ""
    var password: String = ""
    var smsCode: String = ""
}
