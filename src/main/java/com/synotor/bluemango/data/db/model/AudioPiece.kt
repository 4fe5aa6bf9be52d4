/*
 * Defines a Realm-stored record for one audio file piece, keyed by a fresh random UUID, with its
 * file details, success flag, type and lesson-end acknowledgement, plus a helper that takes the id
 * prefix from a file name.
 */
package com.synotor.bluemango.data.db.model

import io.realm.RealmObject
import io.realm.internal.Keep

import java.util.UUID

import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

@Keep
open class AudioPiece() : RealmObject() {

    @PrimaryKey
    var uuid: String = UUID.randomUUID().toString()
    var fileType: String = "MP3"
    var fileId: String = ""
    var fileName: String = ""
    var filePath: String = ""
    var isSucceed: Boolean = false
    @Ignore
    var retryTimes = 0
    var insertTime = 0L
    var audioType: String = "CHAT"
    var lessonEndTimestamp = 0L
    var finishedAcknowledged = false

    // A piece marked "-END" that has not been acknowledged yet
    val isPendingEnd: Boolean
        get() = !finishedAcknowledged && fileName.contains("-END")

    override fun toString(): String {
        return "AudioPiece(uuid='$uuid', fileType='$fileType', fileId='$fileId', fileName='$fileName', filePath='$filePath', isSucceed=$isSucceed, retryTimes=$retryTimes, insertTime=$insertTime, audioType='$audioType', lessonEndTimestamp=$lessonEndTimestamp)"
    }
}

/**
 * Returns the text before the first underscore, e.g. "abc_01.mp3" gives "abc"; a name without an
 * underscore comes back whole.
 */
fun getAudioFileIdByName(fileName: String): String {
    val splitFile = fileName.split("_")
    return splitFile[0]
}
