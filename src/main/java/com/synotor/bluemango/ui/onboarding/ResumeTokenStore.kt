/*
 * Holds one token together with its owner, base URL and guest counter. getToken returns it only
 * when the passed token and every recorded value match; otherwise it returns an empty string.
 */
package com.synotor.bluemango.ui.onboarding

class ResumeTokenStore {
    private var owner: Any? = null
    private var draftToken = ""
    private var baseUrl = ""
    private var guestGen = -1L

    fun save(owner: Any, token: String, environment: String, guestGen: Long) {
        this.owner = owner
        this.draftToken = token
        this.baseUrl = environment
        this.guestGen = guestGen
    }

    fun getToken(token: String?, environment: String, guestGen: Long): String {
        if (
            owner != null && this.draftToken.isNotBlank() &&
            token == this.draftToken && environment == this.baseUrl &&
            guestGen == this.guestGen
        ) return this.draftToken
        return ""
    }

    /**
     * Only the same owner instance can clear it. baseUrl and guestGen remain, but the blank token
     * already makes getToken return empty.
     */
    fun clear(owner: Any) {
        if (this.owner !== owner) return
        this.owner = null
        draftToken = ""
    }
}
