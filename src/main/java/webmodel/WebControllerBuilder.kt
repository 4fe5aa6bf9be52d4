/*
 * Builds a fragment's web view model by passing the fragment, as its view model store owner, and
 * the tab's type to WebViewModelFactory.
 */
package webmodel

import androidx.fragment.app.Fragment
import com.synotor.bluemango.ui.web.WebViewModel

/** A tab's web view model, as WebViewModelFactory gives it to WebActivity. */
class WebControllerBuilder(private val fragment: Fragment, private val type: String) {
    fun build(): WebViewModel = WebViewModelFactory(fragment, type).create()
}
