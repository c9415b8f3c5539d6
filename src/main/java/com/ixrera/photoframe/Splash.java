package com.ixrera.photoframe;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentInformation;

import util.AdManager;

/**
 * Entry screen: it asks for storage permissions, gathers ad consent, starts ads, then opens
 * MainActivity. Denying the first requested permission finishes this screen.
 */
public class Splash extends Activity{

    long delayMillis = 3000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean pendingProceed = false;
    private boolean paused = false;

    private boolean proceedDone = false;
    Runnable proceedRunnable;
    private Handler delayHandler;
    private Runnable timeoutRunnable;
    private ConsentForm consentForm;


    private ConsentInformation consentInformation;

    /**
     * API 33 and up needs only READ_MEDIA_IMAGES; older versions need both read and write storage.
     * Returns false while a request is pending, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1);
            return false;
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
            return false;
        }
    }

    /**
     * Calls the ad manager, then proceeds to the main screen after a 3-second delay.
     */
    private void showAdThenProceed() {
        loadAppOpenAd();
        proceedRunnable = () -> proceedFromTimer();
        // Worst case: 3 s for the ad timeout plus this 3 s delay gives about 6 s before
        // MainActivity, longer if the activity is paused.
        mainHandler.postDelayed(proceedRunnable, 3000L);
    }

    /**
     * Navigates to the main screen, deferring if the activity is not in the foreground.
     */
    public void proceedWhenVisible() {
        if (paused) {
            pendingProceed = true;
        } else {
            goToMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A navigation that fired while paused runs here instead.
        if (pendingProceed) {
            proceedWhenVisible();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {

        // Both pending callbacks are removed so goToMain cannot run after the activity is
        // destroyed.
        if (proceedRunnable != null) {
            mainHandler.removeCallbacks(proceedRunnable);
        }
        if (delayHandler != null && timeoutRunnable != null) {
            delayHandler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }


    private void initializeAds() {
        try {


            // Safety timeout — if ads don't initialize within 3 seconds, proceed anyway
            timeoutRunnable = () -> onAdsTimeout();
            delayHandler.postDelayed(timeoutRunnable, 3000L);

            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // proceedDone stops both the timeout and the init callback from proceeding.
                    // Whichever runs first wins, and the other does nothing.
                    if (!proceedDone) {
                        if (delayHandler != null && timeoutRunnable != null) {
                            delayHandler.removeCallbacks(timeoutRunnable);
                        }
                        proceedDone = true;
                        showAdThenProceed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadAppOpenAd() {
        AdManager.getInstance().loadAd(this);
    }

    private void proceedFromTimer() {
        // Timer fired — proceed if the activity is visible, otherwise defer
        proceedWhenVisible();
    }

    private void onAdsTimeout() {
        if (!proceedDone) {
            proceedDone = true;
            showAdThenProceed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result, as when the request is interrupted,
        // leaves permissionGranted unchanged.
        if (grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GardenFrameApplication.permissionGranted = true;
            } else {
                GardenFrameApplication.permissionGranted = false;
                finish();
            }
        }
    }

    /**
     * Every consent path ends in initializeAds: success, request error, failed form, or a
     * dismissed form. So the splash never stops at consent.
     */
    private void onConsentReady() {
        // Check if form is available
        if (consentInformation.isConsentFormAvailable()) {
            showConsentForm();
        } else {
            initializeAds();
        }
    }

    private void onConsentError(FormError error) {
        // Consent failed, proceed anyway
        initializeAds();
    }

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> onConsentReady(),
                error -> onConsentError(error)
        );
    }

    /**
     * Loads the consent form and shows it when consent is required.
     * In every other case, and when the form fails, initializes ads directly.
     */
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;

                        // Show the form only when consent is required
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(Splash.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    initializeAds();
                                }
                            });
                        } else {
                            initializeAds();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Form failed, proceed anyway
                        initializeAds();
                    }
                }
        );
    }

    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured.
     * @param savedInstanceState If the activity is being re-initialized after previously being shut
     * down then this Bundle contains the data it most recently supplied in
     * onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // The permission request and the consent request start together; consent does not wait for
        // the permission answer.
        GardenFrameApplication.permissionGranted = checkAndRequestPermissions();

        // This handler must exist before requestConsent, since initializeAds posts its timeout to
        // it.
        delayHandler = new Handler();
        requestConsent();


    }
}
