/*
 * Read access to the local Realm by user, id or type, plus the Realm itself for writes.
 * EventRepository opens that Realm, writes in a transaction and closes it each time.
 */
package com.synotor.bluemango.data.db

import com.synotor.bluemango.data.db.model.AudioPiece
import com.synotor.bluemango.data.db.model.ClockInState
import com.synotor.bluemango.data.db.model.DiscoveryBanner
import com.synotor.bluemango.data.db.model.DiscoveryPartsLayout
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

    fun queryByUserId(userId: String): RealmResults<AudioPiece>

    fun findUser(userId: String): User?

    fun queryActive(id: String): RealmResults<AudioPiece>

    /**
     * EventRepository exposes this result as a user's pending events; the results stay usable only
     * while their Realm is open.
     */
    fun queryPending(id: String): RealmResults<Event>

    /**
     * Callers that write close the returned Realm themselves, as EventRepository does with use.
     */
    fun getRealm(): Realm

    fun findVideoTalkEvent(id: String): VideoTalkEvent?

    fun queryAll(): RealmResults<VideoTalkEvent>

    fun queryByChallenge(challengeId: String): RealmResults<ClockInState>

    fun queryByType(type: String): RealmResults<AudioPiece>

    fun queryById(id: String): RealmResults<DiscoveryBanner>

    fun queryByTwoKeys(value1: String, value2: String): RealmResults<DiscoveryPartsLayout>

    /**
     * Null when no event has that id; EventRepository looks up single events through it.
     */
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
