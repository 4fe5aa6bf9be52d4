/*
 * Serves the RealmQueries contract from Realm, with each method opening its Realm through
 * UserDBProvider using the configuration given at construction. Queries match string fields by
 * equality. They return live RealmResults, or the first match, which is null when nothing matches.
 * saveSetting is the only method that writes, and it changes part visibility inside a transaction.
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
import io.realm.RealmConfiguration
import io.realm.RealmResults

/**
 * The configuration selects which database every query reads, and it is passed on each getRealm
 * call rather than kept as an open Realm.
 */
class RealmDiscoveryDataSource(private val realmConfiguration: RealmConfiguration) : RealmQueries{

    /**
     * findAll returns an empty result, not null, when no banner has this instrument.
     */
    override fun queryById(instrument: String): RealmResults<DiscoveryBanner> {
        val bannerLists = getRealm().where(DiscoveryBanner::class.java)
                .equalTo("instrument", instrument)
                .findAll()
        return bannerLists
    }

    /**
     * Applies show to every layout of this type for userId; if none match, the transaction still
     * runs and changes nothing.
     */
    override fun saveSetting(type: String, show: Boolean, userId: String) {
        val layouts = getRealm().where(DiscoveryPartsLayout::class.java)
                .equalTo("partType", type)
                .equalTo("userId", userId)
                .findAll()
        // Realm accepts changes to managed objects only inside a write transaction, so the flag
        // updates run in this block.
        getRealm().runInTransaction {
            setPartsVisibility(layouts, show)
        }
    }

    override fun queryAll(): RealmResults<VideoTalkEvent> {
        val videoTalkEvents = getRealm().where(VideoTalkEvent::class.java)
            .findAll()
        return videoTalkEvents
    }

    override fun queryByUserId(fileId: String): RealmResults<AudioPiece> {
        // Pieces of the file that have not been uploaded successfully
        val rs = getRealm().where(AudioPiece::class.java)
            .equalTo("isSucceed", false)
            .equalTo("fileId", fileId)
            .findAll()
        return rs
    }

    /**
     * findFirst gives null when no User has this uuid.
     */
    override fun findUser(uuid: String): User? {
        val user = getRealm().where(User::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
        return user
    }

    override fun queryByChallenge(userId: String): RealmResults<ClockInState> {
        val modelList = getRealm().where(ClockInState::class.java)
            .equalTo("userId", userId)
            .findAll()
        return modelList
    }

    override fun findEvent(eventUuid: String): Event? {
        val event = getRealm().where(Event::class.java)
            .equalTo("eventUuid", eventUuid)
            .findFirst()
        return event
    }

    /**
     * True only when no User is stored at all; a single user makes it false.
     */
    override fun isEmpty(): Boolean {
        var realmResult: User? = getRealm().where(User::class.java)
            .findFirst()
        return realmResult == null
    }

    /**
     * Called afresh by every method, so each query goes through UserDBProvider with this
     * instance's configuration.
     */
    override fun getRealm(): Realm = UserDBProvider.getInstance().getRealm(realmConfiguration)

    /**
     * Sets isShow in place on each managed layout, so it must run inside a transaction, as
     * saveSetting does.
     */
    private fun setPartsVisibility(layouts: RealmResults<DiscoveryPartsLayout>, showParts: Boolean) = layouts.forEach {
        it.isShow = showParts
    }

    /**
     * Returns layouts for this user and instrument, but part type albums_hot is never included,
     * whatever its visibility.
     */
    override fun queryByTwoKeys(instrument: String, userId: String): RealmResults<DiscoveryPartsLayout> {
        val layouts = getRealm().where(DiscoveryPartsLayout::class.java)
                .equalTo("userId", userId)
                .equalTo("instrument", instrument)
                .notEqualTo("partType", "albums_hot")
                .findAll()
        return layouts
    }

    /**
     * Matches on fileName whatever the upload state, unlike queryByUserId, which keeps only
     * unfinished pieces.
     */
    override fun queryActive(fileName: String): RealmResults<AudioPiece> {
        val audioList = getRealm().where(AudioPiece::class.java)
            .equalTo("fileName", fileName)
            .findAll()
        return audioList

    }

    /**
     * Returns every Event whose userId equals userUuid, with no filter on its state.
     */
    override fun queryPending(userUuid: String): RealmResults<Event> {
        val pendingEvents =getRealm().where(Event::class.java)
            .equalTo("userId", userUuid)
            .findAll()
        return pendingEvents
    }

    override fun findVideoTalkEvent(uuid: String): VideoTalkEvent? {
        val event = getRealm().where(VideoTalkEvent::class.java)
            .equalTo("uuid", uuid)
            .findFirst()
        return event
    }

    /**
     * Returns all pieces with this fileId, whether uploaded or not.
     */
    override fun queryByType(fileId: String): RealmResults<AudioPiece> {
        val audioList = getRealm()
            .where(AudioPiece::class.java)
            .equalTo("fileId", fileId)
            .findAll()
        return audioList
    }

    /**
     * Event type names in three fixed groups; Kotlin arrays are mutable, so callers can change
     * their entries.
     */
    companion object {

        val mainEventTypes = arrayOf("video_chat", "purchase")

        val statEventTypes = arrayOf("stats", "user_action", "app_push_notification_state")

        val clearRedPointTypes = arrayOf("clear_red_point", "video_chat_snapshot")
    }
}
