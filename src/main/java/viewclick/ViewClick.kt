/*
 * Adds a View extension that runs a no-argument action on each click.
 */
package viewclick

import android.view.View

fun View.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}
