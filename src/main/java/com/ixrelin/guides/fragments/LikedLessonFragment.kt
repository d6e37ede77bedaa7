/*
 * Lists the lessons returned by savedLessons in a three-column grid and opens a tapped one in
 * AssetGuideActivity through RootFragment.pushSaveToDetail, with no download or permission step.
 * Like AllLessonFragment, it replaces MainActivity's shared database handler in onCreate and,
 * while resumed, copies like changes from GuideActivity into lessonSelected.
 */
package com.ixrelin.guides.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrelin.guides.R
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.MainActivity
import com.ixrelin.guides.adapters.LikedLessonListAdapter
import com.ixrelin.guides.interfaces.ClickLikeInLikedListener
import com.ixrelin.guides.interfaces.LikedLessonAdapterListener
import com.ixrelin.guides.manager.DatabaseHandler
import com.ixrelin.guides.models.LessonObj

class LikedLessonFragment : RootFragment() {
    private var likedLessonAdapter: LikedLessonListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listLessons: MutableList<LessonObj> = mutableListOf()
        // The handler is shared through MainActivity, so this assignment replaces any handler
        // another fragment has set.
        MainActivity.databaseHandler = DatabaseHandler(context)
        listLessons.addAll(MainActivity.databaseHandler.savedLessons)

        likedLessonAdapter = LikedLessonListAdapter(listLessons)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.liked_fragment, container, false)
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.liked_lessons).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.liked_lessons).adapter = likedLessonAdapter
        // The tap records the origin and the lesson before launching, because pushSaveToDetail
        // reads lessonSelected instead of taking the lesson as an argument.
        likedLessonAdapter?.likedLessonAdapterListener = object : LikedLessonAdapterListener{
            override fun onClickLikedLesson(likedLesson: LessonObj) {
                MainActivity.FROM_STRING = MainActivity.FROM_LIKE_FRAGMENT
                lessonSelected = likedLesson
                pushSaveToDetail()
            }
        }
        return view
    }

    override fun filterDataWith(text: String) {
        likedLessonAdapter?.filter?.filter(text)
    }

    override fun onResume() {
        super.onResume()
        // Uses a separate field from the one AllLessonFragment registers on, so both fragments can
        // listen at the same time.
        GuideActivity.clickLikeInLikedListener = ClickLikeInLikedListener {
            lessonSelected?.is_like = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared in onDestroy, so the listener stays set across pauses.
        GuideActivity.clickLikeInLikedListener = null
    }

}
