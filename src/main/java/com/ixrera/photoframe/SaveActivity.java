/*
 * Previews the image at a URI passed in the launching intent and lets the user share or delete it.
 * onCreate reads the "filepath123" and "isfrom_gallery" extras, loads the preview with Glide and
 * registers this activity as the click listener of four share buttons. onClick stores a target
 * label in targetApp, and shareToApp turns that label into a SEND intent. The delete menu item
 * opens a confirm dialog whose Yes path deletes through the content resolver and then goes back or
 * restarts the main screen, depending on the gallery flag. closeOnly decides whether finishing
 * also opens the main screen.
 */
package com.ixrera.photoframe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;
import app.frame.BaseActivity;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.util.Objects;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    ImageView facebookButton;
    ImageView instagramButton;
    ImageView previewImage;
    AlertDialog deleteDialog;
    private Uri fileUri;
    private String fromGallery;
    ImageView shareButton;
    /**
     * Written by onClick and read by shareToApp. A click whose id matches no case keeps the
     * previous label, so the last target is shared again.
     */
    private String targetApp = "";
    ImageView whatsappButton;
    /**
     * Only the close menu item sets this to false. finishSave then also starts MainActivity; the
     * home item sets it back to true.
     */
    private boolean closeOnly = true;

    /**
     * Positive button of the delete dialog; its arguments are ignored.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteImage();
    }

    private void onDeleteCancelled(DialogInterface dialog, int which) {
        deleteDialog.dismiss();
    }

    /**
     * With closeOnly false, as set by the close menu item, the screen finishes and then opens
     * MainActivity. With true, it only finishes.
     */
    private void finishSave() {
        boolean close = closeOnly;
        finish();
        if(!close){
            startActivity(new Intent(SaveActivity.this, MainActivity.class));
        }
    }

    private void shareToApp(Uri uri) {
        // The null check guards the switch, because switching on a null String throws
        // NullPointerException. Labels that match no case send nothing.
        if (targetApp != null) {
            switch (targetApp) {
                case "Facebook" :
                    // Each app-specific case pins the intent to one package, so only that app can
                    // receive it. If that app is not installed, startActivity throws, and the
                    // catch shows a toast instead. The read-grant flag lets the receiving app open
                    // a content URI.
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/png");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.setPackage("com.facebook.katana");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Goes through the system chooser instead of a fixed package. It adds a subject
                // and a store listing link built from this app's package name.
                case "share" : {
                    Intent intent;
                    intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/gif");
                    intent.putExtra("android.intent.extra.SUBJECT", "GIF");
                    intent.putExtra("android.intent.extra.STREAM",
                            uri);
                    intent.putExtra("android.intent.extra.TEXT",
                            "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(intent, "Email:"));

                }
                break;
                case "WhatsApp" :

                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/png");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "instagram" :
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("image/png");

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            intent.setPackage("com.instagram.android");

                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    }

    /**
     * ContentResolver.delete returns the number of rows removed, and only exactly 1 counts as
     * success. A result of 0 leaves the screen open with no message. Coming from the gallery
     * ("Yes") just goes back. Any other flag opens MainActivity with NEW_TASK and CLEAR_TASK,
     * which drops the existing back stack. Any exception from the delete shows a toast.
     */
    public void deleteImage() {
        try {
            if (getApplicationContext().getContentResolver().delete(this.fileUri, null, null) == 1) {
                // onCreate has already required this flag to be non-null.
                if (this.fromGallery.equals("Yes")) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Image Not Deleted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Also reached from deleteImage and the home menu item, so both of those paths end this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        // Every case only sets a label. shareToApp runs after the switch for every click, whatever
        // the id.
        switch (view.getId()) {
            case 2131296585 :
                targetApp = "instagram";
                break;
            case 2131296592 :
                targetApp = "share";
                break;
            case 2131296598 :
                targetApp = "WhatsApp";
                break;
            case 2131296611 :
                targetApp = "Facebook";
                break;

        }
        shareToApp(fileUri);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_save);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Share Photo");
        previewImage = findViewById(R.id.vi);
        whatsappButton = findViewById(R.id.whatsappButton);
        shareButton = findViewById(R.id.shareButton);
        instagramButton = findViewById(R.id.instagramButton);
        facebookButton = findViewById(R.id.facebookButton);

        // All four buttons share one listener, and onClick tells them apart by view id.
        shareButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);


        // The activity must be started with extras that include "isfrom_gallery", or
        // requireNonNull throws during creation. "No" shows a toast here. Only "Yes" changes
        // deleteImage's branch.
        Bundle extras = getIntent().getExtras();
        Objects.requireNonNull(extras);
        fileUri = extras.getParcelable("filepath123");
        fromGallery = extras.getString("isfrom_gallery");
        if (Objects.requireNonNull(fromGallery).equals("No")) {
            Toast.makeText(getApplicationContext(), "Save Image", Toast.LENGTH_LONG).show();
        }
        // Success returns false so Glide puts the drawable into previewImage. Failure shows a
        // toast and also returns false, leaving failure handling to the target.
        Glide.with(this).load(fileUri).listener(new RequestListener() {
            public boolean onImageShown(Drawable drawable, Object model, Target target, DataSource source, boolean isFirst) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirst) {
                Toast.makeText(SaveActivity.this.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirst) {
                return onImageShown((Drawable) resource, model, target, source, isFirst);
            }
        }).into(previewImage);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_normal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not listed here. The close case is last, so
        // its missing break falls through to nothing.
        switch (item.getItemId()) {
            case android.R.id.home :
                closeOnly = true;
                onBackPressed();
                break;

            case R.id.action_delete :
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure, You wanted to Delete this Image?");
                builder.setPositiveButton("Yes", (dialog, which) -> onDeleteConfirmed(dialog, which));
                builder.setNegativeButton("No", (dialog, which) -> onDeleteCancelled(dialog, which));
                // Kept in a field so onDeleteCancelled can dismiss it. Each tap on delete replaces
                // it with a new dialog.
                deleteDialog = builder.create();
                deleteDialog.show();
                break;
            case R.id.btnClose:
                closeOnly = false;
                finishSave();

        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
