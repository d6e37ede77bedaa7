/*
 * Hosts the main screen, with three tabbed pages in a ViewPager2 filled by
 * ViewPagerFragmentAdapter, and a search box placed in a custom action bar. Text typed into the
 * search box goes to filterDataWith on the fragment at the pager's current item. Switching tabs
 * collapses the box and clears the filter of the page that was left. onCreate has to build the
 * adapter before the tab listener or the query callbacks index into its fragments list. The
 * companion object holds intent keys and shared static handles, such as the search view and the
 * loading spinner.
 */
package com.ixrelin.guides.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.viewpager2.widget.ViewPager2
import com.ixrelin.guides.R
import com.ixrelin.guides.adapters.ViewPagerFragmentAdapter
import com.ixrelin.guides.manager.DatabaseHandler
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    companion object {
        const val APP_SELECTED = "APPSELECTED"
        const val LESSON_SELECTED = "LESSONSELECTED"

        /**
         * Reading this, or any other lateinit field here, before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var databaseHandler: DatabaseHandler

        lateinit var spinnerTopicList: ProgressBar
        lateinit var searchView: SearchView

        const val PASSWORD_UNZIP = "y0Uc4nTacC3$\$"
        const val FROM_ASSETACTIVITY = "FROMASSET"
        lateinit var FROM_STRING: String

        const val FROM_LIKE_FRAGMENT = "FROM_LIKE_FRAGMENT"
        const val FROM_TOPIC_FRAGMENT = "FROM_TOPIC_FRAGMENT"
        const val FROM_ALL_FRAGMENT = "FROM_ALL_FRAGMENT"

        lateinit var countDownTimer: CountDownTimer


        const val FROM_LESSON_ACTIVITY = "FROM_LESSON_ACTIVITY"
    }

    private lateinit var tabLayout: TabLayout

    lateinit var viewPager2: ViewPager2
    lateinit var viewPagerFragmentAdapter: ViewPagerFragmentAdapter
//    Analytics
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var backPressToast: Toast
    /**
     * Starting at 0 makes the first back press always land in the toast branch, because the
     * current epoch time is far more than 5000 ms past 0.
     */
    private var lastPress = 0L

//    Banner ad
    lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The Boolean result is ignored. A permission request runs asynchronously, so onCreate
        // carries on whether or not access is granted.
        isStoragePermissionGranted()
//        Admob
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adViewMain)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

//        Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "tr_firebase_item_id")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)

        // These calls throw if the theme gives the activity no action bar.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.action_bar_main)

        spinnerTopicList = findViewById(R.id.loadingspinner)
        spinnerTopicList.visibility = View.GONE

        findViewById<ImageButton>(R.id.web_button_acBar)?.setOnClickListener {
            val websiteUri: Uri = Uri.parse(getString(R.string.website_link))
            val websiteIntent = Intent(Intent.ACTION_VIEW, websiteUri)
            startActivity(websiteIntent)
        }

        tabLayout = findViewById(R.id.tab_layout)

        // view pager
        viewPager2 = findViewById(R.id.viewPager)

        // Initializing objects
        viewPagerFragmentAdapter = ViewPagerFragmentAdapter(this)

        // setting up the adapter

        viewPager2.offscreenPageLimit = 2
        // The off-screen limit of 2 set just before keeps the pages on both sides of the current
        // one alive, so with three pages every fragment stays created.
        viewPager2.adapter = viewPagerFragmentAdapter

        // attaching tablayout with viewpager2
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            when (position) {
                // The labels follow page position, so they must match the adapter's page order. A
                // position above 2 gets no label.
                0 -> {
                    tab.text = "Saved"
                }
                1 -> {
                    tab.text = "Topics"
                }
                2 -> {
                    tab.text = "All"
                }
            }

        }.attach()


        val customView = supportActionBar!!.customView
        // This only works after setCustomView above, since the search view lives inside that
        // custom layout.
        searchView = customView!!.findViewById(R.id.svTablayout)
        searchView.setOnQueryTextListener(this)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Collapse an open search when switching tabs
                if (!searchView.isIconified) {
                    // Setting iconified to true shrinks the box back to its icon, and
                    // onActionViewCollapsed clears the text it held.
                    searchView.isIconified = true
                    searchView.onActionViewCollapsed()
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // An empty filter resets the list of the page left. After a swipe the pager has
                // already moved on, so the tab's position names that page.
                viewPagerFragmentAdapter.fragments[tab!!.position].filterDataWith("")
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * A second press within 5000 ms exits. For example, presses at 10,000 and 12,000 ms differ by
     * 2,000, so the second press exits. A press at 16,000 ms after one at 10,000 differs by 6,000,
     * so it shows the toast again and restarts the window.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()

        val timeDifference = currentTime - lastPress
        if (timeDifference > 5000) {
            backPressToast = Toast.makeText(baseContext, "Press back again to exit", Toast.LENGTH_LONG)
            backPressToast.show()
            lastPress = currentTime

        } else {
            // The toast is always assigned here, because lastPress starting at 0 forces the first
            // branch to run before this one can.
            backPressToast.cancel()
            super.onBackPressed()

        }
    }


    /**
     * A null query becomes an empty filter, which resets the list. Returning false leaves the
     * SearchView's default submit handling in place.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        viewPagerFragmentAdapter.fragments[viewPager2.currentItem].filterDataWith(query ?: "")
        return false
    }

    /**
     * The list is filtered on every keystroke, so clearing the box restores the full list of the
     * current page.
     */
    override fun onQueryTextChange(query: String?): Boolean {

        viewPagerFragmentAdapter.fragments[viewPager2.currentItem].filterDataWith(query ?: "")
        return false
    }

    /**
     * Below API 23 storage access is granted at install, so the method returns true there. From
     * API 23 on, it either confirms the grant or asks for it with request code 1.
     */
    private fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            true
        }
    }
}
