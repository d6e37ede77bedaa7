/*
 * Checks the main screen against the seeded database: three tabs under a shared search box, the
 * saved, topic and all-lesson lists, and the toolbar's website button. Searching runs each
 * adapter's Filter, whose results reach the main thread later, so the type helper waits for the
 * expected count instead of checking at once. One test calls the filter's worker step directly to
 * show that it leaves the shown list alone. Other tests follow the see-more button into
 * LessonListActivity and press back twice to leave.
 */
package com.ixrelin.guides

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ixrelin.guides.activities.LessonListActivity
import com.ixrelin.guides.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = launchMain()
    private val saved: RecyclerView = activity.findViewById(R.id.liked_lessons)
    private val topics: RecyclerView = activity.findViewById(R.id.topicList)
    private val all: RecyclerView = activity.findViewById(R.id.all_lesson)
    /**
     * The search box sits in the action bar's custom view, not in the activity layout.
     */
    private val search: SearchView = activity.supportActionBar!!.customView.findViewById(R.id.svTablayout)

    private fun name(list: RecyclerView, position: Int) =
        list.item(position).findViewById<TextView>(R.id.lesson_name).text.toString()

    /**
     * Waits on the item count because filter results are published asynchronously.
     */
    private fun type(list: RecyclerView, query: String, expected: Int) {
        search.setQuery(query, false)
        settled(list) { list.adapter!!.itemCount == expected }
    }

    @Test
    fun startsWithSearchAndThreeTabs() {
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Saved", "Topics", "All"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(search.isShown)
    }

    @Test
    fun tabsAreFilledFromTheDatabase() {
        // The saved tab lists the three rows with is_like = 1, lessons 1, 2 and 12, in id order.
        assertEquals(listOf("Cute Cat", "Snowy Owl", "Red Rose"), (0..2).map { name(saved, it) })
        assertEquals(3, saved.adapter!!.itemCount)

        assertEquals(2, topics.adapter!!.itemCount)
        val animals = topics.item(0)
        assertEquals("Animals", animals.findViewById<TextView>(R.id.topic_title).text.toString())
        val grid = animals.findViewById<RecyclerView>(R.id.lessoninapp)
        // Animals has 11 lessons; the grid shows the first nine
        assertEquals(9, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // Position 2 of the Animals grid is lesson 3.
        assertEquals("Happy Dog", name(grid, 2))

        // Every one of the 14 lesson rows.
        assertEquals(14, all.adapter!!.itemCount)
    }

    @Test
    fun searchFiltersTheCurrentTab() {
        // "OWL" matching "Snowy Owl" shows that matching ignores case.
        type(saved, "OWL", 1)
        assertEquals("Snowy Owl", name(saved, 0))
        type(saved, "nothing like it", 0)
        // An empty query brings back all three saved lessons.
        type(saved, "", 3)

        type(saved, "rose", 1)
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // switching tabs collapses the search and restores the page left
        settled(saved) { saved.adapter!!.itemCount == 3 }
        assertTrue(search.isIconified)

        type(topics, "flow", 1)
        assertEquals("Flowers", topics.item(0).findViewById<TextView>(R.id.topic_title).text.toString())
        // a swipe moves the pager before the tabs follow; the page left is restored all the same
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        settled(topics) { topics.adapter!!.itemCount == 2 }
    }

    @Test
    fun filterWorkerLeavesTheShownListToTheUiThread() {
        for (list in listOf(saved, topics, all)) {
            val count = list.adapter!!.itemCount
            val filter = (list.adapter as Filterable).filter
            // the worker thread's step alone; only publishResults, on the UI thread, swaps the list
            filter.javaClass.getDeclaredMethod("performFiltering", CharSequence::class.java)
                .apply { isAccessible = true }.invoke(filter, "rose")
            // The count still equals the unfiltered one, so performFiltering alone changed nothing
            // on screen.
            assertEquals(count, list.adapter!!.itemCount)
        }
    }

    @Test
    fun websiteButtonOpensTheWebsite() {
        click(activity.findViewById<ImageButton>(R.id.web_button_acBar))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The expected address is read from the string resource, so the test follows whatever
        // value it holds.
        assertEquals(Uri.parse(activity.getString(R.string.website_link)), intent.data)
    }

    @Test
    fun seeMoreListsAllLessonsOfTheTopic() {
        click(topics.item(0).findViewById<Button>(R.id.seemore))
        val lessons = next(activity, LessonListActivity::class.java)
        assertEquals("Animals", lessons.supportActionBar!!.customView.findViewById<TextView>(R.id.action_lesList_name).text.toString())
        val list = lessons.findViewById<RecyclerView>(R.id.lesson)
        // All 11 Animals lessons, not just the nine shown in the topic grid.
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)

        lessons.findViewById<SearchView>(R.id.svLesson).setQuery("fox", false)
        settled(list) { list.adapter!!.itemCount == 1 }
        assertEquals("Fox", list.item(0).findViewById<TextView>(R.id.lesson_name).text.toString())

        // Up navigation returns true and finishes the list activity.
        assertTrue(lessons.onSupportNavigateUp())
        assertTrue(lessons.isFinishing)
    }

    @Test
    fun backTwiceExits() {
        // The first back only shows a toast; the second finishes the activity.
        activity.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
