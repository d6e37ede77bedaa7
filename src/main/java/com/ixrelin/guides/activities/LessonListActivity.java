/*
 * Lists the lessons of one app in a three-column grid that the search box filters, and on a tap
 * either opens the lesson or starts its download. onCreate reads the AppObj from the intent, loads
 * that app's lessons from DatabaseHandler into the adapter, installs the tap listener and then
 * calls registerListenDownload. A tap stores the lesson in lessonObjSelected. If
 * Utils.isDownloaded is true, pushToDetail runs. Otherwise, when the network is available,
 * DownloadZip.downloadLesson starts and its result is kept in downloadID, while a five-second
 * timer shows a spinner and blocks touches. While the screen is resumed, GuideActivity's static
 * lesson-activity listener writes like changes into lessonObjSelected.
 */
package com.ixrelin.guides.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrelin.guides.R;
import com.ixrelin.guides.adapters.LessonListAdapter;
import com.ixrelin.guides.manager.DatabaseHandler;
import com.ixrelin.guides.manager.DownloadZip;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.AppObj;
import com.ixrelin.guides.models.LessonObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LessonListActivity extends RootActivity implements SearchView.OnQueryTextListener {

    ArrayList<LessonObj> listLessonObj;
    LessonListAdapter lessonListAdapter;
    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;
    /**
     * Static fields, like spinnerLessonActivity below, hold the views of whichever instance ran
     * onCreate last.
     */
    public static SearchView searchView;
    AppObj currentAppObj;
    public static ProgressBar spinnerLessonActivity;


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_list);
        spinnerLessonActivity = findViewById(R.id.loadingspinner2);
        // The spinner starts hidden, and only the download timer's ticks show it.
        spinnerLessonActivity.setVisibility(View.GONE);

        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(R.layout.action_bar_lesson);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Display the back button on the AppBar.

        View view = getSupportActionBar().getCustomView();

        TextView textView = view.findViewById(R.id.action_lesList_name);

        searchView = findViewById(R.id.svLesson);
        searchView.setOnQueryTextListener(this);

        Intent intent = getIntent();
        currentAppObj = (AppObj) intent.getSerializableExtra(MainActivity.APP_SELECTED);
        // The app extra is required: its name fills the custom action-bar title and its app id
        // selects the lessons loaded below.
        textView.setText(currentAppObj.getName());

        recyclerView = findViewById(R.id.lesson);
        listLessonObj = new ArrayList<>();

        databaseHandler = new DatabaseHandler(this);
        List<LessonObj> listLessonObjectInDb = databaseHandler.getAllLessonsWithAppId(currentAppObj.getApp_id());


        listLessonObj.addAll(listLessonObjectInDb);

        lessonListAdapter = new LessonListAdapter(listLessonObj);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setAdapter(lessonListAdapter);
        recyclerView.setLayoutManager(layoutManager);

        lessonListAdapter.lessonListAdapterListener = (LessonObj lessonObjSelected) -> {
            // This is set on every tap, before either branch, so it changes even when no download
            // can start.
            MainActivity.FROM_STRING = MainActivity.FROM_LESSON_ACTIVITY;
            this.lessonObjSelected = lessonObjSelected;
            if (Utils.isDownloaded(lessonObjSelected)) {
                // A one-second timer stored in the shared MainActivity.countDownTimer; each tick
                // makes the window ignore touches, and onFinish restores them.
                MainActivity.countDownTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                    @Override
                    public void onFinish() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                };
                pushToDetail();
            } else {
                if (isNetworkAvailable(this)) {
                    Toast.makeText(this, "Note: If lesson don't show after 5s, please check your Internet.", Toast.LENGTH_LONG).show();
                    // CountDownTimer calls onTick right after start and then every 1000 ms, so the
                    // spinner appears and touches are blocked at once. onFinish undoes both after
                    // 5000 ms, whether or not the download has finished.
                    MainActivity.countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long l) {
                            spinnerLessonActivity.setVisibility(View.VISIBLE);
                            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }

                        @Override
                        public void onFinish() {
                            spinnerLessonActivity.setVisibility(View.GONE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    };
                    MainActivity.countDownTimer.start();
                    downloadID = DownloadZip.downloadLesson(this, lessonObjSelected);
                } else {
                    Toast.makeText(this, "Need to connect Internet.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Called once per onCreate, after the adapter and tap listener are in place.
        registerListenDownload();
    }

    /**
     * Both query callbacks run the adapter's filter on the current text; returning false leaves
     * the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        lessonListAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        lessonListAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    protected void onResume() {
        // The lambda reads the field lessonObjSelected each time it is invoked, so it always
        // updates the most recently tapped lesson.
        super.onResume();
        // keep the selected lesson's like state in sync with changes made in GuideActivity
        GuideActivity.clickLikeInLessonActivityListener = isLike -> lessonObjSelected.setIs_like(isLike);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field drops the lambda, which captures this activity, once the
        // screen is destroyed.
        GuideActivity.clickLikeInLessonActivityListener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
