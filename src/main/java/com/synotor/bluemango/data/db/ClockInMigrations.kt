/*
 * Upgrades an on-device Realm database from the schema version it was last opened with to the
 * current one. It changes both the class layout and, where needed, the stored rows. migrate walks
 * one counter upward from oldVersion. Each numbered block applies one version's changes through
 * the DynamicRealm schema API and then advances the counter, so a database several versions behind
 * passes through every later block in order. Row rewrites go through RealmObjectSchema.transform,
 * which calls one of the companion helpers on each existing object of a class. Two private helpers
 * at the bottom rename or create groups of classes for the version 76 and 77 steps.
 */
package com.synotor.bluemango.data.db

import android.text.TextUtils
import com.synotor.bluemango.data.db.model.ClockInContinuousChallenge
import com.synotor.bluemango.data.db.model.ClockInContinuousChangeEvent
import com.synotor.bluemango.data.db.model.ClockInContinuousDetail
import com.synotor.bluemango.data.db.model.ClockInContinuousEncouragement
import com.synotor.bluemango.data.db.model.ClockInContinuousExperience
import com.synotor.bluemango.data.db.model.ClockInContinuousFeedback
import com.synotor.bluemango.data.db.model.ClockInContinuousFrozen
import com.synotor.bluemango.data.db.model.ClockInContinuousItem
import com.synotor.bluemango.data.db.model.ClockInContinuousSummary
import com.synotor.bluemango.data.db.model.ClockInDailyTask
import com.synotor.bluemango.data.db.model.ClockInDetail
import com.synotor.bluemango.data.db.model.ClockInState
import com.synotor.bluemango.data.db.model.ClockInSummary
import com.synotor.bluemango.data.db.model.ClockInUserContinuousChallenge
import com.synotor.bluemango.data.db.model.Coupon
import com.synotor.bluemango.data.db.model.DiscoveryBanner
import com.synotor.bluemango.data.db.model.DiscoveryCategory
import com.synotor.bluemango.data.db.model.DiscoveryParts
import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout
import com.synotor.bluemango.data.db.model.GiftDate
import com.synotor.bluemango.data.db.model.GiftInfo
import com.synotor.bluemango.data.db.model.SaleCampaign
import com.synotor.bluemango.data.db.model.SaleCampaignProduct
import com.synotor.bluemango.data.db.model.SheetFollow
import com.synotor.bluemango.data.db.model.SheetFollowFollowing
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.util.DateUtils
import com.synotor.bluemango.util.ScreenHelper
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmSchema
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * Realm calls migrate inside the write transaction it opens for the upgrade, handing it a
 * DynamicRealm so classes can be handled by name rather than through compiled model classes. Apart
 * from the companion flag, the class keeps no state.
 */
class ClockInMigrations : RealmMigration {
    /**
     * Target schema version. It is one above 93, the highest oldVersion value that migrate has a
     * block for, so a database that has been through the last block lines up with this number.
     */
    val schemaVersion = 94L

    /**
     * Row-level helpers, each handed one DynamicRealmObject by a transform call and changing it in
     * place. They read and write fields by name, so each one works only after the fields it
     * touches exist on the class being transformed.
     */
    companion object {


        /**
         * Becomes true once the RetryObject class has been created during a run of migrate.
         * Because it lives in the companion object, its value is shared by all instances for the
         * life of the process.
         */
        private var retryObjectCreated = false
        /**
         * Fills a blank sheetZoom with whatever ScreenHelper.getLayoutType returns for the current
         * device. TextUtils.isEmpty is true for both null and zero-length text, so both cases get
         * the device value, while any zoom the user already chose is kept.
         */
        private fun initSheetZoom(obj: DynamicRealmObject) {
                    if (TextUtils.isEmpty(obj.getString("sheetZoom"))) {
                        obj.setString("sheetZoom", ScreenHelper.getLayoutType())
                    }
                }
        /**
         * A required float added to a class with existing objects starts as 0 on those objects. So
         * 0 is read as "never set" and replaced with a playback speed of 1, and any other stored
         * speed is left alone.
         */
        private fun initSpeed(obj: DynamicRealmObject) {
                    if (obj.getFloat("speed") == 0f) {
                        obj.setFloat("speed", 1f)
                    }
                }
        /**
         * Copies the practice_type entry out of the infoJson text into the dedicated practiceType
         * column. Rows with empty infoJson, or whose JSON has no such key, keep the value
         * practiceType already holds.
         */
        private fun migratePracticeType(obj: DynamicRealmObject) {
                    try {
                        // A parse error from JSONObject is caught by the surrounding try, printed
                        // and dropped. One malformed row therefore does not stop the transform
                        // over the remaining practices.
                        val infoJson = obj.getString("infoJson")
                        if (!TextUtils.isEmpty(infoJson)) {
                            val jsonObj = JSONObject(infoJson)
                            // optString returns an empty string instead of throwing when the key
                            // is absent, and the isEmpty check below filters that case out.
                            val type = jsonObj.optString("practice_type")
                            if (!TextUtils.isEmpty(type)) {
                                obj.setString("practiceType", type)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                }
        /**
         * Starts sheetListMTime equal to the album's existing mtime, so right after the field
         * appears the two timestamps agree on every album.
         */
        private fun copyMtimeToSheetListMTime(obj: DynamicRealmObject) {
                    obj.setString("sheetListMTime", obj.getString("mtime"))
                }
        /**
         * Gives each Event row its own random UUID. The uuid field becomes the primary key
         * immediately afterwards, and that requires a distinct value on every row.
         */
        private fun assignRandomUuid(obj: DynamicRealmObject) {
                    obj.setString("uuid", UUID.randomUUID().toString())
                }
        /**
         * Builds the replacement key for one ClockInDetail row. When userUuid and dateKey are both
         * non-null and non-empty, the id comes from ClockInDetail.generateUuid over that pair. If
         * either is null or empty, a random UUID is used instead, so the row still gets a value
         * before the field becomes the primary key.
         */
        private fun assignNewId(obj: DynamicRealmObject) {
                    val userUuid = obj.getString("userUuid")
                    val dateKey = obj.getString("dateKey")
                    var newId = ""
                    if (userUuid != null && userUuid.isNotEmpty() && dateKey != null && dateKey.isNotEmpty()) {
                        newId = ClockInDetail.generateUuid(userUuid, dateKey)
                    } else {
                        newId = UUID.randomUUID().toString()
                    }
                    obj.setString("newId", newId)
                }
        /**
         * Sets the summary row's uuid to the owner's userUuid. Once userUuid is removed right
         * afterwards, the user id survives as the row's key.
         */
        private fun copyUserUuidToUuid(obj: DynamicRealmObject) {
                    obj.setString("uuid", obj.getString("userUuid"))
                }
        /**
         * Gives each Event row a random eventUuid before that field is promoted to primary key, so
         * the rows do not all share the field's default value.
         */
        private fun assignEventUuid(obj: DynamicRealmObject) {
                    obj.setString("eventUuid", UUID.randomUUID().toString())
                }
        /**
         * Turns functionFlag on for every existing ClockInState row, whatever value it held
         * before.
         */
        private fun setFunctionFlag(obj: DynamicRealmObject) {
                    obj.setBoolean("functionFlag", true)
                }
        /**
         * Writes the given date, formatted by DateUtils.formatUtc, into mtime and replaces
         * whatever text the object held.
         */
        private fun applyMtime(mtime: Date, obj: DynamicRealmObject) {
                    obj.setString("mtime", DateUtils.formatUtc(mtime));
                }
        /**
         * Fills evaluateCostMs from the float evaluateDuration. The float is truncated to a Long
         * before being multiplied by 1000, so the fraction is lost: 2.7 becomes 2 and then 2000,
         * and 0.4 becomes 0.
         */
        private fun computeEvaluateCostMs(obj: DynamicRealmObject) {
                    val duration = obj.getFloat("evaluateDuration")
                    obj.setLong("evaluateCostMs", duration.toLong() * 1000)
                }
        /**
         * Copies the float duration into the temporary Long column new_duration. toLong truncates
         * toward zero, so 12.9 is stored as 12.
         */
        private fun computeNewDuration(obj: DynamicRealmObject) {
                    val duration = obj.getFloat("duration")
                    obj.setLong("new_duration", duration.toLong())
                }
        /**
         * Writes the same formatted date onto every Sheet linked from this lineup. A sheet linked
         * from several lineups is simply written again with the identical value, and an empty list
         * writes nothing.
         */
        private fun applyMtimeToSheets(mtime: Date, lineup: DynamicRealmObject) {
                    val sheets = lineup.getList("sheets")
                    for (sheet in sheets) {
                        sheet.setString("mtime", DateUtils.formatUtc(mtime))
                    }
                }
        /**
         * Sets the four sight-singing switches to fixed starting values. Without this they would
         * all keep the false default that newly added required booleans get on existing rows.
         */
        private fun setSightSingingDefaults(obj: DynamicRealmObject) {
                    obj.setBoolean("isPronounceAccidentals", true)
                    obj.setBoolean("isSightSingingResetPlayOn", false)
                    obj.setBoolean("isSightSingingCountDownBeforePlay", true)
                    obj.setBoolean("isSightSingingPlayCirculative", true)
                }
        /**
         * Moves Setting rows whose instrument is exactly "specialItem" over to "violin". Any other
         * value, null included, is left untouched.
         */
        private fun replaceSpecialItemInstrument(obj: DynamicRealmObject) {
                    val instrument = obj.getString("instrument")
                    if (instrument == "specialItem") obj.setString("instrument", "violin")
                }
        /**
         * Replaces a null or blank evaluationLevel with "normal"; isBlank also catches text made
         * only of whitespace. This leaves the column free of null or blank levels before it is
         * made non-nullable in the same step.
         */
        private fun defaultEvaluationLevel(obj: DynamicRealmObject) {
                    val level = obj.getString("evaluationLevel")
                    if (level == null || level.isBlank()) obj.setString("evaluationLevel", "normal")
                }
        /**
         * Copies text into giftTitle without any conversion, null included. It must run while the
         * text column still exists, because that column is dropped right after this transform.
         */
        private fun copyTextToGiftTitle(obj: DynamicRealmObject) {
                    val text = obj.getString("text")
                    obj.setString("giftTitle", text)
                }
        /**
         * Remaps "electric_piano" to "piano". The constant sits on the left, so a null instrument
         * just compares unequal and stays null.
         */
        private fun replaceElectricPianoInstrument(obj: DynamicRealmObject) {
                    val instrument = obj.getString("instrument")
                    if ("electric_piano" == instrument) obj.setString("instrument", "piano")
                }
        /**
         * Gives a Setting row a random uuid. The field is promoted to primary key right after the
         * transform, so every row needs its own value.
         */
        private fun initUuid(obj: DynamicRealmObject) {
                    obj.setString("uuid", UUID.randomUUID().toString());
                }
        /**
         * Adds evaluation_mode with the number 3 to the otherInfo JSON, replacing any earlier
         * value under that key, and stores the re-serialised text. A null or empty otherInfo is
         * skipped.
         */
        private fun setEvaluationMode(obj: DynamicRealmObject) {
                    val otherInfo = obj.getString("otherInfo");
                    if (!TextUtils.isEmpty(otherInfo)) {
                        try {
                            val jsonObj = JSONObject(otherInfo);
                            // JSONObject.put replaces an existing entry rather than adding a
                            // second one, so running this twice gives the same text.
                            jsonObj.put("evaluation_mode", 3);
                            obj.setString("otherInfo", jsonObj.toString());
                        } catch (e: JSONException) {
                            e.printStackTrace();
                        }
                    }
                }
    }


    /**
     * Runs every step from oldVersion upward. Each block checks the counter for one exact value,
     * applies that version's changes and increments it, which lets the next block's check pass.
     * For example, oldVersion 90 runs the blocks for 90, 91, 92 and 93 in that order. newVersion
     * is not read, and because the blocks are plain sequential ifs, an earlier block never runs
     * after a later one.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // The single mutable cursor that links the blocks. A block that does not increment it
        // stops every block after it from matching.
        var currentVersion = oldVersion
        // In the early steps a missing class is tolerated through ?.: that change is skipped, but
        // the counter still advances, so the later steps still run.
        if (currentVersion == 0L) {
            val userSchema = schema.get("User")
            userSchema?.addField("showTogether", Boolean::class.java)
            currentVersion++
        }
        if (currentVersion == 1L) {
            val userSchema = schema.get("User")
            userSchema?.addField("position", String::class.java)
            currentVersion++
        }
        // Sheet's practices link is removed outright; its contents are not copied anywhere first.
        if (currentVersion == 2L) {
            val userSchema = schema.get("User")
            userSchema?.addField("avatarUrl", String::class.java)
            val sheetSchema = schema.get("Sheet")
            // Removing a field discards the stored values in that column for every Sheet row.
            sheetSchema?.removeField("practices")
            currentVersion++
        }
        if (currentVersion == 3L) {
            val practiceSchema = schema.get("Practice")
            practiceSchema?.addField("from", Int::class.java)
            currentVersion++
        }
        if (currentVersion == 4L) {
            val albumSchema = schema.get("Album")
            albumSchema?.addField("composerData", String::class.java)
            val sheetSchema = schema.get("Sheet")
            sheetSchema?.addField("composerData", String::class.java)
            currentVersion++
        }
        if (currentVersion == 5L) {
            // Unlike the null-tolerant steps before it, a missing Event class makes migrate return
            // at once. This step and every later one are then left unapplied for that database.
            val eventSchema = schema.get("Event") ?: return
            eventSchema.removeField("modifyTime")
            eventSchema.removeField("createTime")
            eventSchema.removeField("type")
            eventSchema.removeField("eventJson")
            eventSchema.removeField("eventUuid")
            eventSchema.removeField("uuid")
            eventSchema.addField("ctime", String::class.java)
            eventSchema.addField("name", String::class.java)
            eventSchema.addField("data", String::class.java)
            eventSchema.addField("id", String::class.java)
            // id is made the primary key in the same step that creates it, after the six old
            // columns, including the former uuid and eventUuid, have been removed.
            eventSchema.addPrimaryKey("id")
            currentVersion++
        }
        if (currentVersion == 6L) {
            // Same early-return rule as the Event step: without a DeviceInfo class, nothing from
            // here on is applied.
            val deviceSchema = schema.get("DeviceInfo") ?: return
            deviceSchema.addField("channel", String::class.java)
            currentVersion++
        }
        if (currentVersion == 7L) {
            // Versions 7 and 8 also return early when the Setting class is missing, so both steps
            // depend on Setting existing.
            val settingSchema = schema.get("Setting") ?: return
            settingSchema.addField("countDownBeforePlay", Boolean::class.java)
            currentVersion++
        }
        if (currentVersion == 8L) {
            val settingSchema = schema.get("Setting") ?: return
            settingSchema.addField("isWarmTheme", Boolean::class.java)
            currentVersion++
        }
        if (currentVersion == 9L) {
            // Creates Organization with uuid as its required primary key. Fields marked REQUIRED
            // cannot hold null; the four fields added without that attribute can.
            schema.create("Organization").addField("uuid", String::class.java,
                    FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("adminUserUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("ctype", String::class.java, FieldAttribute.REQUIRED)
                    .addField("name", String::class.java, FieldAttribute.REQUIRED)
                    .addField("removed", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("memberCount", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("logoUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("appScreenUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("city", String::class.java)
                    .addField("ctime", String::class.java)
                    .addField("mtime", String::class.java)
                    .addField("data", String::class.java)
                    .addField("shortName", String::class.java)
            // organizationInfo is a plain nullable String on User, not a link to the new
            // Organization class.
            val userSchema = schema.get("User")
            userSchema?.addField("organizationInfo", String::class.java)
            currentVersion++
        }
        if (currentVersion == 10L) {
            // Review is keyed by its own uuid. practiceUuid and the user ids are plain strings,
            // not links to other classes.
            schema.create("Review")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("practiceUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("practiceUserUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("reviewUserUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("reviewUserName", String::class.java)
                    .addField("data", String::class.java)
                    .addField("ctime", String::class.java)
                    .addField("mobile", String::class.java)
                    .addField("nationCode", String::class.java)
                    .addField("displayName", String::class.java)
                    .addField("position", String::class.java)
                    .addField("infoJson", String::class.java)
            val practiceSchema = schema.get("Practice")
            practiceSchema?.addField("stime", Date::class.java)
            // A required boolean added to existing Practice rows starts as false, so no practice
            // is marked as having an unread review.
            practiceSchema?.addField("hasUnreadReview", Boolean::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 11L) {
            val reviewSchema = schema.get("Review")
            reviewSchema?.addField("isRead", Boolean::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 12L) {
            val sheetSchema = schema.get("Sheet")
            sheetSchema?.addField("pageInBook", String::class.java)
            sheetSchema?.addField("sequenceInPage", String::class.java)
            currentVersion++
        }
        if (currentVersion == 13L) {
            // The new Score schema is kept in a local so that Sheet can be given a list of links
            // to it two lines down.
            val scoreSchema = schema.create("Score")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("sequence", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("name", String::class.java, FieldAttribute.REQUIRED)
                    .addField("composerName", String::class.java)
                    .addField("composerNameEn", String::class.java)
                    .addField("sections", String::class.java)
                    .addField("sectionVersion", Int::class.java)
                    .addField("sectionUpdated", Boolean::class.java)
                    .addField("otherInfo", String::class.java)
            schema.get("Sheet")?.addField("v3", Boolean::class.java)
            // addRealmListField needs the target class schema, not its name; this only works
            // because Score was created just above in the same block.
            schema.get("Sheet")?.addRealmListField("scores", scoreSchema)
            currentVersion++
        }
        if (currentVersion == 14L) {
            schema.get("Setting")?.addField("restPlayOn", Boolean::class.java)
            val practiceSchema = schema.get("Practice")
            practiceSchema?.removeField("isMetronomeOn")
            // setRequired makes these Practice columns non-null. Existing null values take the
            // type's default during the conversion.
            practiceSchema?.setRequired("userUuid", true)
            practiceSchema?.setRequired("sheetUuid", true)
            practiceSchema?.setRequired("title", true)
            practiceSchema?.setRequired("resultJson", true)
            val scoreSchema = schema.get("Score")
            // The score link is added only when the Score class exists, since addRealmObjectField
            // needs its target schema. The next version removes this link again in favour of a
            // scoreUuid string.
            if (scoreSchema != null) {
                practiceSchema?.addRealmObjectField("score", scoreSchema)
            }
            // The v3 flag added in the previous step is dropped again, along with any values
            // stored in it.
            schema.get("Sheet")?.removeField("v3")
            currentVersion++
        }
        if (currentVersion == 15L) {
            schema.get("Score")?.addField("shortName", String::class.java, FieldAttribute.REQUIRED)
            schema.get("Practice")?.setRequired("uuid", true)
            // Setting is reshaped: three old toggles are removed and replaced by new required
            // fields. The new fields start at their defaults; nothing is copied from the removed
            // ones.
            schema.get("Setting")?.apply {
                removeField("restPlayOn")
                removeField("isSheetRepeat")
                removeField("countDownBeforePlay")
                addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                addField("isCountDownBeforePlay", Boolean::class.java, FieldAttribute.REQUIRED)
                addField("isRestPlayOn", Boolean::class.java, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 16L) {
            schema.get("Score")?.apply {
                addField("nameEn", String::class.java, FieldAttribute.REQUIRED)
                addField("shortNameEn", String::class.java, FieldAttribute.REQUIRED)
            }
            schema.get("Practice")?.apply {
                removeField("score")
                addField("scoreUuid", String::class.java)
            }
            currentVersion++
        }
        if (currentVersion == 17L) {
            // Gives Setting a uuid primary key. A class without uuid takes the branch below; one
            // that already has it only has the field made required.
            schema.get("Setting")?.let { setting ->
                if (!setting.hasField("uuid")) {
                    // userUuid is dropped and added again as a required field, which resets its
                    // stored values. uuid is then added, filled per row by initUuid, and only then
                    // promoted to primary key, because until the fill every row holds the same
                    // default value.
                    setting.removeField("userUuid")
                            .addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                            .addField("uuid", String::class.java, FieldAttribute.REQUIRED)
                            .transform { initUuid(it) }
                            .addPrimaryKey("uuid")
                } else {
                    // In this branch uuid already exists, so only its nullability changes; no
                    // primary key is added here.
                    setting.setRequired("uuid", true)
                }
            }
            currentVersion++
        }
        if (currentVersion == 18L) {
            // Steps 18 to 21 each add one required field. Existing rows get empty text for the
            // instrument strings and 0 for deprecated.
            schema.get("Score")?.addField("instrument", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 19L) {
            schema.get("Sheet")?.addField("instrument", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 20L) {
            schema.get("Setting")?.addField("instrument", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 21L) {
            schema.get("Sheet")?.addField("deprecated", Int::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 22L) {
            // renameField keeps the stored values and changes only the column name, so existing
            // instrument data carries over as instruments.
            schema.get("Sheet")?.renameField("instrument", "instruments")
            schema.get("Album")?.renameField("instrument", "instruments")
            currentVersion++
        }
        if (currentVersion == 23L) {
            // GiftInfo loses its textEn column together with its values.
            schema.get("GiftInfo")?.removeField("textEn");
            currentVersion++
        }
        if (currentVersion == 24L) {
            schema.get("Setting")?.addField("isColorBlind", Boolean::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 25L) {
            // The accompaniment classes are built leaf first. AccompanimentScore must exist before
            // Accompaniment can list it, and Accompaniment before Sheet can list it.
            val accompanimentScoreSchema = schema.create("AccompanimentScore")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("sequence", Integer.TYPE)
                    .addField("instrument", String::class.java, FieldAttribute.REQUIRED)
            val accompanimentSchema = schema.create("Accompaniment")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("publisherUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("publisherName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("updateTime", String::class.java, FieldAttribute.REQUIRED)
                    .addField("isOfficial", Boolean::class.java)
                    .addField("type", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("accompanimentScores", accompanimentScoreSchema)
            // Existing sheets get an empty accompaniments list; nothing is linked during the
            // migration.
            schema.get("Sheet")?.addRealmListField("accompaniments", accompanimentSchema)
            currentVersion++
        }
        if (currentVersion == 26L) {
            schema.get("Accompaniment")?.addField("hasAccompanimentScore", Boolean::class.java)
            schema.get("Sheet")?.addField("hasAccompaniment", Boolean::class.java)
            currentVersion++
        }
        if (currentVersion == 27L) {
            schema.get("Score")?.addField("nameML", String::class.java, FieldAttribute.REQUIRED)
                    ?.addField("composerML", String::class.java, FieldAttribute.REQUIRED)
                    ?.addField("shortNameML", String::class.java, FieldAttribute.REQUIRED)
            schema.get("Accompaniment")?.addField("nameML", String::class.java, FieldAttribute.REQUIRED)
            schema.get("AccompanimentScore")?.addField("composerML", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 28L) {
            // parseDateMillis gives the fixed cut-off as epoch milliseconds, so it can be compared
            // directly with Date.time below.
            val cutOffDate = DateUtils.parseDateMillis("2019-09-10")
            // This data-only step queries Album rows through the dynamic realm rather than a
            // transform. isNotNull keeps null mtimes away from the date parser.
            realm.where("Album")
                    .isNotNull("mtime")
                    .findAll()
                    .forEach {
                        // If parseUtcDate returns null for text it cannot read, the row is
                        // skipped, so unreadable timestamps stay as they are.
                        val mtime = DateUtils.parseUtcDate(it.getString("mtime"))
                        // Only albums strictly older than the cut-off have their mtime cleared to
                        // empty text; albums at or after it keep their value.
                        if (mtime != null && mtime.time < cutOffDate) {
                            it.setString("mtime", "")
                        }
                    }
            currentVersion++
        }
        if (currentVersion == 29L) {
            // Event's key is rebuilt again. id and name are removed, a required uuid is added,
            // filled with a random UUID per row and promoted to primary key, and then eventId and
            // userId are added as nullable strings. Every call is chained with ?., so a missing
            // Event class skips the whole chain.
            schema.get("Event")?.removeField("id")?.removeField("name")?.addField("uuid", String::class.java, FieldAttribute.REQUIRED)?.transform { assignRandomUuid(it) }?.addPrimaryKey("uuid")?.addField("eventId", String::class.java)?.addField("userId", String::class.java)
            currentVersion++
        }
        if (currentVersion == 30L) {
            // uuid is swapped for eventUuid with the same fill-before-key order. The random values
            // from the previous step are discarded, not copied over.
            schema.get("Event")?.removeField("uuid")?.addField("eventUuid", String::class.java,  FieldAttribute.REQUIRED)?.transform { assignEventUuid(it) }?.addPrimaryKey("eventUuid")
            currentVersion++
        }
        if (currentVersion == 31L) {
            // ClockInData holds one day's counters, with sheets stored as a list of plain strings.
            // ClockIn links a single ClockInData through clockInData, a link that version 45 later
            // replaces with a list.
            val clockInDataSchema = schema.create("ClockInData")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addRealmListField("sheets", String::class.java)
                    .addField("practiceCount", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("practiceDuration", Long::class.java, FieldAttribute.REQUIRED)
                    .addField("followCount", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("followDuration", Long::class.java, FieldAttribute.REQUIRED)
                    .addField("totalClockInDays", Long::class.java, FieldAttribute.REQUIRED)
                    .addField("totalPracticeDuration", Long::class.java, FieldAttribute.REQUIRED)
            // ClockIn keeps both a nullable Date and a required string form of the date; nothing
            // in this step derives one from the other.
            schema.create("ClockIn")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("date", Date::class.java)
                    .addField("dateStr", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmObjectField("clockInData", clockInDataSchema)
                    .addField("status", Int::class.java, FieldAttribute.REQUIRED)
            // 目标打卡时间
            schema.get("User")?.apply {
                // mTargetClockInTime is a required Int, so existing users start with 0.
                addField("mTargetClockInTime", Int::class.java, FieldAttribute.REQUIRED)
                addField("attributes", String::class.java)
            }
            // ClockInShare is created with every field required; version 58 later removes most of
            // them.
            schema.create("ClockInShare")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("data", String::class.java, FieldAttribute.REQUIRED)
                    .addField("ctime", String::class.java, FieldAttribute.REQUIRED)
                    .addField("mtime", String::class.java, FieldAttribute.REQUIRED)
                    .addField("isForce", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("startDate", String::class.java, FieldAttribute.REQUIRED)
                    .addField("endDate", String::class.java, FieldAttribute.REQUIRED)
                    .addField("removed", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("imageUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("imagePath", String::class.java, FieldAttribute.REQUIRED)
            val albumSchema = schema.get("Album")
            // Calendar.set with year, month and day changes only those fields. Hour, minute,
            // second and millisecond come from the moment the migration runs, in the device's
            // default time zone, before the result is formatted into text.
            val dateOf20160101 = Calendar.getInstance().apply { set(2016, Calendar.JANUARY, 1) }.time
            albumSchema?.apply {
                addField("configJson", String::class.java)
                // Every album's mtime is overwritten with that fixed date, whatever it held
                // before, including the values cleared in the version 28 step.
                transform { applyMtime(dateOf20160101, it) }
            }
            schema.get("Sheet")?.apply {
                addField("configJson", String::class.java)
            }
            schema.get("Lineup")?.apply {
                // Sheets reached through lineups get the same stamp via applyMtimeToSheets. Sheets
                // that no lineup links to keep their own mtime.
                transform { applyMtimeToSheets(dateOf20160101, it) }
            }
            currentVersion++
        }
        if (currentVersion == 32L) {
            schema.get("Album")?.addField("creator", String::class.java)
            currentVersion++
        }
        if (currentVersion == 33L) {
            schema.create("VideoTalkEvent")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("ctime", Date::class.java)
                    .addField("duration", Int::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 34L) {
            schema.get("Sheet")?.addField("handType", Int::class.java)
            // The chained ?. adds instrument and handType together only when Practice exists. On
            // Practice both fields are required, while on Sheet handType stays nullable.
            schema.get("Practice")?.addField("instrument", String::class.java, FieldAttribute.REQUIRED)?.addField("handType", Int::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 35L) {
            schema.get("VideoTalkEvent")?.addField("maxPeople", Int::class.java, FieldAttribute.REQUIRED)
            schema.get("User")?.apply {
                addField("balance", String::class.java)
                addField("balanceUs", String::class.java)
            }
            currentVersion++
        }
        if (currentVersion == 36L) {
            schema.get("Album")?.addField("creatorType", String::class.java)
            currentVersion++
        }
        if (currentVersion == 37L) {
            // Transform over every Setting row; only rows whose instrument matches the one old
            // value change.
            schema.get("Setting")?.let { setting -> setting.transform { replaceSpecialItemInstrument(it) } }
            // sequence is required, so existing VideoTalkEvent rows start at 0.
            schema.get("VideoTalkEvent")?.let { videoEvent -> videoEvent.addField("sequence", Int::class.java, FieldAttribute.REQUIRED) }
            currentVersion++
        }
        if (currentVersion == 38L) {
            schema.get("GiftInfo")?.let { gift ->
                gift.addField("giftTitle", String::class.java)
                // The transform reads text while it still exists; swapping it with the removeField
                // below would leave giftTitle empty.
                gift.transform { copyTextToGiftTitle(it) }
                gift.removeField("text")
            }
            // ScoreSymbol keeps its symbols as a list of plain strings keyed by uuid, with
            // userUuid and scoreUuid stored as strings rather than links.
            val scoreSymbolSchema = schema.create("ScoreSymbol")
            scoreSymbolSchema.addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("scoreUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("mtime", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("symbolList", String::class.java)
            // evaluationLevel arrives as a required string holding empty text on existing rows.
            // Version 91 later fills blank values with a default.
            schema.get("Setting")?.addField("evaluationLevel", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 39L) {
            schema.get("Setting")?.transform { replaceElectricPianoInstrument(it) }
            currentVersion++
        }
        if (currentVersion == 40L) {
            schema.get("User")?.apply {
                addField("fundAccounts", String::class.java)
                addField("socialId", String::class.java)
            }
            currentVersion++
        }
        if (currentVersion == 41L) {
            schema.get("User")?.addField("teacher", String::class.java)
            currentVersion++
        }
        if (currentVersion == 42L) {
            // bannerUrl is added as nullable and then switched to required straight away; existing
            // organizations get the String default.
            schema.get("Organization")?.addField("bannerUrl", String::class.java)?.setRequired("bannerUrl", true)
            currentVersion++
        }
        if (currentVersion == 43L) {
            // AudioPiece is a standalone class with no links. Version 93 adds one more field to it
            // and requires it to exist at that point.
            schema.create("AudioPiece")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("fileType", String::class.java, FieldAttribute.REQUIRED)
                    .addField("fileId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("fileName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("filePath", String::class.java, FieldAttribute.REQUIRED)
                    .addField("isSucceed", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("insertTime", Long::class.java, FieldAttribute.REQUIRED)
                    .addField("audioType", String::class.java, FieldAttribute.REQUIRED)
                    .addField("lessonEndTimestamp", Long::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 44L) {
            // CommentSymbol must exist before PracticeComment can list it.
            val commentSymbolSchema = schema.create("CommentSymbol").addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("ctype", String::class.java, FieldAttribute.REQUIRED)
                    .addField("commentType", String::class.java, FieldAttribute.REQUIRED)
                    .addField("commenter", String::class.java, FieldAttribute.REQUIRED)
                    .addField("data", String::class.java, FieldAttribute.REQUIRED)


            // PracticeComment uses practiceUuid as its primary key, so there can be at most one
            // comment record per practice.
            schema.create("PracticeComment").addField("practiceUuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("mtime", String::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("commentSymbols", commentSymbolSchema)

            schema.get("Practice")?.apply {
                addField("lastCommentTime", String::class.java, FieldAttribute.REQUIRED)
                addField("commentUnReaded", Boolean::class.java, FieldAttribute.REQUIRED)
                // hasUnreadReview is dropped without copying into commentUnReaded, which starts as
                // false on every existing practice.
                removeField("hasUnreadReview")
            }
            currentVersion++
        }
        if (currentVersion == 45L) {
            // ClockInState is created here; version 75 later sets functionFlag on all its rows.
            schema.create("ClockInState").addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("userId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("functionFlag", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("recognitionFlag", Boolean::class.java, FieldAttribute.REQUIRED)


            // ClockInRecord stores duration as a Float; version 79 converts it to a Long through a
            // temporary column.
            schema.create("ClockInRecord").addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED).addField("userId", String::class.java, FieldAttribute.REQUIRED).addField("dateStr", String::class.java, FieldAttribute.REQUIRED).addField("endTimestamp", Long::class.java, FieldAttribute.REQUIRED).addField("duration", Float::class.java, FieldAttribute.REQUIRED).addField("uploadSucceed", Boolean::class.java, FieldAttribute.REQUIRED).addField("startTimestamp", Long::class.java, FieldAttribute.REQUIRED).addField("retryTimes", Int::class.java, FieldAttribute.REQUIRED)

            val clockInDataSchema = schema.get("ClockInData")
            clockInDataSchema?.apply {
                addField("dateKey", String::class.java, FieldAttribute.REQUIRED)
                addField("target", Int::class.java, FieldAttribute.REQUIRED)
                addField("tweedleDuration", Long::class.java, FieldAttribute.REQUIRED)
                addField("status", Int::class.java, FieldAttribute.REQUIRED)
                addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
            }
            // The list field is added before clockInData is removed. No transform runs in between,
            // so the old single links are not copied into the new list.
            schema.get("ClockIn")?.apply {
                addField("totalPracticeDuration", Long::class.java, FieldAttribute.REQUIRED)
                        .addField("totalDays", Long::class.java, FieldAttribute.REQUIRED)
                if (clockInDataSchema != null) {
                    addRealmListField("clockInDataList", clockInDataSchema)
                }
                // Removing clockInData discards each ClockIn's link, while the ClockInData objects
                // themselves stay in the realm.
                removeField("clockInData")
            }


            currentVersion++
        }
        if (currentVersion == 46L) {
            schema.get("Lineup")?.addField("mtime", String::class.java)
            // Lineup gains a nullable mtime. RetryObject is then created with every field required
            // and uuid as key.
            schema.create("RetryObject").addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("type", String::class.java, FieldAttribute.REQUIRED)
                    .addField("ctime", String::class.java, FieldAttribute.REQUIRED)
                    .addField("operator", String::class.java, FieldAttribute.REQUIRED)
                    .addField("targetUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("data", String::class.java, FieldAttribute.REQUIRED)
            // Recorded in the companion, so the value outlives this call and is shared with any
            // other instance in the same process.
            retryObjectCreated = true
            currentVersion++
        }
        if (currentVersion == 47L) {
            // A single transform rewrites every Sheet's otherInfo; see setEvaluationMode.
            schema.get("Sheet")?.transform { setEvaluationMode(it) }
            currentVersion++
        }
        if (currentVersion == 48L) {
            schema.get("Sheet")?.apply {
                // SheetDemo is created only when Sheet exists, because the create call sits inside
                // Sheet's apply block. The Score and Album fields below are added either way.
                val sheetDemoSchema = schema.create("SheetDemo")
                sheetDemoSchema.addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                        .addField("sheetUuid", String::class.java, FieldAttribute.REQUIRED)
                        .addField("parts", String::class.java, FieldAttribute.REQUIRED)
                        .addField("type", String::class.java, FieldAttribute.REQUIRED)
                        .addField("data", String::class.java, FieldAttribute.REQUIRED)
                        .addField("alignFiles", String::class.java, FieldAttribute.REQUIRED)
                        .addField("mediaAlignQiniuId", String::class.java, FieldAttribute.REQUIRED)
                        .addField("mtime", Date::class.java)

                // Existing sheets get an empty sheetDemos list, and the required flag demoRedPoint
                // starts as false.
                addRealmListField("sheetDemos", sheetDemoSchema)
                addField("demoRedPoint", Boolean::class.java, FieldAttribute.REQUIRED)
            }
            schema.get("Score")?.addField("sheetDemoUuid", String::class.java)
            schema.get("Album")?.addField("sheetMediaCount", Int::class.java)
            currentVersion++
        }
        if (currentVersion == 49L) {
            schema.get("User")?.addField("lastPianoEstimateTime", String::class.java);
            currentVersion++
        }
        if (currentVersion == 50L) {
            schema.get("Setting")?.apply {
                // sheetZoom is added as required here but left as empty text until the version 52
                // block fills it through initSheetZoom.
                addField("sheetZoom", String::class.java, FieldAttribute.REQUIRED)

            }
            currentVersion++
        }
        if (currentVersion == 51L) {
            schema.get("Event")?.apply {
                addField("deviceId", String::class.java);
            }
            currentVersion++
        }
        if (currentVersion == 52L) {
            schema.get("Setting")?.let { setting ->
                setting.addField("isPlayCirculative", Boolean::class.java, FieldAttribute.REQUIRED)
                // Fills the sheetZoom added two versions earlier. It runs after isPlayCirculative
                // is added, which the helper does not touch.
                setting.transform { initSheetZoom(it) }
            }
            currentVersion++
        }
        if (currentVersion == 53L) {
            schema.get("Setting")?.let { setting ->
                setting.addField("isEvaluationStartEnable", Boolean::class.java, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 54L) {
            // speed is filled by initSpeed in a transform chained right after its addField, so no
            // row keeps the 0 default. The other two new fields keep their defaults.
            schema.get("SheetDemo")?.let { sheetDemo ->
                sheetDemo.addField("speed", Float::class.java, FieldAttribute.REQUIRED)
                        .transform { initSpeed(it) }
                sheetDemo.addField("errorMeasureCount", Int::class.java, FieldAttribute.REQUIRED)
                sheetDemo.addField("isSheetMediaAligned", Boolean::class.java, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 55L) {
            schema.get("Setting")?.let { setting ->
                setting.addField("sheetBriefnessType", String::class.java, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 56L) {
            schema.create("MediaExtra")
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("mediaUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                    .addField("liked", Boolean::class.java, FieldAttribute.REQUIRED)

            schema.get("Score")?.addField("likes", Int::class.java, FieldAttribute.REQUIRED)
            schema.get("SheetDemo")?.addField("mediaUuid", String::class.java, FieldAttribute.REQUIRED)?.addField("thumbAvatar", String::class.java, FieldAttribute.REQUIRED)
            currentVersion++
        }
        if (currentVersion == 57L) {
            schema.get("User")?.addField("social", String::class.java)
            currentVersion++
        }
        if (currentVersion == 58L) {
            // ClockInShare drops six columns, and their values with them, then gains a required
            // ctype holding empty text on existing rows.
            schema.get("ClockInShare")?.apply {
                removeField("isForce")
                        .removeField("startDate")
                        .removeField("endDate")
                        .removeField("removed")
                        .removeField("imageUrl")
                        .removeField("imagePath")
                addField("ctype", String::class.java, FieldAttribute.REQUIRED)

            }
            currentVersion++
        }
        if (currentVersion == 59L) {
            // commentCount is required, so existing sheets start at 0, while vipLastDay on User
            // stays nullable.
            schema.get("Sheet")?.addField("commentCount", Int::class.java, FieldAttribute.REQUIRED);
            schema.get("User")?.addField("vipLastDay", String::class.java)
            currentVersion++
        }

       if (currentVersion == 60L) {
            // todayTotalDuration is added here and removed again in the version 73 step once the
            // class has been renamed.
            schema.get("ClockInData")?.addField("todayTotalDuration", Long::class.java, FieldAttribute.REQUIRED)
            currentVersion++
       }

        if (currentVersion == 61L) {
            schema.get("Album")?.addField("availableStatus", String::class.java)
            schema.get("Album")?.addField("takeDownJson", String::class.java)
            schema.get("Sheet")?.addField("availableStatus", String::class.java)
            schema.get("Sheet")?.addField("takeDownJson", String::class.java)
            currentVersion++
        }

        if (currentVersion == 62L) {
            // Class names here come from the model classes' simpleName, so this step targets
            // whatever name those Kotlin classes carry.
            schema.get(GiftInfo::class.java.simpleName)?.apply {
                addField("expireTime", String::class.java)
                // setRequired turns the existing GiftInfo columns non-null. Stored nulls take the
                // type's default, and expireTime stays nullable.
                setRequired("uuid", true)
                setRequired("createTime", true)
                setRequired("giftTitle", true)
                setRequired("type", true)
                setRequired("userUuid", true)
                setRequired("infoJson",true)
            }
            // GiftDate gets the same treatment for its two fields, again only when the class
            // exists.
            schema.get(GiftDate::class.java.simpleName)?.apply {
                setRequired("uuid",true)
                setRequired("vipDays",true)
            }
            currentVersion++
        }

        if (currentVersion == 63L) {
            schema.get("Practice")?.addField("practiceType", String::class.java, FieldAttribute.REQUIRED)
            schema.get("Practice")?.addField("isVideoUploaded", Boolean::class.java, FieldAttribute.REQUIRED)
            schema.get("Practice")?.addField("isVideoDeleted", Boolean::class.java, FieldAttribute.REQUIRED)
            schema.get("Practice")?.addField("videoUrl", String::class.java, FieldAttribute.REQUIRED)
            // The transform runs after practiceType is added, so the column exists to write into.
            // The other three new fields keep their defaults.
            schema.get("Practice")?.transform { migratePracticeType(it) } // 迁移Practice表中的practiceType字段

            currentVersion++
        }
        //Coupon SaleCampaign
        if (currentVersion == 64L) {
            // Column names are taken from Kotlin property references such as Coupon::ctime.name,
            // so they follow the model's property names exactly.
            val couponSchema = schema.create(Coupon::class.java.simpleName).apply {
                addField("uuid", String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField(Coupon::ctime.name, String::class.java, FieldAttribute.REQUIRED)
                addField(Coupon::titleML.name,String::class.java,FieldAttribute.REQUIRED)
                addField(Coupon::descML.name,String::class.java,FieldAttribute.REQUIRED)
                addField(Coupon::status.name,String::class.java,FieldAttribute.REQUIRED)
                addField(Coupon::type.name,String::class.java,FieldAttribute.REQUIRED)
                // javaObjectType picks the boxed Float class; REQUIRED then makes the column
                // non-null despite the boxed type.
                addField(Coupon::discountRate.name,Float::class.javaObjectType,FieldAttribute.REQUIRED)
                addField(Coupon::discountAmount.name,Float::class.javaObjectType,FieldAttribute.REQUIRED)
                addField(Coupon::usageConditionML.name,String::class.java,FieldAttribute.REQUIRED)
                addField(Coupon::pricePrefix.name,String::class.java,FieldAttribute.REQUIRED)
                addField(Coupon::expiredTime.name, String::class.java, FieldAttribute.REQUIRED)
            }
            // Creation follows the link direction: Coupon first, then SaleCampaign listing
            // coupons, then User listing campaigns.
            val saleCampaign = schema.create(SaleCampaign::class.java.simpleName).apply {
                addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField(SaleCampaign::titleML.name, String::class.java, FieldAttribute.REQUIRED)
                addField(SaleCampaign::descML.name, String::class.java, FieldAttribute.REQUIRED)
                addField(SaleCampaign::actionType.name, String::class.java, FieldAttribute.REQUIRED)
                addField(SaleCampaign::alertCount.name, Int::class.javaObjectType, FieldAttribute.REQUIRED)
                addField(SaleCampaign::alertedCount.name, Int::class.javaObjectType, FieldAttribute.REQUIRED)
                addField(SaleCampaign::startTime.name, String::class.java, FieldAttribute.REQUIRED)
                addField(SaleCampaign::ctime.name, String::class.java, FieldAttribute.REQUIRED)
                addRealmListField("coupons", couponSchema)
            }
            schema.get(User::class.java.simpleName)?.apply {
                // Existing users start with an empty campaigns list.
                addRealmListField("campaigns", saleCampaign)
            }
            currentVersion++
        }
        if (currentVersion == 65L) {
            schema.get("Album")?.let { albumSchema ->
                albumSchema.addField("sheetListMTime", String::class.java)
                albumSchema.addField("creatorAvatarUrl", String::class.java)
                // Runs after sheetListMTime exists; creatorAvatarUrl is left null.
                albumSchema.transform { copyMtimeToSheetListMTime(it) }
            }
            currentVersion++
        }
        if (currentVersion == 66L) {
            schema.create(SaleCampaignProduct::class.java.simpleName).apply {
                // SaleCampaignProduct's uuid is required but carries no PRIMARY_KEY attribute, so
                // this class has no primary key.
                addField(SaleCampaignProduct::uuid.name, String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::campaignUuid.name, String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::data.name,String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::type.name,String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::level.name,String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::productIds.name,String::class.java,FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::tabNoticeML.name, String::class.java, FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::offlineTime.name, Long::class.javaObjectType, FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::popupShown.name, Boolean::class.javaObjectType, FieldAttribute.REQUIRED)
                addField(SaleCampaignProduct::labelClicked.name, Boolean::class.javaObjectType, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 67L) {
            schema.get("Sheet")?.addField("purchaseStatus", String::class.java)
            schema.get("Album")?.addField("purchaseStatus", String::class.java)

            // These Discovery classes have no primary keys. DiscoveryPartsAlbums is removed again
            // by renameDiscoveryTables.
            schema.create("DiscoveryPartsAlbums").apply {
                addField("uuid",String::class.java)
                addField("onlineAlbumUrl",String::class.java)
                addField("needPurchase",Boolean::class.java)
            }

            // Created under the name DiscoveryPartsLayoutList; renameDiscoveryTables later renames
            // it to DiscoveryPartsLayout's simpleName, keeping the data.
            schema.create("DiscoveryPartsLayoutList").apply {
                addField(DiscoveryPartsLayout::partType.name, String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::partUrl.name,String::class.java)
                addField(DiscoveryPartsLayout::updateTime.name,Long::class.javaObjectType,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::instrument.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::isShow.name,Boolean::class.javaObjectType,FieldAttribute.REQUIRED)

                addField(DiscoveryPartsLayout::totalCount.name,Int::class.javaObjectType,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::subTitleML.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::titleML.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::displayStyle.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::subDisplayStyle.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::subBackgroundUrl.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryPartsLayout::userId.name, String::class.java,FieldAttribute.REQUIRED)
            }

            // Created as DiscoveryBannerData; version 71 adds type and data to it under this name,
            // and version 76 renames it.
            schema.create("DiscoveryBannerData").apply {
                addField(DiscoveryBanner::uuid.name,String::class.java)
                addField(DiscoveryBanner::bannerUrl.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryBanner::bannerOpenUrl.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryBanner::instrument.name,String::class.java,FieldAttribute.REQUIRED)

                addField(DiscoveryBanner::area.name,String::class.java)
                addField(DiscoveryBanner::updateTime.name,Long::class.javaObjectType,FieldAttribute.REQUIRED)
            }

            schema.create("DiscoveryCategory").apply {
                addField(DiscoveryCategory::type.name, String::class.java, FieldAttribute.REQUIRED)
                addField(DiscoveryCategory::categoryTitleML.name, String::class.java, FieldAttribute.REQUIRED)
                addField(DiscoveryCategory::categoryUrl.name, String::class.java)
                addField(DiscoveryCategory::categoryOpenUrl.name, String::class.java, FieldAttribute.REQUIRED)
                addField(DiscoveryCategory::instrument.name, String::class.java, FieldAttribute.REQUIRED)
                addField(DiscoveryCategory::updateTime.name, Long::class.javaObjectType, FieldAttribute.REQUIRED)
            }

            // Unlike the two classes above, DiscoveryParts is created under its model's own name
            // and is not renamed later.
            schema.create("DiscoveryParts").apply {
                addField(DiscoveryParts::partType.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryParts::dataType.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryParts::data.name,String::class.java,FieldAttribute.REQUIRED)
                addField(DiscoveryParts::area.name,String::class.java)
                addField(DiscoveryParts::instrument.name,String::class.java, FieldAttribute.REQUIRED)
                addField(DiscoveryParts::uuid.name,String::class.java)
                addField(DiscoveryParts::needPurchase.name,Boolean::class.javaObjectType)
                addField(DiscoveryParts::onlineAlbumUrl.name,String::class.java)
                // index is a boxed Int made non-null by REQUIRED.
                addField(DiscoveryParts::index.name,Int::class.javaObjectType,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 68L) {

            schema.get(User::class.java.simpleName)?.apply {
                addField("isAssistantLessonEnable", Boolean::class.java)
                // Boolean::class.java is the primitive class, which Realm stores as non-null;
                // setNullable then opens the column to null. Version 85 removes the field.
                setNullable("isAssistantLessonEnable", true)
            }
            currentVersion++
        }
        if (currentVersion == 69L) {
            schema.get("Practice")?.apply {
                // Both upload flags are required and start as false on existing practices.
                addField("isResultUploaded", Boolean::class.java, FieldAttribute.REQUIRED)
                addField("isResultAudioUploaded", Boolean::class.java, FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 70L) {
            schema.get(User::class.java.simpleName)?.apply {
                addField("uid", String::class.java)
            }
            currentVersion++
        }
        if (currentVersion == 71L) {
            schema.get("DiscoveryBannerData")?.apply {
                addField("type",String::class.java,FieldAttribute.REQUIRED)
                addField("data",String::class.java,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        if (currentVersion == 72L) {
            schema.get("ClockInData")?.apply {
                addField("assistantLessonCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("assistantLessonDuration",Long::class.java,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }
        //ClockInDetail
        if (currentVersion == 73L) {
            // Creates the continuous clock-in classes, each keeping an originJson copy of the raw
            // data next to its parsed fields.
            schema.create(ClockInContinuousDetail::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("startDate",String::class.java,FieldAttribute.REQUIRED)
                addField("lastClockDate",String::class.java,FieldAttribute.REQUIRED)
                addField("isDone",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("continuousCount",Long::class.java,FieldAttribute.REQUIRED)
                addField("startDateTime",Date::class.java,FieldAttribute.REQUIRED)
                addField("lastClockDateTime",Date::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }
            //ClockInSummary
            schema.create(ClockInContinuousSummary::class.java.simpleName)?.apply {
                // maxContinuousClockDay and continuousClockDay are Long counters that start at 0
                // on nothing, since the class is new and empty.
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("maxContinuousClockDay",Long::class.java,FieldAttribute.REQUIRED)
                addField("continuousClockDay",Long::class.java,FieldAttribute.REQUIRED)
                addField("nextContinuousTargetDate",String::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }
            //ClockInContinuousFrozen
            schema.create(ClockInContinuousFrozen::class.java.simpleName)?.apply {
                // data is a list of plain strings on ClockInContinuousFrozen, not a link to
                // another class.
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("startDate",String::class.java,FieldAttribute.REQUIRED)
                addField("startDateTime",Date::class.java,FieldAttribute.REQUIRED)
                addField("endDate",String::class.java,FieldAttribute.REQUIRED)
                addField("endDateTime",Date::class.java,FieldAttribute.REQUIRED)
                addRealmListField("data",String::class.java)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }

            //ClockInDetail 迁移
            schema.rename("ClockInData", ClockInDetail::class.java.simpleName)

            // The ClockInData rows survive under their new name, so this block reshapes existing
            // per-day rows instead of starting empty.
            schema.get(ClockInDetail::class.java.simpleName)?.apply {
                addField("starCount", Long::class.java, FieldAttribute.REQUIRED)
                addField("dateTime", Date::class.java, FieldAttribute.REQUIRED)
                // The hasField guards let these removals run on databases where the columns are
                // already absent.
                if (hasField("totalClockInDays")) {
                    removeField("totalClockInDays")
                }
                if (hasField("totalPracticeDuration")) {
                    removeField("totalPracticeDuration")
                }
                if (hasField("todayTotalDuration")) {
                    removeField("todayTotalDuration")
                }
                // starCount, dateTime and originJson are required and hold their defaults on the
                // migrated rows.
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
                // Key swap: newId is added and filled by assignNewId from userUuid and dateKey,
                // the old uuid key is removed, and newId is renamed to uuid and made the primary
                // key. The fill must happen before the key is set, because a primary key needs a
                // distinct value on every row.
                addField("newId", String::class.java, FieldAttribute.REQUIRED).transform { assignNewId(it) }
                        .removeField("uuid").renameField("newId", "uuid").addPrimaryKey("uuid")
            }

            //ClockIn 迁移到 ClockInSummary
            schema.rename("ClockIn", ClockInSummary::class.java.simpleName)

            // The old ClockIn rows, now named after ClockInSummary, keep only their totals; the
            // per-day fields and the data list are removed below.
            schema.get(ClockInSummary::class.java.simpleName)?.apply {
                addField("totalStarCount",Long::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
                removeField("date")
                removeField("dateStr")
                removeField("status")
                removeField("clockInDataList")
                //uuid 换成用户id
                transform { copyUserUuidToUuid(it) }
                // The copy into uuid has to run before this removal, or the user id would be gone.
                removeField("userUuid")
            }
            //ClockInContinuousFeedback
            schema.create(ClockInContinuousFeedback::class.java.simpleName)?.apply {
                // templates is a RealmDictionary of strings keyed by text, and otherTemplates a
                // plain string list. This class has no primary key.
                addRealmDictionaryField("templates", String::class.java)
                addRealmListField("otherTemplates",String::class.java)

                addField("originJson",String::class.java,FieldAttribute.REQUIRED)

            }
            //今日数据
            schema.create("ClockInToday")?.apply {
                // ClockInToday exists only between this version and version 79, which removes it
                // along with its rows.
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("dateKey",String::class.java,FieldAttribute.REQUIRED)
                addField("practiceDuration",Long::class.java,FieldAttribute.REQUIRED)
                addField("followDuration",Long::class.java,FieldAttribute.REQUIRED)
                addField("tweedleDuration",Long::class.java,FieldAttribute.REQUIRED)

            }

            // showSalePercentage is required, so existing users start with false; version 85
            // removes it.
            schema.get(User::class.java.simpleName)?.apply {
                addField("showSalePercentage",Boolean::class.java,FieldAttribute.REQUIRED)
            }

            currentVersion++
        }
        //ClockInContinuousEncouragement
        
        if (currentVersion == 74L) {
            // conditions is a list of plain strings; level is a required Int.
            schema.create(ClockInContinuousEncouragement::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("wordsML",String::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
                addField("level",Int::class.java,FieldAttribute.REQUIRED)
                addRealmListField("conditions",String::class.java)
            }

            // ClockInContinuousItem keeps a per-user count and its last increase as separate Int
            // fields.
            schema.create(ClockInContinuousItem::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("itemKey",String::class.java,FieldAttribute.REQUIRED)
                addField("count",Int::class.java,FieldAttribute.REQUIRED)
                addField("increasedCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }

            // ClockInContinuousExperience keeps its today, week and total figures as separate Int
            // fields plus the raw originJson.
            schema.create(ClockInContinuousExperience::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
                addField("todayDateKey",String::class.java,FieldAttribute.REQUIRED)
                addField("todayExperience",Int::class.java,FieldAttribute.REQUIRED)
                addField("increasedExperience",Int::class.java,FieldAttribute.REQUIRED)
                addField("weekExperience",Int::class.java,FieldAttribute.REQUIRED)
                addField("totalExperience",Int::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }

            // Closes version 74; the blocks from 75 onward build on these classes.
            currentVersion++


        }
        if (currentVersion == 75L) {
            // Adds the Sheet fields for the band accompaniment classes created below.
            schema.get("Sheet")?.apply {
                addField("hasBandAccompaniment", Boolean::class.java, FieldAttribute.REQUIRED)
                addField("sheetVersion", Integer.TYPE, FieldAttribute.REQUIRED)
                // hasAccompaniment keeps its values under the new name hasPianoAccompaniment;
                // Integer.TYPE above is the primitive int class.
                renameField("hasAccompaniment", "hasPianoAccompaniment")
                addField("originalJson", String::class.java, FieldAttribute.REQUIRED)
            }

            //BandSoundSample
            val bandSoundSampleSchema = schema.create("BandSoundSample")?.apply {
                addField("uuid", String::class.java,FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField("instrument", String::class.java,FieldAttribute.REQUIRED)
                addField("resourceId", String::class.java,FieldAttribute.REQUIRED)
                addField("resourceUrl", String::class.java,FieldAttribute.REQUIRED)
                addField("resourceFilePath", String::class.java,FieldAttribute.REQUIRED)
            }

            schema.create("BandAccStyle")?.apply {
                addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField("titleML", String::class.java, FieldAttribute.REQUIRED)
                addField("midiQiNiuId", String::class.java, FieldAttribute.REQUIRED)
                addField("midiQiNiuUrl", String::class.java,FieldAttribute.REQUIRED)
                addField("midiFilePath", String::class.java,FieldAttribute.REQUIRED)
                addField("sheetVersion", Integer.TYPE,FieldAttribute.REQUIRED)
                addField("sheetUuid", String::class.java, FieldAttribute.REQUIRED)
                addField("styleUuid", String::class.java, FieldAttribute.REQUIRED)
                // BandAccStyle links sound samples as a list; sheetUuid and styleUuid are plain
                // strings.
                addRealmListField("soundSamples", bandSoundSampleSchema)
            }


            //Task
            schema.create(ClockInDailyTask::class.java.simpleName)?.apply {
                // ClockInDailyTask is keyed by taskUuid, while uuid is an ordinary required field
                // that rows may share.
                addField("taskUuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("uuid",String::class.java,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("type",String::class.java,FieldAttribute.REQUIRED)
                addField("status",String::class.java,FieldAttribute.REQUIRED)
                addField("progress",Int::class.java,FieldAttribute.REQUIRED)
                addField("totalProgress",Int::class.java,FieldAttribute.REQUIRED)
                addField("date",String::class.java,FieldAttribute.REQUIRED)
                addField("titleML",String::class.java,FieldAttribute.REQUIRED)
                addField("rewardML",String::class.java,FieldAttribute.REQUIRED)
                addField("progressIconUrl",String::class.java,FieldAttribute.REQUIRED)
                addField("boxImgUrl",String::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
                addField("needShow",Boolean::class.java,FieldAttribute.REQUIRED)
            }

            //ContinuousChallenge
            schema.create(ClockInContinuousChallenge::class.java.simpleName)?.apply {
                // ClockInContinuousChallenge describes a challenge by challengeId.
                // ClockInUserContinuousChallenge below tracks one user's progress on it.
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("challengeId",String::class.java,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("targetContinuousCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("staged",String::class.java,FieldAttribute.REQUIRED)
                addField("descML",String::class.java,FieldAttribute.REQUIRED)
                addField("titleML",String::class.java,FieldAttribute.REQUIRED)
                addField("contentML",String::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }

            // Keeps per-user progress: continuousCount against targetContinuousCount, together
            // with status and staged text.
            schema.create(ClockInUserContinuousChallenge::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("challengeId",String::class.java,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("startDate",String::class.java,FieldAttribute.REQUIRED)
                addField("lastClockDate",String::class.java,FieldAttribute.REQUIRED)
                addField("continuousCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("targetContinuousCount",Int::class.java,FieldAttribute.REQUIRED)

                addField("status",String::class.java,FieldAttribute.REQUIRED)
                addField("staged",String::class.java,FieldAttribute.REQUIRED)
                addField("descML",String::class.java,FieldAttribute.REQUIRED)
                addField("titleML",String::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)

            }

            // Every existing ClockInState gets functionFlag true through setFunctionFlag.
            schema.get(ClockInState::class.java.simpleName)?.apply {
                transform { setFunctionFlag(it) }
            }

            schema.get("Practice")?.apply {
                // evaluateDuration holds a float value; version 79 converts it into evaluateCostMs
                // and drops it.
                addField("evaluateDuration", Float::class.java, FieldAttribute.REQUIRED)
            }

            // taskUuids is a plain string list rather than links to ClockInDailyTask.
            schema.create(ClockInContinuousChangeEvent::class.java.simpleName)?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("dateKey",String::class.java,FieldAttribute.REQUIRED)
                addField("experience",Int::class.java,FieldAttribute.REQUIRED)
                addField("frozenCount",Int::class.java,FieldAttribute.REQUIRED)
                addRealmListField("taskUuids",String::class.java)
                addField("continuous",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("originJson",String::class.java,FieldAttribute.REQUIRED)
            }

            currentVersion++
        }

        //修复DiscoveryBanner命名
        if (currentVersion == 76L) {
            // Renames the Discovery classes created under temporary names in version 67.
            renameDiscoveryTables(schema)
            currentVersion++
        }
        if (currentVersion == 77L) {
            // Version 77 branches on whether ClockInUserNonStop already exists. If it does, only
            // the discovery renames run; otherwise the clock-in and sheet-follow classes are
            // created, so they are not created a second time.
            if (schema.get("ClockInUserNonStop") != null) {
                renameDiscoveryTables(schema)
            } else {
                // This branch also adds isVipRelated to User; see createClockInTables.
                createClockInTables(schema)
            }
            currentVersion++
        }
        if (currentVersion == 78L) {
            // Integer.TYPE is the primitive int class, so remainingCount is non-null with 0 on
            // existing users.
            schema.get(User::class.java.simpleName)?.addField("remainingCount",Integer.TYPE)
            currentVersion++
        }
        if (currentVersion == 79L) {
            schema.get("Practice")?.apply {
                // practiceStartTime is a required Date. Existing practices get the default date
                // value, since no transform sets it.
                addField("practiceStartTime", Date::class.java, FieldAttribute.REQUIRED)
                addField("evaluateCostMs", Long::class.java, FieldAttribute.REQUIRED)
                // Fills evaluateCostMs while evaluateDuration still exists; the source column is
                // dropped right after.
                transform { computeEvaluateCostMs(it) }
                // Removing the float source after the transform completes the move from
                // evaluateDuration to evaluateCostMs.
                removeField("evaluateDuration")
            }
            // userClockDuration is a required Long starting at 0 on every existing ClockInDetail.
            schema.get("ClockInDetail")?.apply {
                addField("userClockDuration", Long::class.java, FieldAttribute.REQUIRED)
            }
            //删除ClockInToday 表
            schema.remove("ClockInToday")
            // ClockInCache is created right after ClockInToday is removed; no rows are carried
            // from one to the other.
            schema.create("ClockInCache")?.apply {
                addField("uuid", String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid", String::class.java,FieldAttribute.REQUIRED)
                addField("dateKey", String::class.java,FieldAttribute.REQUIRED)
                addField("duration", Long::class.java,FieldAttribute.REQUIRED)
                addField("type", String::class.java,FieldAttribute.REQUIRED)
                addField("uploadStatus", String::class.java,FieldAttribute.REQUIRED)
            }

            // SheetFollow exists only if createClockInTables ran in the version 77 step; otherwise
            // the ?. skips this.
            schema.get(SheetFollow::class.java.simpleName)?.apply {
                addField("sheetUuid", String::class.java, FieldAttribute.REQUIRED)
            }

            // Changes duration from Float to Long through a temporary column: new_duration is
            // added and filled with the truncated value, the float column is dropped, and
            // new_duration takes its name. For example, 12.9 becomes 12.
            schema.get("ClockInRecord")?.apply {
                addField("new_duration", Long::class.java, FieldAttribute.REQUIRED)
                        .transform { computeNewDuration(it) }.removeField("duration").renameField("new_duration", "duration")
            }

            currentVersion++
        }

        if (currentVersion == 80L) {
            schema.get("Sheet")?.apply {
                // Both new Sheet fields are required; tagsJsonArrayStr starts as empty text and
                // sheetMediaCount as 0.
                addField("tagsJsonArrayStr",String::class.java,FieldAttribute.REQUIRED)
                addField("sheetMediaCount",Integer.TYPE,FieldAttribute.REQUIRED)
            }
            schema.get("Setting")?.apply {
                // isSyntheticSFEnable starts as false on existing settings.
                addField("isSyntheticSFEnable",Boolean::class.java,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }

        if (currentVersion == 81L) {
            // rewardGemCount uses the primitive int class and helpInfoML is a required string.
            schema.get(ClockInDailyTask::class.java.simpleName)?.apply {
                addField("rewardGemCount",Integer.TYPE)
                addField("helpInfoML",String::class.java,FieldAttribute.REQUIRED)
            }

            currentVersion++
        }
        if (currentVersion == 82L) {
            schema.get("Setting")?.apply {
                // The three new accompaniment toggles use the primitive boolean class and start as
                // false.
                addField("isAccCountDownBeforePlay",Boolean::class.java)
                addField("isAccPlayCirculative",Boolean::class.java)
                addField("isAccRestPlayOn",Boolean::class.java)
                // The renames keep stored values, so the existing playback toggles become the demo
                // toggles unchanged.
                renameField("isCountDownBeforePlay","isDemoCountDownBeforePlay")
                renameField("isRestPlayOn","isDemoRestPlayOn")
                renameField("isPlayCirculative","isDemoPlayCirculative")
            }
            currentVersion++
        }

        if (currentVersion == 83L) {
            // BeginnerTaskItem is built first so BeginnerTask can list it.
            val beginnerTaskItemSchema = schema.create("BeginnerTaskItem")?.apply {
                addField("uuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("type",String::class.java,FieldAttribute.REQUIRED)
                addField("status",String::class.java,FieldAttribute.REQUIRED)
                addField("progress",Int::class.java,FieldAttribute.REQUIRED)
                addField("totalProgressValue",Int::class.java,FieldAttribute.REQUIRED)
                addField("imgUrl",String::class.java,FieldAttribute.REQUIRED)
                addField("descML",String::class.java,FieldAttribute.REQUIRED)
                addField("buttonCreatedML",String::class.java,FieldAttribute.REQUIRED)
                addField("buttonToBeCollectedML",String::class.java,FieldAttribute.REQUIRED)
                addField("buttonCollectedML",String::class.java,FieldAttribute.REQUIRED)
            // practiceVideoUrl is required like the other fields of BeginnerTaskItem.
            addField("practiceVideoUrl", String::class.java, FieldAttribute.REQUIRED)
                addField("originalJson",String::class.java,FieldAttribute.REQUIRED)
            }

            // BeginnerTask uses userUuid as its primary key, so there is at most one record per
            // user.
            schema.create("BeginnerTask")?.apply {
                addField("userUuid",String::class.java,FieldAttribute.PRIMARY_KEY,FieldAttribute.REQUIRED)
                addField("isJoined",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("isVisible",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("expiredTime",String::class.java,FieldAttribute.REQUIRED)
                addField("finishedTaskCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("totalTaskCount",Int::class.java,FieldAttribute.REQUIRED)
                addField("remainDays",Int::class.java,FieldAttribute.REQUIRED)
                addField("rewardVipDays",Int::class.java,FieldAttribute.REQUIRED)
                addField("titleML",String::class.java,FieldAttribute.REQUIRED)
                addField("subtitleML",String::class.java,FieldAttribute.REQUIRED)
                addField("vipDaysIncreased",Int::class.java,FieldAttribute.REQUIRED)
                // taskList links the items created above; beginnerTaskItemSchema is that local.
                addRealmListField("taskList",beginnerTaskItemSchema)
            }
            currentVersion++
        }

        if (currentVersion == 84L) {
            // audioStartTime and duration are removed again in version 86.
            schema.create("PitchFollowEvent")?.apply {
                addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                addField("userUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("resourcePath",String::class.java,FieldAttribute.REQUIRED)
                addField("instrument",String::class.java,FieldAttribute.REQUIRED)
                addField("audioStartTime",String::class.java)
                addField("scoreUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("duration",Int::class.java,FieldAttribute.REQUIRED)
                addField("type",String::class.java,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }

        if (currentVersion == 85L) {
            schema.get("User")?.apply {
                // The three new User strings are required and start as empty text.
                addField("vipFeatureControl",String::class.java,FieldAttribute.REQUIRED)
                addField("featureControl",String::class.java,FieldAttribute.REQUIRED)
                addField("myTab",String::class.java,FieldAttribute.REQUIRED)
                // These removals discard the stored columns, including isAssistantLessonEnable and
                // showSalePercentage added in earlier steps.
                removeField("role")
                removeField("showSalePercentage")
                removeField("isAssistantLessonEnable")
                removeField("wechatEnabled")
                removeField("phoneNumEnabled")
                removeField("qrCodePath")
            }
            schema.get("Setting")?.apply {
                removeField("isEvaluationStartEnable")
            }
            currentVersion++
        }

        if (currentVersion == 86L) {
            // The new PitchFollowEvent fields are all required and hold their defaults on existing
            // rows.
            schema.get("PitchFollowEvent")?.apply {
                addField("noteByNoteUuid",String::class.java,FieldAttribute.REQUIRED)
                addField("sequence",Int::class.java,FieldAttribute.REQUIRED)
                addField("ctime",String::class.java,FieldAttribute.REQUIRED)
                addField("audioStatus",String::class.java,FieldAttribute.REQUIRED)
                addField("firstEventTime",String::class.java,FieldAttribute.REQUIRED)
                // The two removed fields lose their stored values.
                removeField("audioStartTime")
                removeField("duration")
            }

            schema.get("User")?.apply {
                // dataCollect is a required string on User.
                addField("dataCollect", String::class.java,FieldAttribute.REQUIRED)
            }

            currentVersion++
        }

        if (currentVersion == 87L) {
            schema.get("Setting")?.apply {
                // evaluationMode is a required string on Setting.
                addField("evaluationMode",String::class.java,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }

        if (currentVersion == 88L) {
            // The new type field is required. The following calls make the existing Lineup columns
            // non-null, and any stored nulls take the type's default.
            schema.get("Lineup")?.apply {
                addField("type",String::class.java,FieldAttribute.REQUIRED)
                setNullable("uuid", false)
                setNullable("name", false)
                setNullable("userUuid", false)
                setNullable("downloadTime", false)
                setNullable("instrument", false)
                setNullable("accessTime", false)
                setNullable("mtime", false)
                setNullable("ctime",false)
                setNullable("coverUrl", false)
            }
            schema.get("Sheet")?.apply {
                // scoreLevelCount uses the primitive int class, so existing sheets get 0.
                addField("scoreLevelCount",Integer.TYPE,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }

        if (currentVersion == 89L) {
            schema.get("Sheet")?.apply {
                // canSightSinging starts as false on existing sheets.
                addField("canSightSinging",Boolean::class.java,FieldAttribute.REQUIRED)
            }

            schema.get("Setting")?.apply {
                addField("isPronounceAccidentals",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("isSightSingingResetPlayOn",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("isSightSingingCountDownBeforePlay",Boolean::class.java,FieldAttribute.REQUIRED)
                addField("isSightSingingPlayCirculative",Boolean::class.java,FieldAttribute.REQUIRED)

                // Sets the four new switches right after they are added; see
                // setSightSingingDefaults.
                transform { setSightSingingDefaults(it) }
            }

            currentVersion++
        }
        if (currentVersion == 90L) {
            schema.get("Sheet")?.apply {
                addField("noAccDialogCount",Integer.TYPE,FieldAttribute.REQUIRED)
            }
            currentVersion++
        }

        if (currentVersion == 91L) {
            schema.get("Setting")?.apply {
                // Blank levels are filled first, so no null remains when the column is locked to
                // non-null below.
                transform { defaultEvaluationLevel(it) }
                // The isNullable check skips the call when the column is already required, as it
                // is on databases where version 38 added it with REQUIRED.
                if (isNullable("evaluationLevel")) {
                    setNullable("evaluationLevel", false)
                }
            }
            currentVersion++
        }

        if (currentVersion == 92L) {
            // Link fields are stripped before the classes below are removed, so that no class left
            // in the schema still has a field pointing at a removed class. hasField guards every
            // removal, so absent fields are skipped.
            mapOf(
                "User" to listOf("lineupList", "albumList"),
                "Sheet" to listOf("mAlbum", "scores", "accompaniments", "sheetDemos"),
                "Album" to listOf("sheets"),
                "Practice" to listOf("sheet"),
                "Lineup" to listOf("sheets"),
                "Accompaniment" to listOf("accompanimentScores"),
                "BandAccStyle" to listOf("soundSamples")
            ).forEach { (className, fieldNames) ->
                schema.get(className)?.let { classSchema ->
                    fieldNames.forEach { fieldName ->
                        if (classSchema.hasField(fieldName)) {
                            // Removing a link field discards the links only; the linked objects
                            // stay until their class is removed below.
                            classSchema.removeField(fieldName)
                        }
                    }
                }
            }
            // The listed classes and all their rows are removed. Each removal is guarded by an
            // existence check, so databases that lack one of them still continue.
            listOf(
                "Practice",
                "Sheet",
                "Album",
                "Score",
                "Review",
                "Lineup",
                "PitchFollowEvent",
                "Accompaniment",
                "AccompanimentScore",
                "BandAccStyle",
                "BandSoundSample"
            ).forEach { className ->
                if (schema.get(className) != null) {
                    // schema.remove deletes the class definition together with every stored object
                    // of that class.
                    schema.remove(className)
                }
            }
            currentVersion++
        }
        if (currentVersion == 93L) {
            // Unlike most steps, this one uses !!, so a database without an AudioPiece class ends
            // the migration with a NullPointerException.
            schema.get("AudioPiece")!!.apply {
                // finishedAcknowledged uses the primitive boolean class and starts as false. No
                // block follows this one.
                addField("finishedAcknowledged",Boolean::class.java)
            }
        }
    }

    /**
     * Any two ClockInMigrations instances compare equal, so configurations built with separate
     * instances still match when Realm compares them.
     */
    override fun equals(o: Any?): Boolean {
        return o is ClockInMigrations
    }

    /**
     * A constant hash matches the all-equal equals above: equal objects must return the same hash
     * code.
     */
    override fun hashCode(): Int {
        return 37
    }

    /**
     * Renames the two Discovery classes created in version 67 to their model names and drops
     * DiscoveryPartsAlbums. Each action first checks that the old name exists, so a second call
     * from the version 77 branch finds nothing to do.
     */
    private fun renameDiscoveryTables(realmSchema: RealmSchema) {
        // rename keeps the class's stored objects, so banners already saved stay available under
        // the new name.
        if (realmSchema.contains("DiscoveryBannerData")) {
            realmSchema.rename("DiscoveryBannerData", DiscoveryBanner::class.java.simpleName)
        }
        if (realmSchema.contains("DiscoveryPartsLayoutList")) {
            realmSchema.rename("DiscoveryPartsLayoutList", DiscoveryPartsLayout::class.java.simpleName)
        }
        // DiscoveryPartsAlbums is removed with all its rows instead of being renamed.
        if (realmSchema.contains("DiscoveryPartsAlbums")) {
            realmSchema.remove("DiscoveryPartsAlbums")
        }
    }

    /**
     * Creates ClockInUserNonStop, the two sheet-follow classes and User.isVipRelated. It is called
     * only when ClockInUserNonStop does not yet exist, and the version 79 step relies on the
     * SheetFollow class made here. Every created field is required, and the uuid fields are
     * primary keys.
     */
    private fun createClockInTables(realmSchema: RealmSchema) {
        // ClockInUserNonStop is the class whose presence the version 77 step checks to decide
        // between this method and renameDiscoveryTables.
        val clockInUserNonStop = realmSchema.create("ClockInUserNonStop")
        clockInUserNonStop?.apply {
            addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
            addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
            addField("date", String::class.java, FieldAttribute.REQUIRED)
            addField("challengeMinutes", Int::class.java, FieldAttribute.REQUIRED)
            addField("allowInterruptionSec", Int::class.java, FieldAttribute.REQUIRED)
            addField("displayInterruptionSec", Int::class.java, FieldAttribute.REQUIRED)
            addField("rewardExp", Int::class.java, FieldAttribute.REQUIRED)
            addField("status", String::class.java, FieldAttribute.REQUIRED)
            addField("isSuccess", Boolean::class.java, FieldAttribute.REQUIRED)
        }

        realmSchema.get("User")?.apply {
            // isVipRelated is required, so existing users start with false.
            addField("isVipRelated", Boolean::class.java, FieldAttribute.REQUIRED)
        }

        // SheetFollowFollowing is created before SheetFollow because SheetFollow's followings list
        // needs its schema.
        val sheetFollowFollowing = realmSchema.create(SheetFollowFollowing::class.java.simpleName)?.apply {
            addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
            addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
            addField("measure", Int::class.java, FieldAttribute.REQUIRED)
            addField("offset", Int::class.java, FieldAttribute.REQUIRED)
            addField("voice", Int::class.java, FieldAttribute.REQUIRED)
            addField("moveTime", String::class.java, FieldAttribute.REQUIRED)
            addField("userClick", Boolean::class.java, FieldAttribute.REQUIRED)
        }

        // SheetFollow links its followings as a list; clientFollowUuid and isEnd are required
        // fields.
        realmSchema.create(SheetFollow::class.java.simpleName)?.apply {
            addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
            addField("userUuid", String::class.java, FieldAttribute.REQUIRED)
            addField("startTime", String::class.java, FieldAttribute.REQUIRED)
            addField("duration", Int::class.java, FieldAttribute.REQUIRED)
            addField("followBeginTime", String::class.java, FieldAttribute.REQUIRED)
            addRealmListField("followings", sheetFollowFollowing)
            addField("isEnd", Boolean::class.java, FieldAttribute.REQUIRED)
            addField("clientFollowUuid", String::class.java, FieldAttribute.REQUIRED)
        }

    }

}
