/*
 * Scenes are singleton objects keyed by WeChat's scene number, and fromScene maps 1001 and 1002
 * back to them, returning null for any other number. isPending is mutable state on these
 * singletons, so every request for the same scene shares it.
 */
package com.synotor.bluemango.util.officialAccount

sealed class SubscribeScene(val scene: Int) {
    companion object SceneFactory {
        fun fromScene(scene: Int): SubscribeScene? = when (scene) {
            DefaultSubscribeScene.scene -> DefaultSubscribeScene
            PracticeReportScene.scene -> PracticeReportScene
            else -> null
        }
    }

    object DefaultSubscribeScene : SubscribeScene(1001)
    object PracticeReportScene : SubscribeScene(1002)

    val reportName: String get() = when (this) {
        DefaultSubscribeScene -> ""
        PracticeReportScene -> "practice_report_subscription"
    }

    var isPending = false
}
