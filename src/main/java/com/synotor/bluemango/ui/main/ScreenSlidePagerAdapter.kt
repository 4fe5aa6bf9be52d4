/*
 * Holds the fragments in a list of (id, fragment) pairs, where the list index is the pager
 * position and the int id serves as the stable item id.
 */
package com.synotor.bluemango.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.logging.Logger

/**
 * A pager adapter holding fragments keyed by id, in insertion order.
 */
class ScreenSlidePagerAdapter(activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    companion object

    private val fragments = mutableListOf<Pair<Int, Fragment>>()

    fun addFragment(id: Int, fragment: Fragment) {
        // A duplicate id is not added and is only logged, so each id appears at most once.
        if (!containsItem(id.toLong())) {
            fragments.add(id to fragment)
        } else {
            Logger.info("ScreenSlidePagerAdapter already contains fragment = $fragment")
        }
    }

    /**
     * Returns null for any index outside the list instead of throwing.
     */
    fun getFragmentAt(index: Int): Fragment? {
        if (index < fragments.size && index >= 0) {
            return fragments[index].second
        }
        return null
    }

    /**
     * Returns -1 when no fragment has this id.
     */
    fun getPositionById(id: Int): Int {
        return fragments.indexOfFirst { it.first == id }
    }

    /**
     * FragmentStateAdapter uses containsItem and getItemId to match its existing fragments to
     * positions by id.
     */
    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { it.first.toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance, not a new one, so each fragment is created once by the
        // caller.
        return fragments[position].second
    }

    override fun getItemCount(): Int = fragments.size

    override fun getItemId(position: Int): Long {
        return fragments[position].first.toLong()
    }
}
