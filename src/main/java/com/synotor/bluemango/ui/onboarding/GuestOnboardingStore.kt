/*
 * Stores onboarding questionnaire drafts as JSON records in atomic files under the no-backup
 * directory, and keeps a few seen and suppressed flags in private shared preferences. Each
 * environment has two kinds of file: a guest file keyed by the environment alone, and one account
 * file per account keyed by the environment and the account UUID. writeRecord picks the file from
 * the record's accountUUID. The public methods read through findDraft, which prefers the account
 * file and falls back to a guest record already linked to that account. Linking and saving copy a
 * guest record into the account file before deleting the guest copy, and failed checks throw
 * rather than return.
 */
package com.synotor.bluemango.ui.onboarding

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import kotlin.collections.joinToString
import org.json.JSONObject

class GuestOnboardingStore(context: Context) {
    private val prefs = context.getSharedPreferences("student_guest_onboarding_v1", Context.MODE_PRIVATE)
    private val storageDir = File(context.noBackupFilesDir, "student-guest-onboarding")

    /**
     * Hashes the key to 64 hex characters, so the file name holds no raw environment or UUID. The
     * newline separator keeps the guest key, which is the environment only, apart from every
     * account key.
     */
    private fun fileFor(environment: String, uuid: String? = null): AtomicFile {
        val key = if (uuid == null) environment else "$environment\n$uuid"
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        return AtomicFile(File(storageDir, "answers-$digest.json"))
    }

    private fun readRecord(file: AtomicFile, environment: String): JSONObject? {
        // AtomicFile can restore a record from the .bak backup left by an interrupted write, so a
        // record counts as present if either file exists. If neither exists the result is null
        // rather than an exception.
        if (!file.baseFile.exists() && !File("${file.baseFile.path}.bak").exists()) return null
        val record = JSONObject(String(file.readFully(), Charsets.UTF_8))
        // A record found under this environment's hash that names a different environment throws
        // IllegalStateException, and malformed JSON throws JSONException.
        check(record.getString("environment") == environment)
        return record
    }

    private fun deleteRecord(file: AtomicFile) {
        file.delete()
        // Throws if the base file or its backup survived the delete, so callers never go on as if
        // a draft were gone when it could come back.
        check(!file.baseFile.exists() && !File("${file.baseFile.path}.bak").exists())
    }

    /**
     * With a UUID, the account file wins, and the guest file is used only when it is linked to
     * that same UUID. Without a UUID, only the guest file is read, linked or not.
     */
    fun findDraft(environment: String, uuid: String? = null): JSONObject? {
        if (uuid != null) {
            require(uuid.isNotEmpty())
            val accountFile = fileFor(environment, uuid)
            readRecord(accountFile, environment)?.let { record ->
                check(record.optString("accountUUID") == uuid)
                return record
            }
        }

        val guestFile = fileFor(environment)
        val guest = readRecord(guestFile, environment) ?: return null
        // A guest record linked to another account is not this account's draft.
        if (uuid != null && guest.optString("accountUUID") != uuid) return null
        return guest
    }

    /**
     * Removes the matching record from both the account file and the guest file, because a linked
     * draft may still sit in the guest file. The first check throws if the visible draft does not
     * have this id and account.
     */
    fun removeDraft(id: String, uuid: String, environment: String) {
        require(uuid.isNotEmpty())
        val initial = findDraft(environment, uuid)
        check(initial?.optString("id") == id && initial?.optString("accountUUID") == uuid)
        listOf(fileFor(environment, uuid), fileFor(environment)).forEach { candidate ->
            val current = readRecord(candidate, environment)
            if (current != null && current.optString("id") == id && current.optString("accountUUID") == uuid) {
                deleteRecord(candidate)
            }
        }
    }

    fun setLegacySuppressed(suppressed: Boolean) {
        // Only the first call sets the flag. Once the key exists, later calls are ignored whatever
        // value they pass.
        if (!prefs.contains("legacySuppressed")) check(prefs.edit().putBoolean("legacySuppressed", suppressed).commit())
    }

    /**
     * legacySuppressed defaults to true, so the questionnaire is due only after false was stored
     * explicitly and before markSeen("questionnaire") runs.
     */
    fun isQuestionnaireDue(): Boolean =
        !prefs.getBoolean("legacySuppressed", true) && !prefs.getBoolean("questionnaireSeen", false)

    fun markSeen(kind: String) {
        require(kind == "questionnaire" || kind == "guide")
        // Writes questionnaireSeen or guideSeen, the keys that isQuestionnaireDue and
        // getOnboardingState read.
        check(prefs.edit().putBoolean("${kind}Seen", true).commit())
    }

    fun hideCard(uuid: String, environment: String) {
        require(uuid.isNotEmpty())
        // The key uses the same SHA-256 hex of environment and UUID as the account file name.
        check(prefs.edit().putBoolean("card-${"$environment\n$uuid".sha256()}", false).commit())
    }

    fun ensureDraft(uuid: String, environment: String) {
        require(uuid.isNotEmpty())
        if (findDraft(environment, uuid) == null) {
            // The new payload carries accountUUID, so writeRecord stores it in the account file.
            writeRecord(registrationDraftPayload(uuid, environment))
        }
    }

    fun linkAccount(uuid: String, registrationFlow: Boolean, environment: String) {
        require(uuid.isNotEmpty())

        // Only an unlinked guest record is adopted here; a guest record already tied to an account
        // is ignored.
        val guest = findDraft(environment, null)?.takeIf { it.optString("accountUUID").isEmpty() }

        if (registrationFlow) {
            val accountDraft = findDraft(environment, uuid)

            if (accountDraft == null) {
                // put changes the guest object in place, and setting accountUUID sends the write
                // to the account file. An existing account draft is never replaced.
                val linkedDraft = (guest ?: registrationDraftPayload(uuid, environment)).put("accountUUID", uuid)
                writeRecord(linkedDraft)
            }
        }

        // Runs after the write, so a failed write leaves the guest record in place. Outside the
        // registration flow the unlinked guest record is simply discarded.
        if (guest != null) deleteRecord(fileFor(environment))
    }

    fun saveAnswers(answers: JSONObject, completed: Boolean, environment: String) {
        OnboardingAnswerValidator.validate(answers, completed)
        // No UUID is passed, so only the guest file is read.
        val draft = findDraft(environment)
        val oldUUID = draft?.optString("accountUUID")
        // A guest record linked earlier is copied to the account file if it is not already there,
        // then removed from the guest file. The new answers then start a fresh guest record with a
        // new id.
        val linkedDraft = if (draft != null && !oldUUID.isNullOrEmpty()) {
            val userUUID = draft.getString("accountUUID")
            val accountFile = fileFor(environment, userUUID)
            val migrated = readRecord(accountFile, environment)
            if (migrated != null) {
                // An account file holding a different draft id throws, which leaves the guest copy
                // in place.
                check(migrated.optString("accountUUID") == userUUID && migrated.optString("id") == draft.optString("id"))
            } else {
                writeRecord(draft)
            }
            // The linked draft now lives in the account's file; drop the guest copy.
            deleteRecord(fileFor(environment))
            null
        } else {
            draft
        }

        // A completed guest draft is not overwritten by an incomplete one.
        if (linkedDraft?.optBoolean("completed") == true && !completed) return

        // No accountUUID is set, so this always lands in the guest file, and an unlinked guest
        // draft keeps its id across saves.
        val payload = JSONObject()
            .put("id", linkedDraft?.getString("id") ?: UUID.randomUUID().toString())
            .put("environment", environment)
            .put("answers", answers)
            .put("completed", completed)

        writeRecord(payload)
    }

    fun updateAnswers(answers: JSONObject, id: String, uuid: String, environment: String) {
        require(uuid.isNotEmpty())
        val current = findDraft(environment, uuid)

        // Only an open draft linked to this account and id may be edited; completed drafts cannot
        // change.
        check(
            current != null &&
                    current.optString("id") == id &&
                    current.optString("accountUUID") == uuid &&
                    !current.optBoolean("completed")
        )

        OnboardingAnswerValidator.validate(answers, false)

        // writeRecord routes by accountUUID, so the record goes to the account file even when
        // findDraft read it from the guest file.
        writeRecord(current.put("answers", answers))
    }

    fun getOnboardingState(uuid: String, environment: String): JSONObject {
        // Signed-in callers see only an incomplete draft for their account. Guests see only an
        // unlinked guest draft, completed or not.
        val draft = if (uuid.isNotEmpty()) {
            findDraft(environment, uuid)?.takeUnless { it.optBoolean("completed") }
        } else {
            findDraft(environment)?.takeIf { it.optString("accountUUID").isEmpty() }
        }

        return JSONObject()
            .put("legacySuppressed", prefs.getBoolean("legacySuppressed", true))
            .put("questionnaireSeen", prefs.getBoolean("questionnaireSeen", false))
            .put("guideSeen", prefs.getBoolean("guideSeen", false))
            .put("pendingSubmission", isPendingSubmission(uuid, environment))
            .put("questionnaireCardAvailable", false)
            .apply {
                // For an account draft, completed is always false because completed drafts were
                // filtered out above, and the draft id is exposed for updateAnswers.
                if (draft != null) {
                    put("answers", draft.getJSONObject("answers"))
                    if (uuid.isNotEmpty()) {
                        put("completed", false)
                        put("registrationDraftID", draft.getString("id"))
                    } else {
                        put("completed", draft.getBoolean("completed"))
                    }
                }
            }
    }

    fun isPendingSubmission(uuid: String, environment: String): Boolean {
        if (uuid.isEmpty()) return false
        val draft = findDraft(environment, uuid)
        return draft?.optBoolean("completed") == true && draft.optString("accountUUID") == uuid
    }

    private fun registrationDraftPayload(userUUID: String, environment: String): JSONObject =
        JSONObject()
            .put("id", UUID.randomUUID().toString())
            .put("environment", environment)
            .put("answers", JSONObject())
            .put("completed", false)
            .put("accountUUID", userUUID)

    private fun writeRecord(record: JSONObject) {
        // If mkdirs returns false the check throws, so no write starts without the directory.
        if (!storageDir.isDirectory) check(storageDir.mkdirs())

        val environment = record.getString("environment")
        val accountUUID = record.optString("accountUUID")
        // An empty or absent accountUUID selects the guest file.
        val uuid = accountUUID.ifEmpty { null }

        val file = fileFor(environment, uuid)
        val stream = file.startWrite()
        try {
            stream.write(record.toString().toByteArray(Charsets.UTF_8))
            file.finishWrite(stream)
        } catch (error: Exception) {
            // failWrite discards the partial output so the previous file contents stay intact, and
            // the error is rethrown to the caller.
            file.failWrite(stream)
            throw error
        }
    }

    /**
     * Uses the same hex encoding as fileFor: two lowercase hex digits for each digest byte.
     */
    private fun String.sha256(): String =
        MessageDigest.getInstance("SHA-256")
            .digest(toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
