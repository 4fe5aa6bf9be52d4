package mvp

import android.content.Context
import android.graphics.drawable.Drawable
import org.json.JSONException
import org.json.JSONObject

/**
 * The view side of a screen: BaseActivity and BaseFragment (which hands each call to its host
 * activity).
 */
interface MvpView {
    fun title(): String

    @Throws(JSONException::class)
    fun toJson(): JSONObject

    fun path(): String

    fun onError(resId: Int)

    fun onError(message: String)

    fun getHostContext(): Context

    fun showMessageWithIcon(text: String?, icon: Drawable?)

    fun hideLoading()

    fun showMessage(message: String)

    fun showMessage(resId: Int)

    fun showErrorRes(resId: Int)

    fun showErrorMessage(errorMessage: String)
}
