/*
 * Shows a lesson's step images bundled in the app's assets one step at a time, with previous and
 * next buttons and a banner ad. onCreate reads the LessonObj from the launching intent, wires the
 * buttons and calls updateUI. Every button press calls updateUI again, and updateUI turns
 * currentStep into the step label, both button states and the image. The paint button opens
 * PaintActivity with the same lesson and a FROM_ASSETACTIVITY flag set to true. The ad view is
 * paused, resumed and destroyed along with the activity.
 */
package com.ixrelin.guides.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrelin.guides.R;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

public class AssetGuideActivity extends AppCompatActivity implements Serializable {
    private static final String TAG = "AssetGuideActivity";
    /**
     * Step index that the button handlers keep in 0..getSteps() inclusive, so a lesson with 10
     * steps has 11 positions, step 0 through step 10, each with its own image.
     */
    private int currentStep = 0;
    private LessonObj currentLessonObj;

    private ImageView imageView;
    private Button previous;
    private Button next;
    private TextView step;

    /**
     * Button backgrounds fetched once in onCreate; updateUI swaps them as each button is enabled
     * or disabled.
     */
    Drawable disableBack;
    Drawable enableBack;
    Drawable disableNext;
    Drawable enableNext;

    private AssetManager assetManager;

    AdView adView;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_guide_view);

        assetManager = getAssets();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.assetAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad is requested at once but kept hidden; the timer below makes it visible when it
        // finishes after 4000 ms, and its 1000 ms ticks do nothing.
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

        getSupportActionBar().setCustomView(R.layout.asset_action_bar_guide);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // Display the back button on the AppBar.

        ImageView freebrushAssetGoPaintTools = findViewById(R.id.assetGoPaintTools);

        Intent intent = getIntent();
        // The lesson extra is required, because updateUI and the next button call getSteps() on it
        // without a null check.
        currentLessonObj = (LessonObj) intent.getSerializableExtra(MainActivity.LESSON_SELECTED);

        freebrushAssetGoPaintTools.setOnClickListener(v -> {
            Intent paintIntent = new Intent(AssetGuideActivity.this, PaintActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(MainActivity.LESSON_SELECTED, currentLessonObj);
            extras.putSerializable(MainActivity.FROM_ASSETACTIVITY, true);
            paintIntent.putExtras(extras);
            startActivity(paintIntent);
        });


        disableBack = getResources().getDrawable(R.drawable.guide_previous_button_disable);
        enableBack = getResources().getDrawable(R.drawable.guide_previous_button);
        disableNext = getResources().getDrawable(R.drawable.guide_next_button_disable);
        enableNext = getResources().getDrawable(R.drawable.guide_next_button);

        imageView = findViewById(R.id.asset_final_image);

        previous = findViewById(R.id.assetPrevious);
        next = findViewById(R.id.assetNext);

        step = findViewById(R.id.asset_guide_step);

        previous.setOnClickListener(v -> {
            currentStep--;
            // Clamp so the index never drops below step 0.
            if (currentStep < 0) currentStep = 0;
            updateUI();
        });

        next.setOnClickListener(v -> {
            currentStep++;
            // Clamp at the step count: with getSteps() == 10, a press at step 10 leaves
            // currentStep at 10.
            if (currentStep > currentLessonObj.getSteps()) {
                currentStep = currentLessonObj.getSteps();
            }
            updateUI();
        });

        updateUI();
    }

    private void updateUI() {
        step.setText(currentStep + "/" + currentLessonObj.getSteps());

        // Previous works only past step 0 and next only before the last step. At 0/10 only next is
        // enabled, and at 10/10 only previous is.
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

        String currentStepString = String.valueOf(currentStep);
        // Zero-pad single digits to two: step 7 gives "07" and the name "/step_07.png", while step
        // 12 stays "12".
        if (currentStepString.length() == 1) currentStepString = "0" + currentStepString;
        String imageName = "/step_" + currentStepString + ".png";
        String subPath = Utils.getSubPath(currentLessonObj);

        // The asset path is "savedata/" plus the lesson's sub path plus the image name, e.g.
        // "savedata/<subPath>/step_07.png", and try-with-resources closes the stream. When the
        // asset can't be opened, the error is logged and the image view keeps its previous bitmap.
        try (InputStream in = assetManager.open("savedata/" + subPath + imageName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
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
