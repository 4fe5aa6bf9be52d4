package mvp

import android.content.Intent
import com.synotor.bluemango.ui.login.LoginMasterActivity

/**
 * Opens the login screen as the only screen left, as after a sign-out.
 */
fun MvpView.navigateToLogin() {
    val context = getHostContext()
    context.startActivity(
        Intent(context, LoginMasterActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}
