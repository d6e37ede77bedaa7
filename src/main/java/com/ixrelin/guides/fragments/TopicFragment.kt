/*
 * Lists every app stored in the local database as a single-column list and reacts to taps on it.
 * Tapping "see more" opens LessonListActivity with the app passed as a serializable extra, while
 * tapping a lesson records it in lessonSelected and either opens it through pushToDetail when
 * Utils reports it downloaded, or, when online, starts a DownloadZip download whose id goes into
 * downloadID. Both lesson paths block touches on the host window with a timer kept in
 * MainActivity.countDownTimer. While the fragment is resumed, GuideActivity's like callback writes
 * back onto lessonSelected, and onDestroy removes that hook.
 */
package com.ixrelin.guides.fragments

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrelin.guides.R
import com.ixrelin.guides.activities.GuideActivity
import com.ixrelin.guides.activities.LessonListActivity
import com.ixrelin.guides.activities.MainActivity
import com.ixrelin.guides.activities.RootActivity
import com.ixrelin.guides.adapters.AppListAdapter
import com.ixrelin.guides.interfaces.AppListAdapterListener
import com.ixrelin.guides.interfaces.ClickLikeInTopicListener
import com.ixrelin.guides.manager.DatabaseHandler
import com.ixrelin.guides.manager.DownloadZip
import com.ixrelin.guides.manager.Utils
import com.ixrelin.guides.models.AppObj
import com.ixrelin.guides.models.LessonObj

class TopicFragment : RootFragment() {

    /**
     * Built once in onCreate and reattached in every onCreateView, so the same adapter and its
     * list outlive view recreation.
     */
    private var appAdapter: AppListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arrApp = ArrayList<AppObj>()
        // Replaces the shared static handler with one bound to this fragment's context before
        // reading; the apps are added into a new ArrayList, so the adapter's list is separate from
        // the one the handler returned.
        MainActivity.databaseHandler = DatabaseHandler(context)
        val arrAppFromApp = MainActivity.databaseHandler.getAllApps()
        arrApp.addAll(arrAppFromApp)
        appAdapter = AppListAdapter(arrApp, context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.topic_fragment, container, false)
        // A grid with one vertical span lays the apps out as a plain list.
        val manager = GridLayoutManager(context, 1)
        manager.orientation = GridLayoutManager.VERTICAL
        view.findViewById<RecyclerView>(R.id.topicList).layoutManager = manager
        view.findViewById<RecyclerView>(R.id.topicList).adapter = appAdapter
        appAdapter?.appListAdapterListener = object : AppListAdapterListener {
            override fun clickedSeeMore(appObj: AppObj) {
                val intent = Intent(context, LessonListActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable(MainActivity.APP_SELECTED, appObj)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            override fun clickOnLessonInApp(lessonObj: LessonObj) {
                // Marks this fragment as the origin before any branch, so it is set even when the
                // lesson ends up not opening because there is no connection.
                MainActivity.FROM_STRING = MainActivity.FROM_TOPIC_FRAGMENT
                // Both branches below run the same steps, so the permission result does not change
                // the outcome; a change made in one branch has to be repeated in the other.
                if (isStoragePermissionGranted()) {
                    lessonSelected = lessonObj

                    if (Utils.isDownloaded(lessonSelected)) {
                        // The timer is held in a shared static, so a second tap replaces the
                        // reference while the earlier timer keeps running until it finishes; the
                        // flag set in onTick is cleared in onFinish, about one second after start.
                        MainActivity.countDownTimer = object : CountDownTimer(1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }

                            override fun onFinish() {
                                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }
                        }.start()
                        pushToDetail()
                    } else {
                        // The five-second timer is fixed and does not follow the download, so the
                        // spinner and touch blocking end after five seconds whether or not the
                        // lesson has arrived, which is why the toast asks the user to check the
                        // connection.
                        if (RootActivity.isNetworkAvailable(context)) {
                            Toast.makeText(context, "Note: If lesson don't show after 5s, please check your Internet.", Toast.LENGTH_LONG).show()
                            MainActivity.countDownTimer = object : CountDownTimer(5000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                    MainActivity.spinnerTopicList.visibility = View.VISIBLE
                                }

                                override fun onFinish() {
                                    MainActivity.spinnerTopicList.visibility = View.GONE
                                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                }
                            }.start()
                            // The id returned for this download is kept in downloadID.
                            downloadID = DownloadZip.downloadLesson(this@TopicFragment.context, lessonObj)
                        } else {
                            // Offline with no local copy, only a toast is shown, but
                            // lessonSelected has already been replaced by this lesson.
                            Toast.makeText(context, "Need to connect Internet.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Same sequence as the branch above.
                    lessonSelected = lessonObj

                    if (Utils.isDownloaded(lessonSelected)) {
                        MainActivity.countDownTimer = object : CountDownTimer(1000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }

                            override fun onFinish() {
                                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                            }
                        }.start()
                        pushToDetail()
                    } else {
                        if (RootActivity.isNetworkAvailable(context)) {
                            Toast.makeText(context, "Note: If lesson don't show after 5s, please check your Internet.", Toast.LENGTH_LONG).show()
                            MainActivity.countDownTimer = object : CountDownTimer(5000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                    MainActivity.spinnerTopicList.visibility = View.VISIBLE
                                }

                                override fun onFinish() {
                                    MainActivity.spinnerTopicList.visibility = View.GONE
                                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                }
                            }.start()
                            downloadID = DownloadZip.downloadLesson(this@TopicFragment.context, lessonObj)
                        } else {
                            Toast.makeText(context, "Need to connect Internet.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        // Called on each view creation, after the click listener is attached.
        registerListenDownload()

        return view
    }

    /**
     * Forwards the text to the adapter's Filter; if the adapter is null, nothing happens.
     */
    override fun filterDataWith(text: String) {
        appAdapter?.filter?.filter(text)
    }

    override fun onResume() {
        super.onResume()
        // Reinstalled on every resume; the boolean from GuideActivity is copied onto whichever
        // lesson was last tapped, and nothing is written when no lesson has been selected yet.
        GuideActivity.clickLikeInTopicListener = ClickLikeInTopicListener {
            lessonSelected?.is_like = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when the fragment is destroyed, so the static hook keeps no reference to a
        // dead fragment, though it stays active while the fragment is paused.
        GuideActivity.clickLikeInTopicListener = null
    }


}
