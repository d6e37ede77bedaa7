/*
 * Supplies a ViewPager2 with three fixed pages, liked lessons, topics and all lessons, in that
 * order; createFragment hands back the instance built with the adapter, so position 0 is always
 * the liked page.
 */
package com.ixrelin.guides.adapters

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ixrelin.guides.fragments.AllLessonFragment
import com.ixrelin.guides.fragments.LikedLessonFragment
import com.ixrelin.guides.fragments.RootFragment
import com.ixrelin.guides.fragments.TopicFragment

class ViewPagerFragmentAdapter(activity: FragmentActivity): FragmentStateAdapter(activity) {
    val fragments: Array<RootFragment> = arrayOf(LikedLessonFragment(), TopicFragment(), AllLessonFragment())
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): RootFragment {
       return fragments[position]
    }
}
