/*
 * Provides process-wide RxJava event channels, each a subject created lazily on first access and
 * then kept for the life of the process. Producers call onNext on a subject reached through a
 * getter or an alias, and everyone subscribed to that same instance receives the event. Several
 * aliases return one shared subject, so events emitted through any of them reach subscribers of
 * all of them. Most subjects are PublishSubjects, which deliver only events emitted after a
 * subscription starts; subjectD and subjectQ are BehaviorSubjects that replay their latest value
 * to each new subscriber, and subjectQ starts at false.
 */
package com.synotor.bluemango.util

import android.app.Activity
import android.content.Intent
import com.synotor.bluemango.util.officialAccount.SubscribeResult
import com.synotor.bluemango.util.officialAccount.SubscribeScene
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import wechat.SubscribeRequest
import java.util.Date

object SubjectHolder {
    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first accesses still create a
     * single subject per field.
     */
    private val subjectB: Lazy<PublishSubject<SignOutEvent>> = lazy { PublishSubject.create() }
    private val subjectC: Lazy<PublishSubject<String>> = lazy { PublishSubject.create() }
    /**
     * Created without a default, so a subscriber gets nothing until the first Date arrives and
     * afterwards receives the most recent one on subscribing.
     */
    private val subjectD: Lazy<BehaviorSubject<Date>> = lazy { BehaviorSubject.create() }
    private val subjectE: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectF: Lazy<PublishSubject<String>> = lazy { PublishSubject.create() }
    private val subjectG: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectH: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectI: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectJ: Lazy<PublishSubject<Pair<SubscribeResult, SubscribeScene>>> = lazy { PublishSubject.create() }
    private val subjectK: Lazy<PublishSubject<Boolean>> = lazy { PublishSubject.create() }
    private val subjectL: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectM: Lazy<PublishSubject<String>> = lazy { PublishSubject.create() }
    private val subjectN: Lazy<PublishSubject<JSONObject>> = lazy { PublishSubject.create() }
    private val subjectO: Lazy<PublishSubject<Intent>> = lazy { PublishSubject.create() }
    private val subjectP: Lazy<PublishSubject<String>> = lazy { PublishSubject.create() }
    /**
     * Starting at false means a subscriber receives false immediately, even before anything has
     * been emitted.
     */
    private val subjectQ: Lazy<BehaviorSubject<Boolean>> = lazy { BehaviorSubject.createDefault(false) }
    private val subjectR: Lazy<PublishSubject<Activity>> = lazy { PublishSubject.create() }
    private val subjectS: Lazy<PublishSubject<Intent>> = lazy { PublishSubject.create() }
    private val subjectT: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectU: Lazy<PublishSubject<String>> = lazy { PublishSubject.create() }
    private val subjectV: Lazy<PublishSubject<Activity>> = lazy { PublishSubject.create() }
    private val subjectW: Lazy<PublishSubject<SubscribeRequest>> = lazy { PublishSubject.create() }
    private val subjectX: Lazy<PublishSubject<Pair<String, Boolean>>> = lazy { PublishSubject.create() }

    fun getSubjectK(): PublishSubject<Boolean> {
        return subjectK.value
    }

    /**
     * The return type is Subject rather than BehaviorSubject, so callers see only the plain
     * Subject interface and not the latest-value accessors.
     */
    fun getSubjectQ(): Subject<Boolean> {
        return subjectQ.value
    }

    fun getSubjectN(): PublishSubject<JSONObject> {
        return subjectN.value
    }

    /**
     * Exposed as a BehaviorSubject, so callers can read its latest value directly, which is null
     * until a Date has been emitted.
     */
    fun getSubjectD(): BehaviorSubject<Date> {
        return subjectD.value
    }

    fun getSubjectV(): PublishSubject<Activity> {
        return subjectV.value
    }

    fun getSubjectR(): PublishSubject<Activity> {
        return subjectR.value
    }

    fun getSubjectB(): PublishSubject<SignOutEvent> {
        return subjectB.value
    }

    fun getSubjectW(): PublishSubject<SubscribeRequest> {
        return subjectW.value
    }

    fun getSubjectX(): PublishSubject<Pair<String, Boolean>> {
        return subjectX.value
    }

    fun getSubjectS(): PublishSubject<Intent> {
        return subjectS.value
    }

    fun getSubjectU(): PublishSubject<String> {
        return subjectU.value
    }

    fun getSubjectF(): PublishSubject<String> {
        return subjectF.value
    }

    fun getSubjectC(): PublishSubject<String> {
        return subjectC.value
    }

    fun getSubjectJ(): PublishSubject<Pair<SubscribeResult, SubscribeScene>> {
        return subjectJ.value
    }

    fun getSubjectP(): PublishSubject<String> {
        return subjectP.value
    }

    fun getSubjectO(): PublishSubject<Intent> {
        return subjectO.value
    }

    fun getSubjectH(): PublishSubject<Any> {
        return subjectH.value
    }

    /**
     * Names the callers use for the subjects above; names that share a subject carry the same
     * events.
     */
    val activityResumedSubject: Subject<Activity> get() = subjectR.value
    /**
     * The same subject as activityResumedSubject and getSubjectR; an Activity emitted through any
     * of the three reaches subscribers of all three.
     */
    val resumedTopActivitySubject: Subject<Activity> get() = subjectR.value
    val activityDestroyedSubject: Subject<Activity> get() = subjectV.value
    /**
     * backgroundSubject, appStateSubject, appStateEvents and getSubjectK all return one
     * PublishSubject, so they carry a single stream of Boolean events.
     */
    val backgroundSubject: Subject<Boolean> get() = subjectK.value
    val appStateSubject: Subject<Boolean> get() = subjectK.value
    fun appStateEvents(): Subject<Boolean> = subjectK.value
    val instrumentSubject: Subject<String> get() = subjectU.value
    /**
     * deviceKickedSubject, kickedOutUser and getSubjectH share one subject whose events are typed
     * Any.
     */
    val deviceKickedSubject: Subject<Any> get() = subjectH.value
    fun kickedOutUser(): Subject<Any> = subjectH.value
    val eventSubject: Subject<Pair<String, Boolean>> get() = subjectX.value
    /**
     * Unlike the Boolean stream above, this one replays its latest value, false until something is
     * emitted.
     */
    val netStateSubjectQ: Subject<Boolean> get() = subjectQ.value
    val oaSubscribeEventSubject: Subject<SubscribeRequest> get() = subjectW.value
    val oaSubscribeResultSubject: Subject<Pair<SubscribeResult, SubscribeScene>> get() = subjectJ.value
    /**
     * weChatRespSubject, wechatRespIntents and getSubjectO share one Intent stream.
     */
    val weChatRespSubject: Subject<Intent> get() = subjectO.value
    fun wechatRespIntents(): Subject<Intent> = subjectO.value
    fun closeWebPageEvents(): Subject<JSONObject> = subjectN.value
    fun signOutEvents(): Subject<SignOutEvent> = subjectB.value
    val showTogetherChangedSubject: Subject<String> get() = subjectF.value
    fun showTogetherChanged(): Subject<String> = subjectF.value
    /**
     * networkTypeChanged is the only accessor that reaches subjectM.
     */
    fun networkTypeChanged(): Subject<String> = subjectM.value
    fun timeZoneChanged(): Subject<String> = subjectC.value
    /**
     * subject, logoutMessage and getSubjectP all return the same String stream.
     */
    val subject: Subject<String> get() = subjectP.value
    fun logoutMessage(): Subject<String> = subjectP.value

    /**
     * Carries the user id, access token and base URL together on the sign-out stream; as a data
     * class it compares equal by all three values.
     */
    data class SignOutEvent(val userId: String, val accessToken: String, val baseUrl: String)
}
