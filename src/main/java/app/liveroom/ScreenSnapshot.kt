/*
 * Takes snapshots of live-room video streams on an IO-scheduler thread and stacks up to two frames
 * into one 400x800 bitmap, which is passed to the activity. snapshotChatStream resolves the
 * activity and hands off to takeStreamSnapshot. That method picks the first frame: the local
 * screen share when the current user is the one streaming, or otherwise the remote stream named by
 * secondaryStreamId. Its callback may also fetch the pinned remote stream, then passes both frames
 * to compositeBitmaps. compositeBitmaps draws them one above the other, sends the result and
 * recycles the source bitmaps.
 */
package app.liveroom

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import app.liveroom.engine.LiveRoomEngine
import app.liveroom.engine.VideoChatManager
import io.reactivex.Observable
import com.synotor.bluemango.ui.liveroom.LiveRoomActivity
import com.synotor.bluemango.ui.liveroom.business.RoomState
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import app.logging.Logger
import io.reactivex.schedulers.Schedulers

abstract class ScreenSnapshot {

    companion object {

        fun snapshotChatStream(
            weakReference: WeakReference<*>, chatUuid: String,
            payload: RoomState
        ): Disposable {
            // A cleared reference gives null, and compositeBitmaps then skips sending. A referent
            // of any other type would make the cast throw.
            val activity = weakReference.get() as LiveRoomActivity?
            Logger.debug("start take snapshot, use TRTC snapshotVideo")
            // The single item only moves the work onto an IO thread. The returned Disposable lets
            // the caller cancel it before it runs.
            return Observable.just("")
                .observeOn(Schedulers.io())
                .subscribe { takeStreamSnapshot(payload, activity, chatUuid, it) }
        }

        private fun takeStreamSnapshot(
            payload: RoomState,
            activity: LiveRoomActivity?,
            chatUuid: String,
            it: String
        ) {
            val currentStudentUserAgoraId = payload.secondaryStreamId
            // Example: streaming, currentStreamId "u1" and user id "u1" give true; an empty user
            // id gives false even when both ids are empty.
            val isSharingStream = isSelfSharing(
                payload.isStreaming, payload.currentStreamId,
                payload.videoChat.currentUserAgoraId
            )
            // A snapshot needs a source frame: either the local share or a non-empty secondary
            // stream id. With neither, only a warning is logged.
            if (isSharingStream || !TextUtils.isEmpty(currentStudentUserAgoraId)) {
                val callback = object : LiveRoomEngine.SnapshotCallback {
                    override fun onSnapshot(bmp: Bitmap) {
                        if (bmp != null) {
                            Logger.debug("onHandleTakeSnapshotMsg, get my stream bitmap succeed")
                            // The pinned stream is fetched only when streamSet is non-empty and
                            // pinnedStreamId is set. Every other path composites the first frame
                            // alone and leaves the lower half undrawn.
                            if (payload.streamSet.size > 0) {
                                if (!TextUtils.isEmpty(payload.pinnedStreamId)) {
                                    val studentStreamId = payload.pinnedStreamId
                                    Logger.debug("snapshot student stream: $studentStreamId")
                                    // The composite is built inside this callback, so it is sent
                                    // only if the callback fires. A null studentBmp is simply not
                                    // drawn.
                                    VideoChatManager.instance().takeRemoteSnapshot(
                                        streamId = studentStreamId,
                                        callback = { studentBmp: Bitmap? ->
                                            compositeBitmaps(
                                                activity,
                                                chatUuid,
                                                bmp,
                                                studentBmp
                                            )
                                        }
                                    )
                                } else {
                                    // there is no student user, set student bitmap is null.
                                    compositeBitmaps(activity, chatUuid, bmp, null)
                                }
                            } else {
                                compositeBitmaps(activity, chatUuid, bmp, null)
                            }
                        } else {
                            Logger.warn("my stream bitmap is null, snapshot failed")
                        }
                    }
                }

                // Both branches use the same callback, so the composition that follows is
                // identical whichever source supplied the first frame.
                if (isSharingStream) { // if self is sharing screen
                    Logger.debug("self is sharing screen, snapshot local screen-share stream")
                    VideoChatManager.instance()
                        .takeSnapshot(callback)
                } else {
                    Logger.debug("snapshot my stream: $currentStudentUserAgoraId")
                    VideoChatManager.instance()
                        .takeRemoteSnapshot(streamId = currentStudentUserAgoraId, callback = callback)
                }
            } else {
                Logger.warn("currentStreamId is empty, cannot snapshot")
            }
        }

        fun isSelfSharing(isStreaming: Boolean, sharingScreenId: String, currentUserId: String): Boolean {
            return isStreaming && currentUserId.isNotEmpty() && sharingScreenId == currentUserId
        }

        private fun compositeBitmaps(
            activity: LiveRoomActivity?,
            chatUuid: String,
            myBitmap: Bitmap,
            studentBitmap: Bitmap?
        ) {
            // Frames are drawn at their own size at (0,0) and (0,400), not scaled. For example, a
            // 640x360 frame shows only its left 400 columns and leaves 40 rows empty.
            val width = 400
            val lineHeight = 400 // big stream height
            // RGB_565 uses 2 bytes per pixel: 400 * 800 * 2 = 640,000 bytes.
            val bitmap = Bitmap.createBitmap(width, lineHeight * 2, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)

            // draw my bitmap
            canvas.drawBitmap(myBitmap, 0f, 0f, null)

            // draw student bitmap
            studentBitmap?.let { canvas.drawBitmap(it, 0f, lineHeight.toFloat(), null) }
            Logger.debug("drawBitmapTogether finish, post now")
            // The composite is not recycled here; only the source frames are recycled below, after
            // sending.
            activity?.sendSnapshot(chatUuid, bitmap)

            // can be free now
            myBitmap.recycle()
            if (studentBitmap != null) {
                studentBitmap.recycle()
            }
        }
    }
}
