/*
 * A single upload call whose Observable carries every UploadState that the upload reports.
 */
package app.account

import com.synotor.bluemango.data.network.tencent.CosUploadRequest
import com.synotor.bluemango.data.network.tencent.UploadState
import io.reactivex.Observable

/**
 * Uploads to object storage, implemented by account.MediaUploadRepositoryImpl.
 */
interface MediaUploadRepository {
    fun uploadMedia(request: CosUploadRequest): Observable<UploadState>
}
