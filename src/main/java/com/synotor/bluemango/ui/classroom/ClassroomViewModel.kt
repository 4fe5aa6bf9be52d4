/*
 * Declares a view model that adds nothing to WebViewModel and inherits all its behaviour.
 */
package com.synotor.bluemango.ui.classroom

import android.app.Application
import com.synotor.bluemango.ui.web.WebViewModel

class ClassroomViewModel(application: Application) : WebViewModel(application)
