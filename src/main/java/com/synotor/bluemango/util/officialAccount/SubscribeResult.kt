/*
 * Outcomes of a subscribe flow, each carrying the string sent as the analytics "state".
 */
package com.synotor.bluemango.util.officialAccount

sealed class SubscribeResult(val state: String) {
    object FinishResult : SubscribeResult("finish")
    object CancelResult : SubscribeResult("cancel")
    object FailedResult : SubscribeResult("failed")
}
