/*
 * Defines a Realm-stored beginner task that holds its type, status, progress counts, media URLs
 * and several localized texts kept as JSON object strings. Gson builds instances through
 * BeginnerTaskItemAdapter, named by the @JsonAdapter annotation. The status field decides which of
 * three button texts getBtnDescString returns. Each text getter parses its stored JSON and passes
 * it to DateUtils.getLocalizedString, returning an empty string if anything throws.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.annotations.JsonAdapter
import com.synotor.bluemango.util.DateUtils
import io.realm.RealmObject
import io.realm.internal.Keep
import org.json.JSONObject
import io.realm.annotations.PrimaryKey

@JsonAdapter(BeginnerTaskItemAdapter::class)
@Keep
open class BeginnerTaskItem : RealmObject() {
    companion object {
        const val TASK_STATUS_CREATED = "created"
        const val TASK_STATUS_TO_BE_COLLECTED = "to_be_collected"
        const val TASK_STATUS_COLLECTED = "collected"
        const val TASK_TYPE_BEGINNER_WATCH_PRACTICE_VIDEO = "beginner_watch_practice_video"
        const val TASK_TYPE_BEGINNER_1_PRACTICE = "beginner_1_practice"
        const val TASK_TYPE_BEGINNER_5_PRACTICE = "beginner_5_practice"
        const val TASK_TYPE_BEGINNER_1_MORE_THAN_90_PRACTICE =
            "beginner_1_more_than_90_practice"
    }

    @PrimaryKey
    var uuid: String = "";
    var userUuid: String = "";
    var type: String = "";
    var status: String = "";
    var imgUrl: String = "";
    /**
     * The ML fields default to "{}" so that JSONObject parsing still succeeds when no value was
     * given.
     */
    var buttonCreatedML: String = "{}";
    var buttonToBeCollectedML: String = "{}";
    var buttonCollectedML: String = "{}";
    var practiceVideoUrl: String = "";
    var progress: Int = 0;
    var totalProgressValue: Int = 0;
    var descML: String = "{}";
    var originalJson: String = "";

    public fun generateUuid(): String {
        // Joins the two values with no separator; for example, "u1" and "beginner_1_practice" give
        // "u1beginner_1_practice".
        return this.userUuid + this.type;
    }

    // button text for the current task status
    fun getBtnDescString(): String {
        // An empty or unknown status falls through to the created text.
        return when (status) {
            TASK_STATUS_TO_BE_COLLECTED -> getBtnToBeCollectedString();
            TASK_STATUS_COLLECTED -> getBtnCollectedString();
            else -> getBtnCreateString();
        }
    }

    fun getTaskDescString(): String {
        // Catches any Throwable, including malformed JSON, and returns "" instead of failing.
        return try {
            (DateUtils.getLocalizedString(JSONObject(descML)));
        } catch (PrimaryKey: Throwable) {
            "";
        }
    }

    private fun getBtnCreateString(): String {
        return try {
            (DateUtils.getLocalizedString(JSONObject(buttonCreatedML)));
        } catch (PrimaryKey: Throwable) {
            "";
        }
    }

    private fun getBtnToBeCollectedString(): String {
        return try {
            (DateUtils.getLocalizedString(JSONObject(buttonToBeCollectedML)));
        } catch (PrimaryKey: Throwable) {
            "";
        }
    }

    private fun getBtnCollectedString(): String {
        return try {
            (DateUtils.getLocalizedString(JSONObject(buttonCollectedML)));
        } catch (PrimaryKey: Throwable) {
            "";
        }
    }

    fun isCreated(): Boolean {
        // The match is exact and case-sensitive, so "Created" is not treated as created.
        return this.status.equals(TASK_STATUS_CREATED);
    }

    fun isToBeCollected(): Boolean {
        return this.status.equals(TASK_STATUS_TO_BE_COLLECTED);
    }

    fun isCollected(): Boolean {
        return this.status.equals(TASK_STATUS_COLLECTED);
    }
}
