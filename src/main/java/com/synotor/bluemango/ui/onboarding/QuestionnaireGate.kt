/*
 * Tracks which user still owes the onboarding questionnaire by storing that user's uuid in
 * AppRepository. Callers mark it with markPending, test it with matchesCurrentUser and remove it
 * with clearPending. launchQuestionnaire starts the questionnaire for a result with request code
 * 9981, and uuids are masked before they are logged.
 */
package com.synotor.bluemango.ui.onboarding

import android.app.Activity
import android.content.Intent
import app.logging.Logger
import app.data.AppRepository

object QuestionnaireGate {

    fun markPending(dataManager: AppRepository, userUuid: String) {
        // An empty uuid is never stored, and matchesCurrentUser rejects an empty current uuid, so
        // an empty id never counts as a match.
        if (userUuid.isEmpty()) {
            Logger.instance.warn("QuestionnaireGate markPending skipped, empty uuid")
            return
        }
        dataManager.studentQuestionnairePending = userUuid
        Logger.instance.debug("QuestionnaireGate markPending userUuid=${maskUuid(userUuid)}")
    }

    fun clearPending(dataManager: AppRepository) {
        dataManager.studentQuestionnairePending = null
        Logger.instance.debug("QuestionnaireGate clearPending")
    }

    fun matchesCurrentUser(dataManager: AppRepository, currentUserUuid: String): Boolean {
        if (currentUserUuid.isEmpty()) return false
        return dataManager.studentQuestionnairePending == currentUserUuid
    }

    fun launchQuestionnaire(activity: Activity) {
        val intent = Intent(activity, OnboardingQuestionnaireActivity::class.java)
        Logger.instance.debug("QuestionnaireGate launch")
        // The caller's onActivityResult must check request code 9981 to recognise the
        // questionnaire result.
        activity.startActivityForResult(intent, 9981)
    }

    // Keeps only the first and last four characters for logging
    fun maskUuid(value: String?): String {
        if (value.isNullOrEmpty()) return "<empty>"
        // Values of eight characters or fewer are fully hidden, because keeping four at each end
        // would reveal all of them; "abcdefghij" becomes "abcd***ghij".
        if (value.length <= 8) return "***"
        return "${value.take(4)}***${value.takeLast(4)}"
    }
}
