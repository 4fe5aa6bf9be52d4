/*
 * Holds one process-wide MutableLiveData slot for web pages. getInstance creates the holder lazily
 * with double-checked locking on the class object, and the volatile field makes the new instance
 * visible to other threads.
 */
package com.synotor.bluemango.ui.web

import androidx.lifecycle.MutableLiveData

class WebLiveDataHolder {

    // 全局变量，存放Web页面使用到的LiveData
    var liveData: MutableLiveData<*>? = null

    companion object {
        @Volatile private var instance: WebLiveDataHolder? = null

        fun getInstance(): WebLiveDataHolder {
            if (instance == null) {
                synchronized(WebLiveDataHolder::class.java) {
                    if (instance == null) instance = WebLiveDataHolder()
                }
            }
            return instance!!
        }
    }

}
