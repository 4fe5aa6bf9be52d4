/*
 * A stateless check in which a blank position also counts as unknown.
 */
package app.account

/**
 * Whether an account's position fits this app: the restricted (teacher) app takes teachers only,
 * the other app every other position. Null when the position is not known yet.
 */
object RoleMatcher {
    fun matches(position: String?, restricted: Boolean): Boolean? {
        if (position.isNullOrBlank()) return null
        // Example: "teacher" with restricted false gives false; "student" with restricted false
        // gives true.
        return (position == "teacher") == restricted
    }
}
