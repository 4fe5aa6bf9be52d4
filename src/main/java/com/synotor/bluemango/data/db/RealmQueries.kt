package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.User
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import io.realm.Realm
import io.realm.RealmResults

/**
 * Query methods return RealmResults bound to the calling Realm; the find methods may return null.
 */
interface RealmQueries {
    fun isEmpty(): Boolean

    fun queryByUserId(userId: String): RealmResults<*>

    fun findUser(userId: String): User?

    fun queryActive(id: String): RealmResults<*>

    fun queryPending(id: String): RealmResults<*>

    fun getRealm(): Realm

    fun findVideoTalkEvent(id: String): VideoTalkEvent?

    fun queryAll(): RealmResults<*>

    fun queryByChallenge(challengeId: String): RealmResults<*>

    fun queryByType(type: String): RealmResults<*>

    fun queryById(id: String): RealmResults<*>

    fun queryByTwoKeys(value1: String, value2: String): RealmResults<*>

    fun findEvent(eventId: String): Event?

    interface MarkerInterface

    /**
     * Source retention: these annotations are gone after compiling and are never checked at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class SourceParamFlag

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class SourceParamMarker

    /**
     * The source argument is marked with SourceParamFlag.
     */
    fun saveSetting(settingId: String, enabled: Boolean, @SourceParamFlag source: String)
}
