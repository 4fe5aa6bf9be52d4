package app.account

import io.reactivex.Completable
import io.reactivex.Single
import com.synotor.bluemango.data.db.model.Event
import com.synotor.bluemango.data.db.model.VideoTalkEvent
import io.realm.RealmResults
import org.json.JSONObject
import io.reactivex.disposables.Disposable

/**
 * Event and VideoTalkEvent storage and upload. Update and delete return reactive results. Save and
 * find run synchronously and return nothing or a nullable record. Sending returns a disposable
 * that may be null.
 */
interface EventDataSource {

    /**
     * 更新事件
     * @param event
     */
    fun updateEvent(event: Event): Completable

    /**
     * 上传事件
     * @param jsonObj
     */
    fun uploadEvents(jsonObj: JSONObject): Single<*>

    /**
     * 保存事件
     * @param event
     */
    fun saveEvent(event: Event)

    /**
     * 查询事件列表
     * @param userId
     */
    fun queryEvents(userId: String): RealmResults<Event>

    /**
     * 通过uuid查询单个事件
     * @param uuid
     */
    fun findEventById(uuid: String): Event?

    /**
     * 通过uuid删除事件
     * @param uuid
     */
    fun deleteEventsByUuid(uuid: String): Completable

    /**
     * 发送VideoTalkEvent
     * @param event
     */
    fun sendVideoTalkEvent(event: VideoTalkEvent): Disposable?

    /**
     * 通过uuid查询单个VideoTalkEvent
     * @param uuid
     */
    fun findVideoTalkEvent(uuid: String): VideoTalkEvent?

    /**
     * 通过uuid删除VideoTalkEvent
     * @param uuid
     */
    fun deleteVideoTalkEvents(uuid: String): Completable
}
