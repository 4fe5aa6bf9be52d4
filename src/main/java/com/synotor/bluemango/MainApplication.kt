/*
 * Hilt application whose companion gives static access to the running instance and context, both
 * reached through BaseApplication.appContext.
 */
package com.synotor.bluemango

import android.content.Context

import com.synotor.bluemango.ui.BaseApplication

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class MainApplication : Hilt_MainApplication() {

    override fun setupDependencies() {
    }

    companion object {

        @JvmStatic
        fun getInstance(): MainApplication {
            // The cast throws ClassCastException if the application context is not a
            // MainApplication.
            return getAppContext().applicationContext as MainApplication
        }

        @JvmStatic
        fun getAppContext(): Context = BaseApplication.appContext

        /**
         * Builds the app component if nothing has asked for it yet.
         */
        @JvmStatic
        fun ensureInitialized() {
            // The value is discarded, so only the first access matters.
            getInstance().component
        }

    }
}
