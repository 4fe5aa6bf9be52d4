package loading

import com.synotor.bluemango.ui.base.BaseActivity

/** The page's loading view over the activity, with no text. */
fun showLoading(activity: BaseActivity) = activity.showProgress("")
