/*
 * Stand-in for the Volcengine AppLog SDK's auto-track Tracker (com.bytedance.applog.tracker.Tracker),
 * which is not served here. The SDK records clicks and page views for its analytics; here the
 * track hooks record nothing, as none of the app's logic reads them. The load hooks really load
 * the page into the WebView, because their callers rely on the load.
 */
package com.bytedance.applog.tracker

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment

typealias Tracker = ClickTracker

object ClickTracker {
    fun onClick(view: View?) {}
    fun trackClick(view: View?) {}
    fun trackViewClick(view: View?) {}
    fun trackViewOnClick(view: View?) {}
    fun onViewClick(view: View?) {}
    fun onViewClicked(view: View?) {}
    fun track(view: View?) {}
    fun track(event: MotionEvent?) {}

    fun onClick(dialog: DialogInterface?, which: Int) {}
    fun trackDialogClick(dialog: DialogInterface?, which: Int) {}

    fun trackToggle(button: CompoundButton?, isChecked: Boolean) {}
    fun trackCheckedChange(button: CompoundButton?, isChecked: Boolean) {}
    fun trackCheckedChanged(button: CompoundButton?, isChecked: Boolean) {}
    fun trackRadioChanged(group: RadioGroup?, checkedId: Int) {}
    fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
    fun trackItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
    fun trackSeekBar(seekBar: SeekBar?) {}
    fun trackProgressChanged(client: WebChromeClient?, view: WebView?, progress: Int) {}

    fun onResume(fragment: Fragment) {}
    fun onPause(fragment: Fragment) {}
    fun onHiddenChanged(fragment: Fragment, hidden: Boolean) {}
    fun setUserVisibleHint(fragment: Fragment, isVisibleToUser: Boolean) {}

    fun loadUrl(webView: WebView, url: String) = webView.loadUrl(url)
    fun load(webView: WebView, url: String) = webView.loadUrl(url)
    fun loadUrlWithHeaders(webView: WebView, url: String, headers: Map<String, String>) = webView.loadUrl(url, headers)
    fun loadWithHeaders(webView: WebView, url: String, headers: Map<String, String>) = webView.loadUrl(url, headers)
    fun trackUrl(webView: WebView, url: String, headers: Map<String, String>) = webView.loadUrl(url, headers)
}
