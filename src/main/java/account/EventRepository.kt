/*
 * Moves locally stored events to the backend and removes them from Realm once they are posted.
 * Each write opens a Realm from dbHelper, runs one transaction and closes it. A local delete
 * follows only a successful post, so a failed upload leaves the row in place for a later attempt.
 */
package account

import app.account.EventDataSource
import app.prefs.PreferencesHelper
import com.synotor.bluemango.data.db.RealmQueries
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import com.synotor.bluemango.data.network.ApiPaths
import com.synotor.bluemango.data.network.DataApi
import com.synotor.bluemango.util.ServerUrls
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmResults
import kotlinx.coroutines.rx2.rxSingle
import org.json.JSONObject
import timber.log.Timber

/**
 * Events kept in Realm until the backend has them: an uploaded event or video-talk event is
 * deleted locally.
 */
class EventRepository(
    private val apiHelper: DataApi,
    private val dbHelper: RealmQueries,
    private val preferencesHelper: PreferencesHelper,
) : EventDataSource {

    /**
     * Nothing runs until subscription: postEvent goes first, and andThen starts the delete only
     * after it completes, so an error skips the delete.
     */
    override fun updateEvent(event: Event): Completable =
        apiHelper.postEvent(event).andThen(deleteEventsByUuid(event.eventUuid))

    override fun uploadEvents(jsonObj: JSONObject): Single<*> = rxSingle {
        apiHelper.postRaw(ServerUrls.getApiRootWithSlash() + ApiPaths.EVENTS, jsonObj, apiHelper.buildApiHeader().protectedApiHeader)
    }

    override fun saveEvent(event: Event) {
        dbHelper.getRealm().use { realm -> realm.executeTransaction { it.insertOrUpdate(event) } }
    }

    override fun queryEvents(userId: String): RealmResults<Event> = dbHelper.queryPending(userId)

    override fun findEventById(uuid: String): Event? = dbHelper.findEvent(uuid)

    /**
     * fromAction defers the work to subscription. The matches are copied with toList before
     * deleting, so removing rows does not change the collection being walked; zero matches deletes
     * nothing.
     */
    override fun deleteEventsByUuid(uuid: String): Completable = Completable.fromAction {
        dbHelper.getRealm().use { realm ->
            realm.executeTransaction { it.where(Event::class.java).equalTo("eventUuid", uuid).findAll().toList().forEach { e -> e.deleteFromRealm() } }
        }
    }

    /**
     * Runs fire-and-forget on the io scheduler, and the caller gets only the Disposable. Success
     * and failure are logged, never passed on. The uuid is read up front, so neither callback
     * reads the event after its rows are deleted.
     */
    override fun sendVideoTalkEvent(event: VideoTalkEvent): Disposable? {
        val uuid = event.uuid
        return apiHelper.postEvent(event.toEvent(preferencesHelper.currentUserId))
            .andThen(deleteVideoTalkEvents(uuid))
            .subscribeOn(Schedulers.io())
            .subscribe({ Timber.i("video talk event %s uploaded", uuid) }, { Timber.w(it, "video talk event %s upload failed", uuid) })
    }

    override fun findVideoTalkEvent(uuid: String): VideoTalkEvent? = dbHelper.findVideoTalkEvent(uuid)

    override fun deleteVideoTalkEvents(uuid: String): Completable = Completable.fromAction {
        dbHelper.getRealm().use { realm ->
            realm.executeTransaction { it.where(VideoTalkEvent::class.java).equalTo("uuid", uuid).findAll().toList().forEach { e -> e.deleteFromRealm() } }
        }
    }
}
