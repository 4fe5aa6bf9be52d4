/*
 * Stores the comment symbols for one practice in Realm, keyed by practiceUuid.
 */
package com.synotor.bluemango.data.db.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.internal.Keep
import io.realm.annotations.PrimaryKey

@Keep
open class PracticeComment(
    practiceUuid: String = "",
) : RealmObject() {
    @PrimaryKey
    var practiceUuid: String
    var commentSymbols: RealmList<String>
    var mtime: String
    /**
     * Every constructor parameter has a default, so Kotlin also emits the no-argument constructor
     * that Realm needs.
     */
    init {
        this.practiceUuid = practiceUuid
        this.mtime = ""
        this.commentSymbols = RealmList()
    }
}
