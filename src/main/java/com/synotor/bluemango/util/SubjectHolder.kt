package com.synotor.bluemango.util

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import io.reactivex.subjects.b_2

/**
 * Each subject is built on first access through its getter. Kotlin's lazy is synchronized by
 * default, so concurrent first calls share one instance.
 */
object SubjectHolder {
    private val subjectB: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectC: Lazy<b_2<Any>> = lazy { b_2.h() }
    /**
     * Created with no initial value. Late subscribers get the last emitted item only once
     * something has been emitted.
     */
    private val subjectD: Lazy<BehaviorSubject<Any>> = lazy { BehaviorSubject.create() }
    private val subjectE: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectF: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectG: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectH: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectI: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectJ: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectK: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectL: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectM: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectN: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectO: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectP: Lazy<b_2<Any>> = lazy { b_2.h() }
    /**
     * Seeded with false, so a subscriber gets false at once before any value is pushed. It also
     * gets the latest value on subscribe.
     */
    private val subjectQ: Lazy<BehaviorSubject<Boolean>> = lazy { BehaviorSubject.createDefault(false) }
    private val subjectR: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectS: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectT: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectU: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectV: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectW: Lazy<b_2<Any>> = lazy { b_2.h() }
    private val subjectX: Lazy<b_2<Any>> = lazy { b_2.h() }

    fun getSubjectK(): b_2<Any> {
        return subjectK.value
    }

    /**
     * Exposed as Subject<Boolean>, so callers cannot reach the BehaviorSubject-only accessors.
     */
    fun getSubjectQ(): Subject<Boolean> {
        return subjectQ.value
    }

    fun getSubjectN(): b_2<Any> {
        return subjectN.value
    }

    fun getSubjectD(): BehaviorSubject<Any> {
        return subjectD.value
    }

    fun getSubjectV(): b_2<Any> {
        return subjectV.value
    }

    fun getSubjectR(): b_2<Any> {
        return subjectR.value
    }

    fun getSubjectB(): b_2<Any> {
        return subjectB.value
    }

    fun getSubjectW(): b_2<Any> {
        return subjectW.value
    }

    fun getSubjectX(): b_2<Any> {
        return subjectX.value
    }

    fun getSubjectS(): b_2<Any> {
        return subjectS.value
    }

    fun getSubjectU(): b_2<Any> {
        return subjectU.value
    }

    fun getSubjectF(): b_2<Any> {
        return subjectF.value
    }

    fun getSubjectC(): b_2<Any> {
        return subjectC.value
    }

    fun getSubjectJ(): b_2<Any> {
        return subjectJ.value
    }

    fun getSubjectP(): b_2<Any> {
        return subjectP.value
    }

    fun getSubjectO(): b_2<Any> {
        return subjectO.value
    }

    fun getSubjectH(): b_2<Any> {
        return subjectH.value
    }

    data class AccountRoleMismatch(val accountId: String, val token: String, val environment: String)
}
