package share

import android.view.View
import com.synotor.bluemango.util.ShareKit

/**
 * The share sheet ShareKit presents: a bottom sheet on phones, a dialog on tablets.
 */
interface ShareSheet {
    fun setShareListener(shareListener: ShareKit.ShareListener)

    fun showSheet()

    fun setExtraView(extraView: View)
}
