/*
 * Holds one user's playback, display and evaluation preferences as a Realm object keyed by a
 * random UUID. equals, hashCode and json all cover the same seventeen preference fields, so two
 * records with different uuid, userUuid, instrument, isColorBlind or sheetZoom still compare equal
 * and serialize the same. The json getter sends a blank evaluation level as "normal" by reading
 * safeEvaluationLevel. The string constants in the companion object are the values that
 * isBriefness and isEvaluationModePractice test against.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.Required
import io.realm.annotations.PrimaryKey
import com.synotor.bluemango.util.ScreenHelper
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONObject
import java.util.UUID

@Keep
open class Setting(@PrimaryKey var uuid: String = UUID.randomUUID().toString()) : RealmObject() {

    /**
     * Only marks the field; the annotation is not kept at runtime, so reflection cannot see it.
     */
    @UnSynced
    var userUuid: String = ""

    var standardPitch: Int = 442
    var isShowCursor: Boolean = true
    var isDemoRestPlayOn: Boolean = false
    var isWarmTheme: Boolean = false
    var isDemoCountDownBeforePlay: Boolean = false
    var instrument: String = "piano"
    var isDemoPlayCirculative: Boolean = true
    var sheetBriefnessType: String = SHEET_BRIEFNESS_TYPE_NORMAL
    var isColorBlind: Boolean = false

    /**
     * Realm's Required makes this a non-nullable column; a blank value is still allowed and is
     * handled by safeEvaluationLevel.
     */
    @Required
    var evaluationLevel: String = "normal"
    /**
     * Computed from ScreenHelper when an instance is constructed, so the default depends on the
     * device that creates the record.
     */
    var sheetZoom: String = ScreenHelper.getLayoutType()

    var isAccCountDownBeforePlay: Boolean = true
    var isAccPlayCirculative: Boolean = false
    var isAccRestPlayOn: Boolean = true

    var isSightSingingPlayCirculative: Boolean = true
    var isSightSingingResetPlayOn: Boolean = false
    var isSightSingingCountDownBeforePlay: Boolean = true
    var isPronounceAccidentals: Boolean = true

    var isSyntheticSFEnable: Boolean = true

    /**
     * Empty by default, so isEvaluationModePractice is false until a mode is set.
     */
    var evaluationMode: String = ""

    /**
     * Leaves out uuid, userUuid, instrument, isColorBlind and sheetZoom, so records of different
     * users with matching choices are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Setting) {
            other.standardPitch == standardPitch &&
                    other.isShowCursor == isShowCursor &&
                    other.isDemoCountDownBeforePlay == isDemoCountDownBeforePlay &&
                    other.isDemoRestPlayOn == isDemoRestPlayOn &&
                    other.isDemoPlayCirculative == isDemoPlayCirculative &&
                    other.isWarmTheme == isWarmTheme &&
                    other.sheetBriefnessType == sheetBriefnessType &&
                    other.isAccCountDownBeforePlay == isAccCountDownBeforePlay &&
                    other.isAccPlayCirculative == isAccPlayCirculative &&
                    other.isAccRestPlayOn == isAccRestPlayOn &&
                    other.evaluationLevel == evaluationLevel &&
                    other.isSyntheticSFEnable == isSyntheticSFEnable &&
                    other.evaluationMode == evaluationMode &&
                    other.isSightSingingPlayCirculative == isSightSingingPlayCirculative &&
                    other.isSightSingingResetPlayOn == isSightSingingResetPlayOn &&
                    other.isSightSingingCountDownBeforePlay == isSightSingingCountDownBeforePlay &&
                    other.isPronounceAccidentals == isPronounceAccidentals
        } else {
            false
        }
    }

    /**
     * Mixes the same seventeen fields that equals compares, starting from 0 and multiplying by 31
     * at each step, so equal settings always hash alike; the field order differs from equals,
     * which does not affect correctness.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + standardPitch
        result = 31 * result + isShowCursor.hashCode()
        result = 31 * result + isWarmTheme.hashCode()
        result = 31 * result + isDemoCountDownBeforePlay.hashCode()
        result = 31 * result + isDemoRestPlayOn.hashCode()
        result = 31 * result + isDemoPlayCirculative.hashCode()
        result = 31 * result + sheetBriefnessType.hashCode()
        result = 31 * result + evaluationLevel.hashCode()
        result = 31 * result + isSyntheticSFEnable.hashCode()
        result = 31 * result + isAccCountDownBeforePlay.hashCode()
        result = 31 * result + isAccPlayCirculative.hashCode()
        result = 31 * result + isAccRestPlayOn.hashCode()
        result = 31 * result + evaluationMode.hashCode()

        result = 31 * result + isSightSingingPlayCirculative.hashCode()
        result = 31 * result + isSightSingingResetPlayOn.hashCode()
        result = 31 * result + isSightSingingCountDownBeforePlay.hashCode()
        result = 31 * result + isPronounceAccidentals.hashCode()
        return result
    }

    /**
     * Any value other than the briefness constant, including an unknown string, counts as not
     * brief.
     */
    fun isBriefness(): Boolean {
        return sheetBriefnessType == SHEET_BRIEFNESS_TYPE_BRIEFNESS
    }

    /**
     * ifBlank also treats whitespace-only text as blank, so "  " becomes "normal".
     */
    val safeEvaluationLevel: String
        get() = evaluationLevel.ifBlank {
            "normal"
        }

    /**
     * Builds a new JSONObject on every read, so later edits to the returned object do not change
     * this setting. It covers the same fields as equals.
     */
    open val json: JSONObject
        get() {
            return JSONObject().apply {
                put("evaluate_level", safeEvaluationLevel)
                put("warm_enable", isWarmTheme)
                put("cursor_enable", isShowCursor)
                put("play_counter_enable", isDemoCountDownBeforePlay)
                put("play_reset_enable", isDemoRestPlayOn)
                put("standard_pitch", standardPitch)

                put("play_circulative", isDemoPlayCirculative)
                put("briefness_type", sheetBriefnessType)
                put("synthetic_sound_font", isSyntheticSFEnable)

                put("acc_play_reset_enable", isAccRestPlayOn)
                put("acc_play_circulative", isAccPlayCirculative)
                put("acc_play_counter_enable", isAccCountDownBeforePlay)
                put("strings_evaluation_mode", evaluationMode)

                put("sight_singing_play_circulative", isSightSingingPlayCirculative)
                put("sight_singing_reset_enable", isSightSingingResetPlayOn)
                put("sight_singing_play_counter_enable", isSightSingingCountDownBeforePlay)
                put("sight_singing_accidental_enable", isPronounceAccidentals)
            }
        }

    /**
     * Compares the raw field, so a blank level gives false here even though safeEvaluationLevel
     * would return "normal".
     */
    val isEvaluationLevelNormal: Boolean
        get() = (evaluationLevel == "normal")

    val isEvaluationModePractice: Boolean
        get() = (evaluationMode == EVALUATION_MODE_PRACTICE)

    /**
     * Unlike equals and json, this includes uuid, userUuid, instrument, isColorBlind and
     * sheetZoom. The briefness type is printed under the label sheetBriefnessEnable.
     */
    override fun toString(): String {
        return "Setting(uuid='$uuid', userUuid='$userUuid', standardPitch=$standardPitch, isShowCursor=$isShowCursor, isDemoRestPlayOn=$isDemoRestPlayOn, isWarmTheme=$isWarmTheme, isDemoCountDownBeforePlay=$isDemoCountDownBeforePlay, instrument='$instrument', isDemoPlayCirculative=$isDemoPlayCirculative, sheetBriefnessEnable='$sheetBriefnessType', isColorBlind=$isColorBlind, evaluationLevel='$evaluationLevel', sheetZoom='$sheetZoom', isAccCountDownBeforePlay='$isAccCountDownBeforePlay', isAccPlayCirculative='$isAccPlayCirculative', isAccRestPlayOn='$isAccRestPlayOn', isSightSingingPlayCirculative = '$isSightSingingPlayCirculative', isSightSingingResetPlayOn = '$isSightSingingResetPlayOn', isSightSingingCountDownBeforePlay = '$isSightSingingCountDownBeforePlay', isPronounceAccidentals = '$isPronounceAccidentals' evaluationMode='$evaluationMode')"
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD)
    @MustBeDocumented
    annotation class UnSynced


    /**
     * Plain string values stored in sheetBriefnessType and evaluationMode; a stored value must
     * match one of these exactly for the related checks to return true.
     */
    companion object {

        const val SHEET_BRIEFNESS_TYPE_NORMAL = "normal"

        const val SHEET_BRIEFNESS_TYPE_BRIEFNESS = "briefness"

        const val EVALUATION_MODE_PRACTICE = "practice"

    }

}
