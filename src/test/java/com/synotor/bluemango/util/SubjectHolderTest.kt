/*
 * Checks that SubjectHolder's subjects and the streams read from them form one channel. A true
 * pushed on backgroundSubject must be the single value seen through appStateEvents(), and the very
 * Intent pushed on weChatRespSubject must be the only one seen through wechatRespIntents().
 */
package com.synotor.bluemango.util

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubjectHolderTest {
    @Test
    fun valueSentUnderOneNameReachesReadersOfTheOther() {
        val states = SubjectHolder.appStateEvents().test()
        SubjectHolder.backgroundSubject.onNext(true)
        states.assertValue(true)

        // WXEntryActivity posts WeChat responses on weChatRespSubject; WebActivity reads wechatRespIntents()
        val intents = SubjectHolder.wechatRespIntents().test()
        val resp = Intent().putExtra("resp", "x")
        SubjectHolder.weChatRespSubject.onNext(resp)
        assertEquals(resp, intents.values().single())
    }
}
