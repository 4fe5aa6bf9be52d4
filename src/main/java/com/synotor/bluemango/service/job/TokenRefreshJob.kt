/*
 * Periodic worker, run every 24 hours on a connection, that fetches the network config. If the
 * result is a User carrying a token, it writes that token to the stored current user in a Realm
 * transaction and to the session's access token. The user id, access token and guest login counter
 * are captured before the request; if any of them has changed when the response arrives, the
 * response is ignored, so it cannot overwrite a newer session. The subscription is added to the
 * shared disposables and doWork returns success right away, so the outcome only shows in the log.
 */
package com.synotor.bluemango.service.job

import com.synotor.bluemango.data.db.model.User
import android.content.Context
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.data.AppRepository
import app.logging.Logger
import com.synotor.bluemango.MainApplication
import com.synotor.bluemango.data.db.runInTransaction
import com.synotor.bluemango.ui.onboarding.GuestLoginGate
import java.util.concurrent.TimeUnit

class TokenRefreshJob(context: Context, params: WorkerParameters): Worker(context, params) {
    private val session: AppRepository = MainApplication.getInstance().component.appRepository
    private val disposables = MainApplication.getInstance().component.disposables

    override fun doWork(): ListenableWorker.Result {
        Logger.info("Refresh token job start.")

        // With no login there is no token to refresh, so the job fails without sending a request.
        if (!session.isLoggedIn()) {
            Logger.info("Refresh token failed: do not login.")
            return Result.failure()
        }

        val userId: String = session.currentUserId
        val oldToken: String = session.accessToken
        val curCounter = GuestLoginGate.counter


        disposables.add(session.getNetworkConfig()
                .subscribe({ it ->

                    if (curCounter != GuestLoginGate.counter
                            || userId != session.currentUserId
                            || oldToken != session.accessToken) {
                        return@subscribe
                    }

                    // 收到response结果，更新一下token.
                    val newToken = (it as? User)?.token

                    // A missing or empty token, including a result that is not a User, ends this
                    // callback before any token is stored.
                    if (TextUtils.isEmpty(newToken)) {
                        throw Throwable("New token is empty")
                    }

                    // 同时更新数据库中保存的 user 的 token
                    session.getCurrentUser()?.let { user ->
                        session.getRealm().runInTransaction { realm ->
                            user.setToken(newToken)
                            realm.insertOrUpdate(user)
                        }
                        // newToken is non-empty here because of the check above.
                        session.setAccessToken(newToken!!)
                    }

                    Logger.info("Refresh token success.")

                }, {
                    Logger.error("Refresh token failed: %s", it?.message)
                }))


        return Result.success()
    }

    override fun onStopped() {
        disposables.dispose()
        super.onStopped()
    }

    companion object {
        /**
         * 间隔的工作。
         */
        fun buildRequest(): PeriodicWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return PeriodicWorkRequest.Builder(TokenRefreshJob::class.java, 24, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag("token_update_job")
                    .build()
        }
    }
}
