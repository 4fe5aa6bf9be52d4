/*
 * Keeps a per-user boolean flag for named entries in a private preferences file, gated by whether
 * the user may use the entry. Reads and writes both go through the configs map, which gives each
 * entry an eligibility check, a reader and a writer. An unknown entry or an ineligible user reads
 * as false and is never written. Only "subject_info" is configured.
 */
package app.badge

import android.content.Context
import android.content.SharedPreferences
import app.functiontypes.Function1Arg
import app.functiontypes.Function2Arg
import app.functiontypes.Function3Arg
import com.synotor.bluemango.data.db.model.User

object SubjectInfoGate {
    private data class EntryConfig(
        val canUse: Function1Arg<User, Boolean>,
        val isShown: Function2Arg<Context, User, Boolean>,
        val setShown: Function3Arg<Context, User, Boolean, Unit>
    )

    /**
     * The flag key includes the user's uuid, so each user on the device keeps a separate value,
     * and a missing key reads as false.
     */
    private val configs: Map<String, EntryConfig> = mapOf(
        "subject_info" to EntryConfig(
            canUse = Function1Arg { user ->
                !user.isTeacher && user.isStudentSubjectInfoUiEnabled
            },
            isShown = Function2Arg { context, user ->
                getPrefs(context).getBoolean(buildPrefKey(user), false)
            },
            setShown = Function3Arg { context, user, shown ->
                getPrefs(context)
                    .edit()
                    .putBoolean(buildPrefKey(user), shown)
                    .apply()
            }
        )
    )

    fun shouldShowSubjectInfo(context: Context, user: User): Boolean =
        isEntryShown(context, user, "subject_info")

    /**
     * Stores false for the entry, and returns false without writing when the entry is unknown or
     * the user fails canUse.
     */
    fun markEntryShown(context: Context, user: User, entry: String): Boolean =
        setEntryShown(context, user, entry, false)

    /**
     * Returns false for any scope but "me", and true for "lesson_guide" without touching storage.
     * Otherwise it stores showFlag != 0 (2 stores true, 0 stores false) and returns whether the
     * store happened.
     */
    fun shouldShowEntry(context: Context, user: User, scope: String, entry: String, showFlag: Int): Boolean {
        if (scope != "me") return false
        if (entry == "lesson_guide") return true
        return setEntryShown(context, user, entry, showFlag != 0)
    }

    private fun isEntryShown(context: Context, user: User, entry: String): Boolean {
        val config = configs[entry] ?: return false
        if (!config.canUse.invoke(user)) return false
        return config.isShown.invoke(context, user)
    }

    /**
     * Returns true once the edit is handed to apply(), which writes to disk asynchronously.
     */
    private fun setEntryShown(context: Context, user: User, entry: String, shown: Boolean): Boolean {
        val config = configs[entry] ?: return false
        if (!config.canUse.invoke(user)) return false
        config.setShown.invoke(context, user, shown)
        return true
    }

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("bluemango_me", Context.MODE_PRIVATE)

    private fun buildPrefKey(user: User) = "bluemango_subject_info_show_${user.uuid}"
}
