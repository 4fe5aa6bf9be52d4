/*
 * Keeps an AppRepository and a coroutine dispatcher as private constructor properties and declares
 * nothing else.
 */
package com.synotor.bluemango.ui.debug

import app.data.AppRepository

import kotlinx.coroutines.CoroutineDispatcher

class DebugRepository(private val dataManager: AppRepository,
                      private val dispatchersIO: CoroutineDispatcher
)
