/*
 * Sizes a view after layout to its parent's height minus a top offset; with no parent or no layout
 * params nothing changes.
 */
package viewutil

import android.view.View

object GridHeightHelper {
    /**
     * Once laid out, the view fills its parent's height below the given top offset (px).
     */
    fun setHeight(view: View, topOffset: Int) {
        view.post {
            val parent = view.parent as? View ?: return@post
            val params = view.layoutParams ?: return@post
            // For example, a parent 800 px tall with a 900 px offset gives 0, not a negative
            // height.
            params.height = (parent.height - topOffset).coerceAtLeast(0)
            view.layoutParams = params
        }
    }
}
