/*
 * Wraps a growable list of ints that callers fill with add and empty with clear.
 */
package com.synotor.bluemango.ui.liveroom.business

class IntegerList {
    val items = ArrayList<Int>()

    fun add(i: Int) {
        items.add(i)
    }

    fun clear() {
        items.clear()
    }

    companion object {

    }
}
