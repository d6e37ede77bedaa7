/*
 * Runs a step-by-step drawing lesson. A PaintView canvas sits under a semi-transparent reference
 * image of the current lesson step, and the user moves between steps with previous/next. The
 * lesson arrives as a serialized LessonObj in the launching intent, and each step image comes
 * either from bundled assets or from the lesson's folder on disk. Stroke colour and width live in
 * static fields, set through dialogs here and reset to black and 7 on every exit path. An
 * interstitial ad is loaded only on some launches and shown on exit if it finished loading.
 */
package com.ixrelin.guides.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrelin.guides.R;
import com.ixrelin.guides.manager.Utils;
import com.ixrelin.guides.models.LessonObj;
import com.ixrelin.guides.paints.PaintView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PaintActivity extends AppCompatActivity implements Serializable {
    private PaintView paintView;
    /**
     * Static, so the value outlives this activity instance; both exit paths put it back to black
     * so the next lesson starts fresh.
     */
    public static int currentStrokeColorPaint = Color.BLACK;
    /**
     * Static like the colour. The stroke dialog reads and writes it, and it is reset to 7 when the
     * activity exits.
     */
    public static int currentStrokeWidthPaint = 7;
    SeekBar seekBar;
    ImageView changeColor,changeStroke;
    private ImageView previous,next;
    private ImageView final_image;
    /**
     * Static flag read by both exit paths to decide whether to ask for confirmation; this class
     * only ever clears it.
     */
    public static boolean sketched;
    /**
     * Index of the reference image shown, kept within 0..getSteps() inclusive by the navigation
     * handlers.
     */
    private int currentStep = 0;
    private LessonObj currentLessonObj;
    Drawable disableBack,disableNext;
    Drawable enableBack,enableNext;
    private InterstitialAd interstitialAd;
    private AssetManager assetManager;
    /**
     * Chooses where updateUI reads step images: true reads the app's assets, false reads the
     * lesson folder resolved by Utils.
     */
    Boolean fromAsset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paint_view);

        assetManager = getAssets();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Load an interstitial ad only some of the time
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so an ad is requested on roughly one launch in five;
        // otherwise interstitialAd stays null and showInterstitial does nothing.
        if (random.nextInt(5) == 1) {
            loadAd();
        }


        getSupportActionBar().hide();
        seekBar =  findViewById(R.id.seekBarPaint);
        // Range 0..10 with progress 5 gives opacity 5/10 = 0.5, matching the initial alpha set on
        // final_image below.
        seekBar.setMax(10);
        seekBar.setProgress(5);
        paintView = findViewById(R.id.paintViewPaint);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The canvas is sized from the display metrics, so this must run after the view is found
        // and before any drawing.
        paintView.init(metrics);

        changeColor = findViewById(R.id.colorPaint);
        changeColor.setOnClickListener(v -> openColorPickerDialog());
        changeStroke = findViewById(R.id.strokeWidthPaint);
        changeStroke.setOnClickListener(v -> {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(PaintActivity.this);
            builderSingle.setIcon(R.drawable.ic_baseline_weight_line_24);
            View mView = getLayoutInflater().inflate(R.layout.stroke_width_seekbar, null);
            builderSingle.setView(mView);
            builderSingle.setCancelable(true);

            SeekBar changeStrokeSeekBar= mView.findViewById(R.id.changeStrokeSeekBar);

            // Opening at the stored width means that reopening the dialog shows the last chosen
            // weight, e.g. 7 on a fresh start.
            changeStrokeSeekBar.setProgress(currentStrokeWidthPaint);

            TextView strokeText = mView.findViewById(R.id.strokeText);
            strokeText.setText("Line Weight: "+currentStrokeWidthPaint);

            AlertDialog alertDialog = builderSingle.create();
            alertDialog.show();


            changeStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Writes the shared static width directly, so the change applies without any
                    // confirm button; dismissing the dialog keeps the last value.
                    currentStrokeWidthPaint = progress;
                    changeStrokeSeekBar.setProgress(currentStrokeWidthPaint);
                    strokeText.setText("Line Weight: "+currentStrokeWidthPaint);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        });
        ImageView undo = findViewById(R.id.undoPaint);
        undo.setOnClickListener(v -> paintView.undo());
        ImageView eraser = findViewById(R.id.eraserPaint);
        ImageView pencil = findViewById(R.id.pencilPaint);
        pencil.setOnClickListener(v -> paintView.drawingPen());

        eraser.setOnClickListener(v -> paintView.erase());

        Intent intent = getIntent();
        // The launching intent must carry a LessonObj under this key, because updateUI and the
        // next handler call getSteps() on it.
        currentLessonObj = (LessonObj) intent.getSerializableExtra(MainActivity.LESSON_SELECTED);
        fromAsset = intent.getBooleanExtra(MainActivity.FROM_ASSETACTIVITY, false);
        disableBack = getResources().getDrawable(R.drawable.paint_previous_button_disable);
        enableBack  = getResources().getDrawable(R.drawable.paint_previous_button_white);
        disableNext = getResources().getDrawable(R.drawable.paint_next_button_disable);
        enableNext  = getResources().getDrawable(R.drawable.paint_next_button_white);
        final_image = findViewById(R.id.final_image_Paint);
        final_image.setAlpha(0.5f);

        previous = findViewById(R.id.previousPaint);
        next = findViewById(R.id.nextPaint);
        ImageView quit = findViewById(R.id.quitPaint);

        previous.setOnClickListener(view -> {
            currentStep--;
            // Clamps at the first step, so repeated taps on previous at step 0 keep it at 0.
            if (currentStep < 0) currentStep = 0;
            updateUI();
        });
        next.setOnClickListener(view -> {
            currentStep++;
            // The upper bound is getSteps() itself, not getSteps() - 1. A lesson with getSteps() =
            // 5 therefore has six images, step_00 to step_05.
            if (currentStep > currentLessonObj.getSteps()) currentStep = currentLessonObj.getSteps();
            updateUI();
        });


        quit.setOnClickListener(v -> {
            // Only a sketched canvas needs confirmation; "No" just dismisses the dialog and leaves
            // the drawing intact.
            if (sketched) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            sketched = false;
                            currentStrokeColorPaint = Color.BLACK;
                            currentStrokeWidthPaint = 7;
                            // The ad is shown before finish() so that it appears over whatever
                            // screen comes next; if no ad has loaded, this only finishes.
                            showInterstitial();
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PaintActivity.this);
                builder.setMessage("Do you want to exit?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
            } else {
                currentStrokeColorPaint = Color.BLACK;
                currentStrokeWidthPaint = 7;
                showInterstitial();
                finish();
            }
        });


        updateUI();
    }

    /**
     * Loading is asynchronous. interstitialAd is set only in onAdLoaded, and an exit before that
     * simply shows no ad.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.interstitial_ads_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the reference after dismissal or after a show failure means an
                        // ad object is shown at most once.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Refreshes the navigation buttons and the reference image for currentStep. Both navigation
     * handlers call it after clamping, and onCreate calls it once at the end.
     */
    private void updateUI(){
        // previous is enabled only above step 0, and next only below getSteps(). Disabled buttons
        // also get the greyed drawables, so the bounds are visible to the user.
        if (currentStep > 0){
            previous.setEnabled(true);
            previous.setBackground(enableBack);
        } else {
            previous.setEnabled(false);
            previous.setBackground(disableBack);
        }

        if (currentStep < currentLessonObj.getSteps()){
            next.setEnabled(true);
            next.setBackground(enableNext);
        } else {
            next.setEnabled(false);
            next.setBackground(disableNext);
        }

        String step;
        String subPath = Utils.getSubPath(currentLessonObj);
        // Pads single-digit steps to two characters: step 7 becomes "07" and gives "/step_07.png",
        // while step 12 stays "12".
        if (String.valueOf(currentStep).length() == 1) {
            step = "0" + currentStep;
        } else {
            step = String.valueOf(currentStep);
        }

        String stepPath = "/step_" + step + ".png";

        if (fromAsset) {
            // Try-with-resources closes the asset stream even if decoding fails. On an IOException
            // only a log entry is written and the previous image stays on screen.
            try (InputStream in = assetManager.open("savedata/" + subPath + stepPath)) {
                Bitmap asset_bitmap = BitmapFactory.decodeStream(in);
                final_image.setImageBitmap(asset_bitmap);
            } catch (IOException e) {
                Log.e("PaintActivity", e.getMessage());
            }
        } else {
            final String path = Utils.getAbsoluteFile(subPath).getAbsolutePath() + stepPath;

            // Picasso loads the file off the main thread. noPlaceholder keeps the old step visible
            // until the new one arrives.
            Picasso.get().load(new File(path)).noPlaceholder().into(final_image);
        }


        // A new listener replaces the previous one on every call, so only one is ever active.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps slider progress to opacity: progress 3 with max 10 gives alpha 0.3, and
                // progress 0 hides the reference image entirely.
                float alpha = (float)progress/seekBar.getMax();
                final_image.setAlpha(alpha);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

    }

    private void openColorPickerDialog() {

        // The picker opens on the current stroke colour. Only onOk changes the static field, so
        // cancelling keeps the old colour.
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, currentStrokeColorPaint, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                currentStrokeColorPaint = color;

            }
        });

        ambilWarnaDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the quit button: it confirms when something has been sketched, and both accepted
        // paths reset the static stroke settings, show any loaded ad and finish.
        if (sketched) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        sketched = false;
                        currentStrokeColorPaint = Color.BLACK;
                        currentStrokeWidthPaint = 7;
                        showInterstitial();
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(PaintActivity.this);
            builder.setMessage("Do you want to exit?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
        } else {
            currentStrokeColorPaint = Color.BLACK;
            currentStrokeWidthPaint = 7;
            showInterstitial();
            finish();
        }
    }
}
