/*
 * Sets one click listener on any number of views at once.
 */
package views

import android.view.View

object ViewClickBinder {
    fun setClickListeners(listener: View.OnClickListener, vararg views: View) {
        views.forEach { it.setOnClickListener(listener) }
    }
}
