/*
 * The screen lists saved images in a two-column grid and opens SaveActivity for the one tapped.
 * loadImages runs on create and on every restart, and requires
 * GardenFrameApplication.permissionGranted. On Android 10 and later it queries MediaStore; below
 * that it lists files in a DCIM subfolder. Both paths set a fresh ImageAdapter of Uris and toggle
 * the empty view. They request a banner ad only when at least one image was found. The options
 * menu opens the store page, shares a store link, or closes the screen.
 */
package com.ixrera.photoframe;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import app.frame.BaseActivity;
import app.frame.SpacingDecoration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import helper.AppHelper;

public class GalleryActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * The folder path is built in onCreate and read only on versions below Android 10.
     */
    private File imageDir;

    private TextView emptyView;

    AdView adView;

    /**
     * Set to 1 in the constructor; onRequestPermissionsResult reacts only to this code.
     */
    private final int permissionRequestCode;

    /**
     * Appends the row's _ID to the external images collection URI. For example, id 42 gives that
     * collection URI ending in "/42". The cursor must carry the _ID column.
     */
    private static Uri uriFromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private void loadFromFiles(File folder) {
        // The raw list holds File objects, and a second list gets the Uris. The File list reaches
        // ImageAdapter only when it is empty.
        ArrayList files = new ArrayList();
        File[] listFiles = folder.listFiles();
        // listFiles returns null when the folder is absent or unreadable, which leaves the list
        // empty. Every entry is kept, with no filter on name or type.
        if (listFiles != null && listFiles.length > 0) {
            Collections.addAll(files, listFiles);
        }
        // Newest files first
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second with first sorts by descending time. Files modified at 2000 and
                // 1000 come out as 2000 then 1000.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        // When nothing is found, the empty view is shown over an empty adapter, and no ad
        // request is made.
        if (files.size() <= 0) {
            this.recyclerView.setAdapter(new ImageAdapter(files));
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        ArrayList uris = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            uris.add(Uri.fromFile((File) files.get(i)));
        }
        this.recyclerView.setAdapter(new ImageAdapter(uris));
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    private void loadFromMediaStore() {
        ArrayList uris = new ArrayList();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, "date_added"};
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The LIKE pattern matches any path that contains AppHelper.folderName anywhere. Rows are
        // sorted by date_added ascending, so the oldest come first, which is the reverse of the
        // file path.
        Cursor cursor = getContentResolver().query(uri, projection, "_data like ? ", new String[]{"%" + AppHelper.folderName + "%"}, "date_added ASC");
        if (cursor != null) {
            // If iteration throws, the cursor is closed before the exception is rethrown; on a
            // normal end it is closed below.
            try {
                while (cursor.moveToNext()) {
                    uris.add(uriFromCursor(cursor));
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (uris.size() <= 0) {
            this.recyclerView.setAdapter(new ImageAdapter(uris));
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.recyclerView.setAdapter(new ImageAdapter(uris));
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Without the permission flag, only a toast appears and the grid keeps whatever adapter it
     * had.
     */
    public void loadImages() {
        if (GardenFrameApplication.permissionGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadFromMediaStore();
                return;
            } else {
                loadFromFiles(this.imageDir);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), "Permission Not Granted", Toast.LENGTH_LONG).show();
    }

    public GalleryActivity() {
        permissionRequestCode = 1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gallery);
        // The StrictMode method is called by reflection. Any failure is only printed, and the
        // screen goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]);
                method.invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Fails fast with NullPointerException if getSupportActionBar() returned null, before actionBar is used.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Creation");
        this.adView = findViewById(R.id.adView);
        this.emptyView = findViewById(R.id.empty_view);
        this.recyclerView = findViewById(R.id.collection);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.default_media_view_spacing)));
        // The folder path is DCIM/<AppHelper.folderName> in public external storage.
        this.imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + AppHelper.folderName);
        loadImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sub_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item01:
                // The market: scheme is tried first. If no app handles it, the web store page is
                // opened instead.
                Uri parse = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                try {
                    startActivity(intent);
                    break;
                } catch (ActivityNotFoundException unused) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    break;
                }
            case R.id.menu_item02:
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction("android.intent.action.SEND");
                    shareIntent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.app_name) + ", Please download and review it.==> " + ("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    break;
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                    break;
                }
            case android.R.id.home:
                finish();
                break;
        }
        // Every branch falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked.
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant, this loads directly without reading or setting
            // GardenFrameApplication.permissionGranted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadFromMediaStore();
            } else {
                loadFromFiles(this.imageDir);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloading on each restart rebuilds the adapter, so files added while the screen was
        // stopped appear.
        loadImages();
        super.onRestart();
    }

    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Uri> items;

        private ImageAdapter(ArrayList<Uri> arrayList) {
            this.items = arrayList;
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            private ImageViewHolder(View view) {
                super(view);
                ((ProgressBar) view.findViewById(R.id.loading)).setVisibility(View.GONE);
                this.imageView = view.findViewById(R.id.image);
                this.imageView.setOnClickListener(v -> onImageClick(v));
            }

            private void onImageClick(View view) {
                Intent intent = new Intent(GalleryActivity.this.getApplicationContext(), SaveActivity.class);
                // The tapped Uri goes as the Parcelable extra "filepath123", and the position is
                // read at click time.
                intent.putExtra("filepath123", ImageAdapter.this.items.get(getAdapterPosition()));
                intent.putExtra("isfrom_gallery", "Yes");
                GalleryActivity.this.startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // onCreateViewHolder only ever returns ImageViewHolder, so every holder passes this
            // check.
            if (holder instanceof ImageViewHolder) {
                Glide.with(GalleryActivity.this).load(this.items.get(i)).into(((ImageViewHolder) holder).imageView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false));
        }
    }
}
