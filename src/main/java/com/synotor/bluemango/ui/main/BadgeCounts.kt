/*
 * Stores seven badge values, lets five of them be set, and merges the native and web tab values
 * into one tab badge. equals, hashCode and toString all cover the same seven fields.
 */
package com.synotor.bluemango.ui.main

/**
 * Badge values follow this rule: -1 hides the badge, 0 shows none, and a positive
 * number shows a count. historyTabBadge and studentBadge have no setters, so they keep their
 * constructor values.
 */
class BadgeCounts(
    private var historyTabBadge: Int = 0,
    private var myNativeTabBadge: Int = 0,
    private var myWebTabBadge: Int = 0,
    private var studentBadge: Int = 0,
    private var classroomBadge: Int = 0,
    private var scheduleBadge: Int = 0,
    private var messageBadge: Int = 0
) {
    fun getClassroomBadge(): Int {
        return classroomBadge
    }

    fun getHistoryTabBadge(): Int {
        return historyTabBadge
    }

    fun getMessageBadge(): Int {
        return messageBadge
    }

    /**
     * Any positive value wins. For example, native 3 and web -1 gives 3. When neither is positive,
     * -1 on either side hides the badge: native 0 and web -1 gives a max of 0, which is not
     * positive, and web is below zero, so the result is -1.
     */
    fun getTabBadge(): Int {
        val historyBadgeMax = Math.max(myNativeTabBadge, myWebTabBadge)
        if (historyBadgeMax > 0) {
            return historyBadgeMax
        }
        // Neither is hidden: return 0 to show no badge.
        if (myNativeTabBadge >= 0 && myWebTabBadge >= 0) {
            return 0
        }
        // Hide badge
        return -1
    }

    fun getScheduleBadge(): Int {
        return scheduleBadge
    }

    fun getStudentBadge(): Int {
        return studentBadge
    }

    fun setClassroomBadge(badge: Int) {
        classroomBadge = badge
    }

    fun setMessageBadge(badge: Int) {
        messageBadge = badge
    }

    fun setMyNativeTabBadge(badge: Int) {
        myNativeTabBadge = badge
    }

    fun setMyWebTabBadge(badge: Int) {
        myWebTabBadge = badge
    }

    fun setScheduleBadge(badge: Int) {
        scheduleBadge = badge
    }

    /**
     * The fields are compared one by one, so two instances are equal only when all seven values
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BadgeCounts) {
            return false
        }
        if (historyTabBadge != other.historyTabBadge) {
            return false
        }
        if (myNativeTabBadge != other.myNativeTabBadge) {
            return false
        }
        if (myWebTabBadge != other.myWebTabBadge) {
            return false
        }
        if (studentBadge != other.studentBadge) {
            return false
        }
        if (classroomBadge != other.classroomBadge) {
            return false
        }
        return if (scheduleBadge != other.scheduleBadge) {
            false
        } else messageBadge == other.messageBadge
    }

    /**
     * The fields are mixed in the order equals checks them, so equal instances give equal hashes.
     * Every setter changes this hash, so an instance used as a hash key must not be changed while
     * it is stored.
     */
    override fun hashCode(): Int {
        var result = historyTabBadge
        result = 31 * result + myNativeTabBadge
        result = 31 * result + myWebTabBadge
        result = 31 * result + studentBadge
        result = 31 * result + classroomBadge
        result = 31 * result + scheduleBadge
        result = 31 * result + messageBadge
        return result
    }

    /**
     * The output lists all seven fields, in the same order as the constructor.
     */
    override fun toString(): String {
        return "BadgeWrapper(" +
                "historyTabBadge=" + historyTabBadge +
                ", myNativeTabBadge=" + myNativeTabBadge +
                ", myWebTabBadge=" + myWebTabBadge +
                ", studentBadge=" + studentBadge +
                ", classroomBadge=" + classroomBadge +
                ", scheduleBadge=" + scheduleBadge +
                ", messageBadge=" + messageBadge +
                ")"
    }

}
