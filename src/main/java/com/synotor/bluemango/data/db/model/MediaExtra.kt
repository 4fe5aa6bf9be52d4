/*
 * Realm record linking a user uuid to a media uuid with a liked flag, keyed by a random UUID
 * generated for each new object.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.UUID

@Keep
open class MediaExtra : RealmObject() {
    @PrimaryKey
    var uuid: String = UUID.randomUUID().toString()
    var mediaUuid: String = ""
    var userUuid: String = ""
    var liked: Boolean = false
}
