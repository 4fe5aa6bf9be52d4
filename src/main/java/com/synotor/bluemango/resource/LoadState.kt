package com.synotor.bluemango.resource

/** Load state for a resource. */
sealed class LoadState {
    /** An error with a message. */
    data class Error(val message: String) : LoadState()
    /** Nothing is loading. */
    object LoadIdle : LoadState()
}
