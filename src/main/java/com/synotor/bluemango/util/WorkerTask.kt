/*
 * Marker interface with no members; its @WorkerThread annotation tells Android lint that
 * implementors belong off the main thread.
 */
package com.synotor.bluemango.util

import androidx.annotation.WorkerThread

@WorkerThread
interface WorkerTask
