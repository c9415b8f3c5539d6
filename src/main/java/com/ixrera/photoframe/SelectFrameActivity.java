/*
 * Lists frame thumbnails from a Firebase Realtime Database node in a two-column grid and routes a
 * tap to the next screen. onCreate picks the node from the "category" extra, but when the device
 * is offline it only shows the empty view. Tapping a frame in the "dual" category opens
 * DualFrameActivity with the frame's url and dir. Any other category starts a photo pick and
 * records the frame url in selectedFrameUrl. onActivityResult forwards that url and the picked
 * image URI to SingleFrameActivity. It does so either through the helper's callback or through the
 * request code 27 branch.
 */
package com.ixrera.photoframe;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.frame.BaseActivity;
import app.frame.SpacingDecoration;

import com.google.firebase.FirebaseApp;

import com.bumptech.glide.Glide;
import com.firebase.client.Firebase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import gallery.GalleryPicker;

import imageloader.PickerImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import pl.aprilapps.easyphotopicker.MediaSource;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.DefaultCallback;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

import helper.AppHelper;

public class SelectFrameActivity extends BaseActivity {
    /**
     * Replaced with a new instance each time bindAdapter runs.
     */
    FrameAdapter adapter;
    /**
     * Last picked image as a URI string, forwarded under the "imageUri" extra.
     */
    String selectedImageUri;
    /**
     * Raw list of FrameModel items. It is replaced by a new list on every onDataChange, and the
     * adapter keeps its own reference to the list it was built with.
     */
    private ArrayList frames;
    /**
     * Overwritten in onCreate from the "category" extra. That extra must be present when online,
     * because onCreate calls equals on it. Only "dual" selects the dual node and
     * DualFrameActivity.
     */
    private String category = "";
    private RecyclerView frameList;

    /**
     * Set on each non-dual tap and read when a picked image is forwarded. So the most recently
     * tapped frame is the one sent on.
     */
    private String selectedFrameUrl = "";
    private final int maxSelection = 1;

    TextView emptyView;

    /**
     * Opens the image picker for selecting a single photo.
     */
    private void openImagePicker() {
        // Configures a single-image picker: count display off, one item at most, four columns, and
        // no camera, video or original toggle.
        GalleryPicker.from(this)
                .imageLoader(new PickerImageLoader())
                .enableCount(false)
                .maxCount(1)
                .maxImageCount(1)
                .spanCount(4)
                .colors(ContextCompat.getColor(getApplicationContext(), R.color.windowBackground),
                        ContextCompat.getColor(getApplicationContext(), R.color.windowBackground),
                        false)
                .textColor(Color.parseColor("#ffffff"))
                .spacing(2, 4)
                .showCamera(false)
                .showVideo(false)
                .showOriginal(false)
                .allLabel("All")
                .title("Image Library")
                .limitMessage("Do not select more then one")
                .emptyMessage("Nothing Selected")
                .start();
    }

    /**
     * Lets the helper take over the request before falling back to the image picker; below
     * Android 10 only without storage permission, which the image picker needs.
     */
    private void requestPermissionsAndPick() {
        // adsEnabledFlag is cleared before the helper may take over the pick, and it stays cleared
        // when the helper does. When the helper declines, the flag is restored and the plain
        // picker opens. Below API 29 with storage permission, the flag is left untouched and
        // the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            GardenFrameApplication.adsEnabledFlag = false;

            if(AppHelper.getInstance(this).openGallery(this)){
                return;
            }
            GardenFrameApplication.adsEnabledFlag = true;
        } else {
            if (!hasStoragePermission()) {
                GardenFrameApplication.adsEnabledFlag = false;
                if(AppHelper.getInstance(this).openGallery(this)){
                    return;
                }
                GardenFrameApplication.adsEnabledFlag = true;
            }
        }

        // Reached only when the helper did not take over the pick.
        openImagePicker();
    }

    /**
     * Builds a fresh adapter around the current list instead of notifying the old one. The grid
     * therefore shows whatever the latest onDataChange produced.
     */
    private void bindAdapter() {
        adapter = new FrameAdapter(this.frames);
        this.frameList.setAdapter(adapter);
    }

    /**
     * Reverses in place, so the caller's list itself is reordered.
     */
    private void reverseList(List list) {
        Collections.reverse(list);
    }

    private boolean hasStoragePermission() {
        return AppHelper.getInstance(this).hasStoragePermission();
    }

    public void loadFramesFromFirebase(String child) {
        // addValueEventListener keeps listening. onDataChange runs once for the initial data and
        // again after every change under the node, each time rebuilding and rebinding the list.
        // orderByKey followed by the reverse gives descending key order: keys a, b, c display as
        // c, b, a.
        FirebaseDatabase.getInstance().getReference().child(child).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                // Shows the empty view but leaves any list already bound in place.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SelectFrameActivity.this.frames = new ArrayList();
                ArrayList<FrameModel> tempList = new ArrayList();
                for (DataSnapshot item : (Iterable<DataSnapshot>) dataSnapshot.getChildren()) {
                    // Each child is mapped onto FrameModel through the database's bean mapping.
                    tempList.add((FrameModel) item.getValue(FrameModel.class));
                }
                // With no children, frames stays empty and the adapter is still bound with zero
                // items. The empty view is not shown in that case.
                if (tempList.size() > 0) {
                    reverseList(tempList);
                    SelectFrameActivity.this.frames.addAll(tempList);
                }
                bindAdapter();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Each OK result goes through the helper's callback first and
        // is then also checked against request code 27.
        if(resultCode == RESULT_OK){
            AppHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data, SelectFrameActivity.this, new DefaultCallback() {
                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                    // An empty file array shows the no-image toast. Only the first file is used,
                    // and only when the request code is the helper's PICK_REQUEST.
                    if (files.length > 0) {

                            if (requestCode == AppHelper.PICK_REQUEST) {
                                selectedImageUri = Uri.fromFile(files[0].getFile()).toString();
                                if (selectedImageUri != null) {
                                    Intent intent = new Intent(getApplicationContext(), SingleFrameActivity.class);
                                    // "Drawable" carries the frame url, not a drawable, and
                                    // "imageUri" carries the picked image.
                                    intent.putExtra("Drawable", selectedFrameUrl);
                                    intent.putExtra("imageUri", selectedImageUri);
                                    startActivity(intent);
                                }
                            }

                    } else {
                        Toast.makeText(SelectFrameActivity.this, R.string.no_image_picked, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCanceled(MediaSource source) {
                }

                @Override
                public void onImagePickerError(Throwable error, MediaSource source) {
                    error.printStackTrace();
                }
            });


            if(requestCode == 27 && resultCode == RESULT_OK){

                // Reads the picked URIs from the "intent_path" extra. Only the first is used, and
                // an empty list does nothing.
                List<Uri> mResults = data.getParcelableArrayListExtra("intent_path");
                if (mResults.size() > 0) {
                    selectedImageUri =  mResults.get(0).toString();
                    if(selectedImageUri!=null){
                        Intent intentData = new Intent(getApplicationContext(), SingleFrameActivity.class);
                        intentData.putExtra("Drawable", selectedFrameUrl);
                        intentData.putExtra("imageUri", selectedImageUri);
                        startActivity(intentData);
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_select_frame);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Select Frame");
        emptyView = findViewById(R.id.emptyView);

        this.frameList = findViewById(R.id.frameList);
        // The arguments mean two spans, vertical orientation (1) and no reverse layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2, 1, false);
        this.frameList.setLayoutManager(layoutManager);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.grid_view_spacing);
        frameList.addItemDecoration(new SpacingDecoration(verticalSpace));



        // Initializes both the current Firebase SDK and the legacy client before any database
        // reference is made.
        FirebaseApp.initializeApp(getApplicationContext());
        Firebase.setAndroidContext(getApplicationContext());
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        Intent intent = getIntent();
        this.category = intent.getStringExtra("category");

        // With no active network, or one that is not connected, the empty view is shown and
        // onCreate returns without querying the database.
        if (!(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected())) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // "dual" reads the dual-frames node; any other category reads the single-frames node.
        loadFramesFromFirebase(this.category.equals("dual") ? AppHelper.dualFramesChild : AppHelper.singleFramesChild);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only home is handled, as a back press. True is returned for every item.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }




    /**
     * One view type, so every row is a FrameViewHolder.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        private ArrayList frames;
        LayoutInflater inflater;

        private FrameAdapter(ArrayList arrayList) {
            this.frames = arrayList;
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) SelectFrameActivity.this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            }
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public int getItemViewType(int i) {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            if (viewHolder instanceof FrameViewHolder) {
                final FrameViewHolder holder = (FrameViewHolder) viewHolder;
                FrameModel frameModel = (FrameModel) this.frames.get(i);
                // Clears the image a recycled row may still hold and shows its spinner until the
                // new thumbnail settles.
                holder.thumbnail.setImageBitmap(null);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Both success and failure hide the spinner. Returning false lets Glide apply the
                // drawable or the failure to the thumbnail.
                Glide.with(SelectFrameActivity.this).load(frameModel.getFthumburl()).listener(new RequestListener() {
                    public boolean onImageShown(Drawable drawable, Object model, Target target, DataSource source, boolean isFirst) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirst) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirst) {
                        return onImageShown((Drawable) resource, model, target, source, isFirst);
                    }
                }).into(holder.thumbnail);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for layout params but not attached; RecyclerView
            // attaches rows itself.
            return new FrameViewHolder(this.inflater.inflate(R.layout.frame_list_row, viewGroup, false));
        }

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView thumbnail;

            private FrameViewHolder(View view) {
                super(view);
                this.progressBar = view.findViewById(R.id.progressBar);
                this.thumbnail = view.findViewById(R.id.vi);
                // The whole row is clickable, not just the thumbnail.
                view.setOnClickListener(v -> onItemClick(v));
            }


            private void onItemClick(View view) {
                // getAdapterPosition is read at click time, so the frame matches the row's current
                // place in the list.
                if (SelectFrameActivity.this.category.equals("dual")) {
                    Intent intentFrameView = new Intent(SelectFrameActivity.this.getApplicationContext(), DualFrameActivity.class);
                    intentFrameView.putExtra("Drawable", ((FrameModel) FrameAdapter.this.frames.get(getAdapterPosition())).getUrl());
                    intentFrameView.putExtra("dir", ((FrameModel) FrameAdapter.this.frames.get(getAdapterPosition())).getDir());
                    SelectFrameActivity.this.startActivity(intentFrameView);
                    return;
                }

                // The pick starts first and the frame url is recorded right after.
                // onActivityResult reads that url later when it forwards the picked image.
                requestPermissionsAndPick();
                selectedFrameUrl = (((FrameModel) FrameAdapter.this.frames.get(getAdapterPosition())).getUrl());



            }
        }
    }
}
