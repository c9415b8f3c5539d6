/*
 * The home screen wires five image buttons: single frame, dual frame, gallery, rate and more apps.
 * A single or dual tap sets one pending flag, clears the other, and goes through
 * showInterstitialAd. openPendingFrame then reads and clears the flag and opens
 * SelectFrameActivity with category "single" or "dual". When no flag is set it returns without
 * opening anything. Back starts the device home screen.
 */
package com.ixrera.photoframe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;

import app.frame.BaseActivity;

import java.util.Objects;

import util.AdManager;
import helper.AppHelper;

public class MainActivity extends BaseActivity {
    ImageView rateButton;
    ImageView moreAppsButton;
    ImageView galleryButton;

    /**
     * At most one of the two flags is true after a tap, and openPendingFrame resets whichever it
     * uses.
     */
    private boolean singleSelected = false;

    private boolean dualSelected = false;


    ImageView singleFrameButton;
    ImageView dualFrameButton;

    /**
     * Shows a toast when no app can open the store search link.
     */
    private void onMoreAppsClick(View view) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/search?q=pub:Example+Developer&c=apps")));
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void onGalleryClick(View view) {
        openGallery();
    }

    /**
     * Dual is checked first. For example, after onDualClick, dualSelected is true, so the category
     * becomes "dual" and the flag is cleared. A second call then returns early.
     */
    private void openPendingFrame() {
        String category = "single";
        if (dualSelected) {
            dualSelected = false;
            category = "dual";
        } else if (singleSelected) {
            singleSelected = false;
        } else {
            return;
        }
        openFrameSelection(category);
    }

    private void onSingleClick(View view) {
        singleSelected = true;
        dualSelected = false;
        showInterstitialAd();
    }

    private void onDualClick(View view) {
        dualSelected = true;
        singleSelected = false;
        showInterstitialAd();
    }

    /**
     * The market: scheme is tried first, then the web store page if no app handles it.
     */
    private void onRateClick(View view) {
        Uri parse = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }


    public void openFrameSelection(String str) {
        Intent intent = new Intent(this, SelectFrameActivity.class);
        intent.putExtra("category", str);
        startActivity(intent);
    }

    /**
     * With ads on, the frame list opens from onAdClosed, or from onAdFailed when no ad could be
     * had. Dismissal just hides the loading view and leaves the pending flag set until a later
     * close.
     */
    public void showInterstitialAd() {
        // With ads off, the frame list opens at once.
        if (GardenFrameApplication.showAds) {
            AdManager.getInstance().show(this, new AdManager.AdCallback() {
                @Override
                public void onAdStarted() {
                    AppHelper.showAdLoading(MainActivity.this, 3);
                }

                @Override
                public void onAdFailed(AdError adError) {
                    AppHelper.hideAdLoading();
                    openPendingFrame();
                }

                @Override
                public void onAdClosed() {
                    AppHelper.hideAdLoading();
                    // Sets the shared ad flag to true before opening the frame list.
                    GardenFrameApplication.showAds = true;
                    openPendingFrame();
                }

                @Override
                public void onAdDismissed() {
                    AppHelper.hideAdLoading();
                }
            }, true, true);
        } else {
            openPendingFrame();
        }
    }

    public void openGallery() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a HOME intent in a new task brings up the launcher.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(" Garden Dual Photo Frame");
        // The view IDs do not follow the field names; these lookups are what tie each control to
        // its handler.
        dualFrameButton = findViewById(R.id.button1);
        singleFrameButton = findViewById(R.id.imageView3);
        galleryButton = findViewById(R.id.imageView4);
        rateButton = findViewById(R.id.imageView6);
        moreAppsButton = findViewById(R.id.imageView2);
        singleFrameButton.setOnClickListener(this::onSingleClick);
        dualFrameButton.setOnClickListener(this::onDualClick);
        rateButton.setOnClickListener(this::onRateClick);
        moreAppsButton.setOnClickListener(this::onMoreAppsClick);
        galleryButton.setOnClickListener(this::onGalleryClick);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }
}
