/*
 * Checks that onboarding answers, given as a JSON object, pass the validator when complete and
 * well formed, that partial answers pass when completeness is not required, and that each
 * malformed object makes validate throw IllegalArgumentException.
 */
package com.synotor.bluemango.ui.onboarding

import org.json.JSONObject
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingAnswerValidatorTest {
    private fun answers(json: String) = JSONObject(json)

    @Test
    fun completeAnswersPassAndBrokenRulesAreRejected() {
        // With requireComplete set, grade, subjects, challenges and performance together form an
        // accepted set; the pass is validate returning without throwing.
        OnboardingAnswerValidator.validate(
            answers("""{"grade":3,"academic_subjects":["math"],"learning_challenges":["careless"],"academic_performance":"average"}"""),
            requireComplete = true,
        )
        // partial answers skip the completeness rules
        OnboardingAnswerValidator.validate(answers("""{"interest_subjects":["painting"]}"""), requireComplete = false)
        // Each object must throw with completeness required: a fractional grade, the subject
        // "other", "none" beside another challenge, an unknown key, or no grade at all.
        listOf(
            """{"grade":3.5,"academic_subjects":["math"]}""",
            """{"grade":3,"academic_subjects":["other"]}""",
            """{"grade":3,"academic_subjects":["math"],"learning_challenges":["none","careless"],"academic_performance":"average"}""",
            """{"grade":3,"academic_subjects":["math"],"unknown":1}""",
            """{"academic_subjects":["math"]}""",
        ).forEach { json ->
            assertThrows(IllegalArgumentException::class.java) {
                OnboardingAnswerValidator.validate(answers(json), requireComplete = true)
            }
        }
    }
}
