/*
 * Shows every lesson from the local database in a three-column grid and, when one is tapped,
 * either opens it or starts downloading it. The tapped lesson is stored in lessonSelected. If it
 * is already on disk, the detail screen opens at once. Otherwise DownloadZip returns a download
 * id, and the receiver registered through RootFragment later matches that id and calls
 * pushToDetail. While a lesson opens or downloads, CountDownTimers block touches on the window,
 * and the five-second download timer also shows MainActivity's spinner. While resumed, the
 * fragment copies like changes made in GuideActivity into the selected lesson.
 */
package com.ixrelin.guides.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrelin.guides.R
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.MainActivity
import com.ixrelin.guides.activities.RootActivity
import com.ixrelin.guides.adapters.LessonListAdapter
import com.ixrelin.guides.interfaces.ClickLikeInLessonListener
import com.ixrelin.guides.interfaces.LessonListAdapterListener
import com.ixrelin.guides.manager.DatabaseHandler
import com.ixrelin.guides.manager.DownloadZip
import com.ixrelin.guides.manager.Utils
import com.ixrelin.guides.models.LessonObj

class AllLessonFragment : RootFragment() {
    private var lessonAdapter: LessonListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listLessons: MutableList<LessonObj> = mutableListOf()
        // Replaces the shared handler held by MainActivity, so every fragment that runs onCreate
        // swaps in its own instance before reading from it.
        MainActivity.databaseHandler = DatabaseHandler(context)
        listLessons.addAll(MainActivity.databaseHandler.allLessons)

        // The adapter gets the new list filled here; it is built once per fragment instance and
        // reused by every view created later in onCreateView.
        lessonAdapter = LessonListAdapter(listLessons)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.lesson_fragment, container, false)
        // Three columns scrolling vertically; for example, seven lessons fill rows of 3, 3 and 1.
        val layoutManager = GridLayoutManager(context, 3)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.all_lesson).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.all_lesson).adapter = lessonAdapter
        // The listener is set after the adapter is attached, each time a view is created; it
        // receives the tapped lesson as it.
        lessonAdapter?.lessonListAdapterListener = LessonListAdapterListener {
            // Records on MainActivity that the detail flow started from this fragment.
            MainActivity.FROM_STRING = MainActivity.FROM_ALL_FRAGMENT
            // isStoragePermissionGranted also asks the user for the permission when it is missing,
            // so this check has a side effect on the first tap.
            if (isStoragePermissionGranted()) {
                lessonSelected = it
                // Lessons already on disk skip the network entirely; the check reads
                // lessonSelected, so it must be set on the line above.
                if (Utils.isDownloaded(lessonSelected)) {
                    // push to detail
                    MainActivity.countDownTimer = object : CountDownTimer(1000, 1000){
                        // Keeps the window untouchable for about one second, so further taps are
                        // ignored while the detail screen launches; onFinish removes the flag.
                        override fun onTick(millisUntilFinished: Long) {
                            activity?.window?.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                        }

                        override fun onFinish() {
                            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        }

                    }.start()
                    pushToDetail()
                } else if(RootActivity.isNetworkAvailable(context)) {
                    // Reached only when the lesson is not yet on disk and a network is available.
                    Toast.makeText(context, "Note: If lesson don't show after 5s, please check your Internet.", Toast.LENGTH_LONG).show()
                    // Five seconds with one-second ticks: onTick runs about five times, each time
                    // reapplying the untouchable flag and showing the shared spinner, and onFinish
                    // hides the spinner and restores touch; the timer does not wait for the
                    // download itself.
                    MainActivity.countDownTimer = object : CountDownTimer(5000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            activity?.window?.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                            MainActivity.spinnerTopicList.visibility = View.VISIBLE
                        }

                        override fun onFinish() {
                            MainActivity.spinnerTopicList.visibility = View.GONE
                            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        }

                    }.start()
                    // Stores the id from DownloadManager so RootFragment's receiver can match the
                    // completion broadcast and open this lesson; a newer tap overwrites it, so
                    // only the latest download is matched.
                    downloadID = DownloadZip.downloadLesson(context, it)
                } else {
                    // With no download and no network, nothing opens and lessonSelected still
                    // holds the tapped lesson.
                    Toast.makeText(context, "Need to connect Internet.", Toast.LENGTH_SHORT).show()
                }
            } else {
                    // Runs the same steps as the granted branch; by this point the permission has
                    // already been requested.
                    lessonSelected = it
                    if (Utils.isDownloaded(lessonSelected)) {
                        // push to detail
                        MainActivity.countDownTimer = object : CountDownTimer(1000, 1000){
                            override fun onTick(millisUntilFinished: Long) {
                                activity?.window?.setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                )
                            }

                            override fun onFinish() {
                                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }

                        }.start()
                        pushToDetail()
                    } else if(RootActivity.isNetworkAvailable(context)) {
                        Toast.makeText(context, "Note: If lesson don't show after 5s, please check your Internet.", Toast.LENGTH_LONG).show()
                        // Same five-second touch block and spinner as in the branch above.
                        MainActivity.countDownTimer = object : CountDownTimer(5000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                activity?.window?.setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                )
                                MainActivity.spinnerTopicList.visibility = View.VISIBLE
                            }

                            override fun onFinish() {
                                MainActivity.spinnerTopicList.visibility = View.GONE
                                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }

                        }.start()
                        downloadID = DownloadZip.downloadLesson(context, it)
                    } else {
                        Toast.makeText(context, "Need to connect Internet.", Toast.LENGTH_SHORT).show()
                    }
            }
        }
        // Registered on every onCreateView and unregistered in RootFragment.onDestroyView, which
        // keeps one registration per view.
        registerListenDownload()
        return view
    }

    /**
     * Hands the text to the adapter's Filter, which filters asynchronously and then refreshes the
     * grid.
     */
    override fun filterDataWith(text: String) {
        lessonAdapter?.filter?.filter(text)
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so that a like toggled in GuideActivity is written back into
        // lessonSelected; it replaces whatever listener was registered before.
        GuideActivity.clickLikeInLessonListener = ClickLikeInLessonListener {
            lessonSelected?.is_like = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy, not on pause, so it stays set while GuideActivity is in front.
        GuideActivity.clickLikeInLessonListener = null
    }
}
