/*
 * A base fragment that passes MvpView message, error and loading calls on to the BaseActivity it
 * is attached to, and reports lifecycle and visibility changes to the Tracker analytics SDK.
 * hostActivity is assigned in onAttach only when the context is a BaseActivity. Otherwise it stays
 * uninitialized, and any call that forwards to it throws UninitializedPropertyAccessException. The
 * page name defaults to the host's app name and feeds both title() and toJson().
 */
package com.synotor.bluemango.ui.base

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.Fragment
import timber.log.Timber
import mvp.MvpView
import org.json.JSONException
import org.json.JSONObject
import com.bytedance.applog.tracker.Tracker

abstract class BaseFragment : Fragment(), MvpView {

    lateinit var hostActivity: BaseActivity

    override fun onError(resId: Int) {
        hostActivity.onError(resId)
    }

    override fun onError(message: String) {
        hostActivity.onError(message)
    }

    override fun showMessage(message: String) {
        hostActivity.showMessage(message)
    }

    /**
     * Unlike the String overload, this resolves the text here and sends it through showToast
     * instead of showMessage.
     */
    override fun showMessage(resId: Int) {
        hostActivity.showToast(getString(resId))
    }

    override fun showErrorRes(resId: Int) {
        hostActivity.showErrorRes(resId)
    }

    override fun showErrorMessage(errorMessage: String) {
        hostActivity.showErrorMessage(errorMessage)
    }

    override fun showMessageWithIcon(text: String?, icon: Drawable?) {
        hostActivity.showMessageWithIcon(text, icon)
    }

    override fun getHostContext(): Context {
        return hostActivity
    }

    override fun hideLoading() {
        hostActivity.hideLoading()
    }

    override fun onAttach(context: Context) {
        if (context is BaseActivity) {
            hostActivity = context
            // The locale is refreshed before super.onAttach runs.
            hostActivity.refreshLocale()
        }
        super.onAttach(context)
    }

    open fun getPageName(): String {
        return hostActivity.getAppName()
    }

    /**
     * Returns true only while the host's progress indicator is showing.
     */
    open fun canGoBack(): Boolean {
        val isLoadingShowing: Boolean = hostActivity.isProgressShowing()
        return isLoadingShowing
    }

    protected abstract fun onViewReady(view: View)


    open fun logActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("BaseFragment requestCode = %s, resultCode = %s, data = %s",
                requestCode, resultCode, data)

    }

    override fun onPause() {
        // Tracker is notified before the framework callback in each of these lifecycle and
        // visibility overrides.
        Tracker.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)

        super.onHiddenChanged(hidden)
    }

    override fun title(): String {
        return getPageName()
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val data = JSONObject()

        // With the default getPageName this yields {"page_key": <host app name>}, unless a
        // subclass overrides it.
        data.put("page_key", getPageName())

        return data
    }

    override fun path(): String {
        // Joins the two class names, e.g. "HostActivity:SomeFragment". A null simpleName, as for
        // an anonymous class, is written as the text "null".
        return hostActivity::class.simpleName + ":" + this::class.simpleName
    }
}
