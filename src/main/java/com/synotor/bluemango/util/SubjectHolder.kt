package com.synotor.bluemango.util

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject

/**
 * Each subject is built on first access through its getter. Kotlin's lazy is synchronized by
 * default, so concurrent first calls share one instance.
 */
object SubjectHolder {
    private val subjectB: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectC: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    /**
     * Created with no initial value. Late subscribers get the last emitted item only once
     * something has been emitted.
     */
    private val subjectD: Lazy<BehaviorSubject<Any>> = lazy { BehaviorSubject.create() }
    private val subjectE: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectF: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectG: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectH: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectI: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectJ: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectK: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectL: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectM: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectN: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectO: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectP: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    /**
     * Seeded with false, so a subscriber gets false at once before any value is pushed. It also
     * gets the latest value on subscribe.
     */
    private val subjectQ: Lazy<BehaviorSubject<Boolean>> = lazy { BehaviorSubject.createDefault(false) }
    private val subjectR: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectS: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectT: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectU: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectV: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectW: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }
    private val subjectX: Lazy<PublishSubject<Any>> = lazy { PublishSubject.create() }

    fun getSubjectK(): PublishSubject<Any> {
        return subjectK.value
    }

    /**
     * Exposed as Subject<Boolean>, so callers cannot reach the BehaviorSubject-only accessors.
     */
    fun getSubjectQ(): Subject<Boolean> {
        return subjectQ.value
    }

    fun getSubjectN(): PublishSubject<Any> {
        return subjectN.value
    }

    fun getSubjectD(): BehaviorSubject<Any> {
        return subjectD.value
    }

    fun getSubjectV(): PublishSubject<Any> {
        return subjectV.value
    }

    fun getSubjectR(): PublishSubject<Any> {
        return subjectR.value
    }

    fun getSubjectB(): PublishSubject<Any> {
        return subjectB.value
    }

    fun getSubjectW(): PublishSubject<Any> {
        return subjectW.value
    }

    fun getSubjectX(): PublishSubject<Any> {
        return subjectX.value
    }

    fun getSubjectS(): PublishSubject<Any> {
        return subjectS.value
    }

    fun getSubjectU(): PublishSubject<Any> {
        return subjectU.value
    }

    fun getSubjectF(): PublishSubject<Any> {
        return subjectF.value
    }

    fun getSubjectC(): PublishSubject<Any> {
        return subjectC.value
    }

    fun getSubjectJ(): PublishSubject<Any> {
        return subjectJ.value
    }

    fun getSubjectP(): PublishSubject<Any> {
        return subjectP.value
    }

    fun getSubjectO(): PublishSubject<Any> {
        return subjectO.value
    }

    fun getSubjectH(): PublishSubject<Any> {
        return subjectH.value
    }

    data class AccountRoleMismatch(val accountId: String, val token: String, val environment: String)
}
