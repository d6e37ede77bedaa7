/*
 * Shows a lesson's step images from files on the device one step at a time, with previous and next
 * buttons and a banner ad revealed after four seconds. onCreate reads the LessonObj from the
 * intent, wires the buttons and calls updateUI. After every press, updateUI recomputes the step
 * label, both button states and the image from currentStep. Each image file sits under the
 * directory that Utils.getAbsoluteFile returns for the lesson's sub path, and Picasso loads it
 * into the image view. The class also exposes four public static like-listeners that other classes
 * can assign.
 */
package com.ixrelin.guides.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrelin.guides.R;
import com.ixrelin.guides.interfaces.ClickLikeInLessonActivityListener;
import com.ixrelin.guides.interfaces.ClickLikeInLessonListener;
import com.ixrelin.guides.interfaces.ClickLikeInLikedListener;
import com.ixrelin.guides.interfaces.ClickLikeInTopicListener;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class GuideActivity extends AppCompatActivity implements Serializable {

    /**
     * Step index that the button handlers keep in 0..getSteps(); each value maps to a file named
     * step_NN.png, with NN at least two digits.
     */
    private int currentStep = 0;
    private LessonObj currentLessonObj;

    private ImageView imageView;
    private Button previous;
    private Button next;
    private TextView step;

    Drawable disableBack;
    Drawable enableBack;
    Drawable disableNext;
    Drawable enableNext;

    AdView adView;
    /**
     * These listeners are static, so each holds whatever was assigned last, from any screen, until
     * that screen is destroyed. LessonListActivity reassigns clickLikeInLessonActivityListener in
     * its onResume.
     */
    public static ClickLikeInLessonActivityListener clickLikeInLessonActivityListener;
    public static ClickLikeInLikedListener clickLikeInLikedListener;
    public static ClickLikeInLessonListener clickLikeInLessonListener;
    public static ClickLikeInTopicListener clickLikeInTopicListener;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad is requested immediately but hidden. The timer's onFinish shows it after 4000 ms,
        // and its 1000 ms ticks do nothing.
        adView.setVisibility(View.GONE);
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                adView.setVisibility(View.VISIBLE);
            }
        }.start();

        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#4285f4"));

        // Set BackgroundDrawable
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        getSupportActionBar().setCustomView(R.layout.action_bar_guide);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // Display the back button on the AppBar.

        ImageView freebrushGoPaintTools = findViewById(R.id.goPaintTools);

        Intent intent = getIntent();
        // The lesson extra is required: the button handlers and the updateUI call at the end of
        // onCreate call getSteps() on it.
        currentLessonObj = (LessonObj) intent.getSerializableExtra(MainActivity.LESSON_SELECTED);

        // Only the lesson goes into the extras here, with no FROM_ASSETACTIVITY flag, unlike the
        // asset-based guide screen.
        freebrushGoPaintTools.setOnClickListener(v -> {
            Intent paintIntent = new Intent(GuideActivity.this, PaintActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(MainActivity.LESSON_SELECTED, currentLessonObj);
            paintIntent.putExtras(extras);
            startActivity(paintIntent);
        });


        disableBack = getResources().getDrawable(R.drawable.guide_previous_button_disable);
        enableBack = getResources().getDrawable(R.drawable.guide_previous_button);
        disableNext = getResources().getDrawable(R.drawable.guide_next_button_disable);
        enableNext = getResources().getDrawable(R.drawable.guide_next_button);

        imageView = findViewById(R.id.final_image);

        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);

        step = findViewById(R.id.guide_step);

        previous.setOnClickListener(v -> {
            currentStep--;
            // Lower bound: a press at step 0 keeps the index at 0.
            if (currentStep < 0) currentStep = 0;
            updateUI();
        });

        next.setOnClickListener(v -> {
            currentStep++;
            // The upper bound is getSteps() itself, so the last reachable index equals the step
            // count.
            if (currentStep > currentLessonObj.getSteps()) {
                currentStep = currentLessonObj.getSteps();
            }
            updateUI();
        });

        updateUI();
    }

    private void updateUI() {
        step.setText(currentStep + "/" + currentLessonObj.getSteps());

        // With getSteps() == 5, step 0 disables previous, steps 1 to 4 enable both buttons, and
        // step 5 disables next.
        if (currentStep > 0) {
            previous.setEnabled(true);
            previous.setBackground(enableBack);
        } else {
            previous.setEnabled(false);
            previous.setBackground(disableBack);
        }

        if (currentStep < currentLessonObj.getSteps()) {
            next.setEnabled(true);
            next.setBackground(enableNext);
        } else {
            next.setEnabled(false);
            next.setBackground(disableNext);
        }

        // The image path is the lesson's directory plus a zero-padded name: step 3 gives
        // <dir>/step_03.png and step 15 gives <dir>/step_15.png.
        String subPath = Utils.getSubPath(currentLessonObj);
        File f = Utils.getAbsoluteFile(subPath);
        String rootPath = f.getAbsolutePath();
        String currentStepString = String.valueOf(currentStep);
        if (currentStepString.length() == 1) currentStepString = "0" + currentStepString;
        String imageName = "/step_" + currentStepString + ".png";
        String imagePath = rootPath + imageName;
        // Picasso loads the file asynchronously and sets it on the view when it is ready. With
        // noPlaceholder, no placeholder is shown while the file loads, and a failed load is not
        // reported here.
        Picasso.get()
                .load(new File(imagePath))
                .noPlaceholder()
                .into(imageView);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
