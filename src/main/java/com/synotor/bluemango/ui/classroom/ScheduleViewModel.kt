/*
 * Schedule screen view model that adds nothing to WebViewModel's behavior.
 */
package com.synotor.bluemango.ui.classroom

import android.app.Application
import com.synotor.bluemango.ui.web.WebViewModel

class ScheduleViewModel(application: Application) : WebViewModel(application) {
}
