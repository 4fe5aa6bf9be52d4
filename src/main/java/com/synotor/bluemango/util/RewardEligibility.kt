package com.synotor.bluemango.util

import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.model.ClientConfig
import app.data.AppRepository

/**
 * Decides whether a bonus may be granted, based on the device category from the
 * client config and the user's score counts.
 *
 * Stored bonus stage:
 *   -1 = no bonus logic runs
 *   0  = a first bonus may be granted (stage becomes 1)
 *   1  = a second bonus may be granted (stage becomes 2)
 */
object RewardEligibility {

    /**
     * Resolved once on first use of this object, so the application instance must already exist.
     */
    private val session: AppRepository = MainApplication.getInstance().component.appRepository

    enum class ExperimentGroup {
        CONTROL_GROUP,
        EXPERIMENTAL_GROUP_1,
        EXPERIMENTAL_GROUP_2;

        companion object
    }

    enum class DeviceCategory(var alias: String) {
        A("A"),
        B("B"),
        NONE("none")
    }

    // ══════════════════ Entry ══════════════════

    /**
     * @return true if bonus was granted
     */
    fun tryGrantBonus(): Boolean {
        val flag = session.getNeedShowRatingDialog()
        // -1 turns the logic off; stage 2 or any other value reaches the else branches, so at most
        // two bonuses are granted.
        if (flag == -1) return false

        val user = session.getCurrentUser() ?: return false

        // Count each tier separately.
        val tier80 = user.getCountOfScore(80)
        val tier88 = user.getCountOfScore(88)
        val tier90 = user.getCountOfScore(90)

        return when (getDeviceCategory()) {
            DeviceCategory.A -> when (flag) {
                0 -> {
                    // total == 1 → grant
                    val total = tier80 + tier88 + tier90
                    // Category A counts all tiers: counts 80=1, 88=0, 90=0 give total 1, which
                    // grants and moves to stage 1.
                    if (total == 1) { session.setNeedShowRatingDialog(1); true } else false
                }
                1 -> {
                    // total == 2 && tier90 >= 1 → grant
                    val total = tier80 + tier88 + tier90
                    // Counts 80=1, 90=1 give total 2 with a 90 and grant; two 80s alone do not.
                    if (total == 2 && tier90 >= 1) { session.setNeedShowRatingDialog(2); true } else false
                }
                else -> false
            }
            DeviceCategory.B -> when (flag) {
                0 -> {
                    // (tier88+tier90) == 1 → grant
                    val group = tier88 + tier90
                    // Category B ignores tier80: 80=3, 88=1 gives group 1 and grants.
                    if (group == 1) { session.setNeedShowRatingDialog(1); true } else false
                }
                1 -> {
                    // (tier88+tier90) == 2 && tier90 >= 1 → grant
                    val group = tier88 + tier90
                    if (group == 2 && tier90 >= 1) { session.setNeedShowRatingDialog(2); true } else false
                }
                else -> false
            }
            DeviceCategory.NONE -> false
        }
    }

    // ══════════════════ Device category ══════════════════

    fun getDeviceCategory(): DeviceCategory {
        val config: ClientConfig = session.clientConfig
        // Only exact "A" or "B" match; any other value maps to NONE, which never grants.
        return when (config.deviceCategory) {
            "A" -> DeviceCategory.A
            "B" -> DeviceCategory.B
            else -> DeviceCategory.NONE
        }
    }

}
