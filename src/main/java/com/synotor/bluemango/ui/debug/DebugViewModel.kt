/*
 * Reads a LocalDebugConfig from userManager once during construction and exposes it as
 * debugConfig. The reference never changes after init, so saveConfig always writes back that same
 * instance, with whatever state it holds at the time of the call.
 */
package com.synotor.bluemango.ui.debug

import android.app.Application

import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.LocalDebugConfig
import com.synotor.bluemango.data.network.NetworkCheckManager
import com.synotor.bluemango.ui.base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

@HiltViewModel
class DebugViewModel @Inject constructor(application: Application,
                     private val debugRepository: DebugRepository,
                     private val coroutineContextMain: CoroutineContext
) : BaseViewModel(application) {
    val debugConfig: LocalDebugConfig

    init {
        debugConfig = userManager.getDebugConfig()
    }

    /**
     * Saves the config first, then calls NetworkCheckManager.startCheck(). A refresh therefore never runs
     * before the save.
     */
    fun apply() {
        saveConfig()
        NetworkCheckManager.startCheck()
    }

    /**
     * Persists without starting the network check; apply() is the path that also triggers
     * NetworkCheckManager.
     */
    fun saveConfig() {
        userManager.saveDebugConfig(debugConfig)
    }

    companion object {
        private val emptyEvent = Event()
    }
}
