/*
 * Realm-persisted per-user clock-in state with a random UUID key. Because isEnabled is fixed at
 * true, isRunning and isStopped depend only on recognitionFlag and are always opposites;
 * functionFlag is stored but these getters never read it.
 */
package com.synotor.bluemango.data.db.model

import androidx.annotation.Keep as KeepAnnotation
import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.UUID
import io.realm.annotations.PrimaryKey

@Keep
open class ClockInState : RealmObject() {
    @PrimaryKey
    var uuid = ""
    var userId = ""
    @KeepAnnotation
    var functionFlag = true
    var recognitionFlag = false

    init {
        uuid = UUID.randomUUID().toString()
        userId = ""
        functionFlag = true
    }

    val isEnabled: Boolean
        get() = true

    val isRunning: Boolean
        get() = isEnabled && recognitionFlag

    val isStopped: Boolean
        get() = isEnabled && !recognitionFlag

    /******************** UI ***********/
    override fun toString(): String {
        return "ClockInState(userId='$userId', functionFlag=$functionFlag, recognitionFlag=$recognitionFlag)"
    }

}
