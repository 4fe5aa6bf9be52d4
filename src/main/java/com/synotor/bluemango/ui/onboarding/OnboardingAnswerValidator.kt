/*
 * Checks an onboarding answers JSON object and throws IllegalArgumentException through require on
 * the first rule it breaks. It first checks shape: known keys, allowed array values, text lengths,
 * grade range and total size. Only when requireComplete is true does it then demand the fields a
 * finished form needs.
 */
package com.synotor.bluemango.ui.onboarding

import org.json.JSONObject

object OnboardingAnswerValidator {
    fun validate(answers: JSONObject, requireComplete: Boolean) {
        val allowedArrays = mapOf(
            "academic_subjects" to setOf("chinese", "math", "english", "physics", "chemistry", "biology", "other"),
            "interest_subjects" to setOf("calligraphy", "painting", "instrument", "other"),
            "learning_challenges" to setOf("easily_distracted", "low_interest", "careless", "procrastination", "poor_study_habits", "none"),
            "support_needs" to setOf("homework_completion", "exam_preparation", "class_reinforcement", "daily_supervision", "interest_development", "habit_building"),
        )
        val freeText = setOf("other_academic", "other_interest", "support_needs_note")
        // Any key outside the four array keys, the three free-text keys, grade and
        // academic_performance is rejected.
        answers.keys().asSequence().forEach { key ->
            require(
                allowedArrays.containsKey(key) ||
                    key in freeText ||
                    key == "grade" ||
                    key == "academic_performance",
            )
        }
        allowedArrays.forEach { (key, allowed) ->
            if (!answers.has(key)) return@forEach
            val array = answers.getJSONArray(key)
            // Caps entries at the size of the allowed set, so academic_subjects takes at most 7
            // values.
            require(array.length() <= allowed.size)
            for (index in 0 until array.length()) {
                require(array.get(index) is String && array.getString(index) in allowed)
            }
        }
        freeText.forEach { key ->
            if (answers.has(key)) {
                val value = answers.get(key)
                // The note may hold 500 characters; other_academic and other_interest hold 128.
                val maxLength = if (key == "support_needs_note") 500 else 128
                require(value is String && value.length <= maxLength)
            }
        }
        if (answers.has("grade")) {
            val value = answers.get("grade")
            // Whole-number check: 7.0 passes since toInt gives 7, while 7.5 fails because 7.0
            // differs from 7.5; 0 and 13 fail the range.
            require(value is Number && value.toDouble() == value.toInt().toDouble() && value.toInt() in 1..12)
        }
        if (answers.has("academic_performance")) {
            require(answers.get("academic_performance") in setOf("strong", "average", "struggling", "uneven_subjects"))
        }
        // Bounds the serialized JSON at 16384 bytes, with toByteArray encoding as UTF-8.
        require(answers.toString().toByteArray().size <= 16 * 1024)
        // Partial answers stop here.
        if (!requireComplete) return

        require(answers.has("grade"))
        fun array(key: String) = buildList {
            // A missing key yields an empty list; the earlier loop already proved each element is
            // a String.
            val raw = answers.optJSONArray(key) ?: return@buildList
            repeat(raw.length()) { add(raw.getString(it)) }
        }
        val academicSubjects = array("academic_subjects")
        val interestSubjects = array("interest_subjects")
        require(academicSubjects.isNotEmpty() || interestSubjects.isNotEmpty())
        listOf("academic_subjects" to "other_academic", "interest_subjects" to "other_interest").forEach { (list, other) ->
            if ("other" in array(list)) require(answers.optString(other).isNotBlank())
        }
        val challenges = array("learning_challenges")
        // academic_performance and a non-empty challenge list must both be present or both absent.
        require(answers.has("academic_performance") == challenges.isNotEmpty())
        // "none" may not be combined with any other challenge
        require(!("none" in challenges) || challenges.toSet() == setOf("none"))
    }
}
