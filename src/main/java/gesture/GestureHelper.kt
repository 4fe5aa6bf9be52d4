package gesture

import android.content.Context
import android.view.GestureDetector

/**
 * A GestureDetector whose listener also gets the tap and double-tap callbacks.
 */
class GestureHelper(context: Context, listener: Listener) : GestureDetector(context, listener) {
    interface Listener : OnGestureListener, OnDoubleTapListener
}
