/*
 * Lets the user pick a filter for the cached frame image, preview it blended over the original at
 * an adjustable opacity, and write the result back to the application cache. onCreate reads the
 * image stored under "FrameFinal", makes a small square copy, and starts ThumbnailTask, which
 * decorates one thumbnail per view and publishes each one as soon as it is ready. A thumbnail
 * click records selectedIndex and marks unsaved changes, then updateSeekBar starts PreviewTask,
 * which filters the full image into effectedBitmap and hands it to effectView; the seek bar sets
 * that view's opacity. Save runs SaveTask when effectedBitmap is set and otherwise just closes,
 * while back asks for confirmation only when unsavedChanges is true.
 */
package com.ixrera.photoframe.filters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.ixrera.photoframe.EditFrameActivity;
import com.ixrera.photoframe.GardenFrameApplication;
import com.ixrera.photoframe.R;

import effects.EffectTable;

import java.util.ArrayList;

public class Filters_Act extends Activity {

	/**
	 * Position in thumbnailViews and effectTable, and the case chosen in applyFilter; 0 means the
	 * unfiltered original. PreviewTask reads it on its background thread when it runs.
	 */
	private int selectedIndex = 0;
	/**
	 * Alpha from 0 to 255 taken from the seek bar progress, e.g. progress 75 gives (int)(75 *
	 * 2.55) = 191.
	 */
	private int opacity = 255;
	private ImgView effectView;
	private ImageView previewView;
	private SeekBarCompat seekBar;
	private ProgressBar progressBar;
	private BitmapEffects frameScaler;
	private PhotoFilters filterSet;
	/**
	 * Centre square of the original, scaled to R.integer.square_frame on each side; every
	 * thumbnail is rendered from it.
	 */
	private Bitmap scaledBitmap;
	private Bitmap originalBitmap;
	/**
	 * Full-size filtered result of the last preview, and the bitmap SaveTask stores. showPreview
	 * sets it back to null for index 0, so saving the original just closes the screen.
	 */
	private Bitmap effectedBitmap;
	/**
	 * outputWidth and outputHeight come from resources and are passed to makeCircular for every
	 * thumbnail.
	 */
	private int outputWidth;
	private int outputHeight;
	/**
	 * ThumbnailTask fills this list in index order on its worker thread, reads entry i when
	 * progress i is published, and clears it at the end.
	 */
	private ArrayList effectBitmaps = new ArrayList();
	int previewRevision = 0;
	private EffectTable effectTable = new EffectTable();
	/**
	 * Field initializers run in declaration order, so effectTable must stay declared above this
	 * line for viewIds to exist. The array is filled in onCreate.
	 */
	private ImageView[] thumbnailViews = new ImageView[effectTable.viewIds.length];
	/**
	 * Set by thumbnail clicks to true for any index but 0 and cleared when discarding;
	 * onBackPressed checks it.
	 */
	private boolean unsavedChanges = false;
	private String caption = "";

	/**
	 * Linear search upward from size 1 that returns the first integer size whose text width is at
	 * least maxWidth. For a 400-pixel-wide bitmap, drawLabelBar asks for 100 pixels of text.
	 */
	private int measureTextSize(String label, float maxWidth) {
		Paint paint = new Paint();
		int size = 0;
		do {
			size++;
			paint.setTextSize(size);
		} while (paint.measureText(label) < maxWidth);
		return size;
	}

	private void onBackClicked(View sender) {
		onBackPressed();
	}

	/**
	 * With effectedBitmap null, because the original is selected or no preview has run yet, the
	 * screen closes with no result. Otherwise SaveTask caches the bitmap and returns RESULT_OK.
	 */
	private void onSaveClicked(View sender) {
		if (effectedBitmap == null) {
			overridePendingTransition(R.anim.retain, R.anim.drop_down);
			finish();
		} else {
			new SaveTask().execute(new Bitmap[]{effectedBitmap});
		}
	}

	/**
	 * Clearing the flag first makes the nested onBackPressed take the finish branch instead of
	 * opening the dialog again.
	 */
	private void onDiscardConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		unsavedChanges = false;
		onBackPressed();
	}

	private static void onDialogDismissed(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * The filtered image reaches the editor through the application cache under "FrameFinal", not
	 * through this intent.
	 */
	private void returnToEditor() {
		Intent intent = new Intent(this, EditFrameActivity.class);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void showDiscardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage(R.string.empty);
		builder.setPositiveButton(R.string.app_quit, (dialog, which) -> onDiscardConfirmed(dialog, which));
		builder.setNegativeButton(R.string.app_no, (dialog, which) -> onDialogDismissed(dialog, which));
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Takes a bitmap that is already filtered and decorates it with the colour and label stored at
	 * the same index in effectTable.
	 */
	private Bitmap applyEffectAt(Bitmap source, int index) {
		EffectTable table = effectTable;
		return buildThumbnail(source, table.colors[index],
				table.labels[index]);
	}

	/**
	 * Draws src into a new bitmap of the same size and config using the paint's alpha. Any
	 * exception returns src itself; the preview passes 255, so its copy keeps src's pixels.
	 */
	public Bitmap withAlpha(Bitmap src, int alpha) {
		try {
			Bitmap copy = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					src.getConfig());
			Canvas canvas = new Canvas(copy);
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			canvas.drawBitmap(src, 0f, 0f, paint);
			return copy;
		} catch (Exception e) {
		}
		return src;
	}

	public void startPreviewTask() {
		// execute() uses AsyncTask's default serial executor, so previews started by quick clicks
		// run one after another and each overwrites effectedBitmap.
		new PreviewTask().execute(new Void[0]);
	}

	/**
	 * Clears the foreground of every thumbnail, then draws a full-colour label over the selected
	 * view's background, so only one view shows as selected. The background must be a
	 * BitmapDrawable, which onCreate and ThumbnailTask both set.
	 */
	public void showEffect(int index) {
		ImageView[] views = thumbnailViews;
		for (ImageView view : views) {
			view.setImageBitmap(null);
		}
		ImageView target = thumbnailViews[index];
		Bitmap background = ((BitmapDrawable) target.getBackground())
				.getBitmap();
		EffectTable table = effectTable;
		target.setImageBitmap(buildCircleThumbnail(background,
				table.colors[index], table.labels[index]));
	}

	public Bitmap buildThumbnail(Bitmap photo, int color, String title) {
		// Order matters: the label bar is drawn on the full bitmap before the square crop, and the
		// circular mask sized outputWidth by outputHeight comes last.
		Bitmap circleCropped = cropSquare(
				drawLabelBar(photo, color, title));
		return frameScaler.makeCircular(circleCropped, outputWidth,
				outputHeight);
	}

	/**
	 * Index 0 returns originalBitmap whatever the source. Indexes 1 to 36 map to the N-th filter
	 * of filterSet, and any other index returns null. If a filter throws, the source comes back
	 * unchanged. unsavedChanges is set by the thumbnail clicks, not here.
	 */
	public Bitmap applyFilter(Bitmap source, int filterIndex) {
		Bitmap result = source;
		try {
			switch (filterIndex) {
			case 0:
				result = originalBitmap;
				break;
			case 1:
				// Each case sends the same source to one PhotoFilters method. The case number must
				// match the position of that effect in EffectTable, because ThumbnailTask pairs
				// filters with colours and labels by index.
				result = filterSet.applyCreamTint(source);
				break;
			case 2:
				result = filterSet.applyBlueTint(source);
				break;
			case 3:
				result = filterSet.applyVintageBrown(source);
				break;
			case 4:
				result = filterSet.applyBurgundyTint(source);
				break;
			case 5:
				result = filterSet.applyIndigoTint(source);
				break;
			case 6:
				result = filterSet.applyRoseTone(source);
				break;
			case 7:
				result = filterSet.applyMintTone(source);
				break;
			case 8:
				result = filterSet.applyEmeraldTone(source);
				break;
			case 9:
				result = filterSet.applyTealAmber(source);
				break;
			case 10:
				result = filterSet.applyPastelWarm(source);
				break;
			case 11:
				result = filterSet.applyFadedCool(source);
				break;
			case 12:
				result = filterSet.applySoftFade(source);
				break;
			case 13:
				result = filterSet.applyWarmFade(source);
				break;
			case 14:
				result = filterSet.applyNightCool(source);
				break;
			case 15:
				result = filterSet.applyRetroGlow(source);
				break;
			case 16:
				result = filterSet.applyHighKey(source);
				break;
			case 17:
				result = filterSet.applyLowKeyContrast(source);
				break;
			case 18:
				result = filterSet.applyMutedFade(source);
				break;
			case 19:
				result = filterSet.applyCoolContrast(source);
				break;
			case 20:
				result = filterSet.applySepiaFade(source);
				break;
			case 21:
				result = filterSet.applyMoodyDark(source);
				break;
			case 22:
				result = filterSet.applyVignetteTexture(source);
				break;
			case 23:
				result = filterSet.applyDoubleTexture(source);
				break;
			case 24:
				result = filterSet.applyFrameTexture(source);
				break;
			case 25:
				result = filterSet.applySketchTexture(source);
				break;
			case 26:
				result = filterSet.applyOil(source);
				break;
			case 27:
				result = filterSet.applyComicSketch(source);
				break;
			case 28:
				result = filterSet.applySharpen(source);
				break;
			case 29:
				result = filterSet.applyGrainOverlay(source);
				break;
			case 30:
				result = filterSet.applyFilmTexture(source);
				break;
			case 31:
				result = filterSet.applyMatteTone(source);
				break;
			case 32:
				result = filterSet.applyPurpleTint(source);
				break;
			case 33:
				result = filterSet.applyCrossProcess(source);
				break;
			case 34:
				result = filterSet.applyNostalgia(source);
				break;
			case 35:
				result = filterSet.applyPaperTexture(source);
				break;
			case 36:
				result = filterSet.applyDusk(source);
				break;
			default:
				result = null;
				break;
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	public void bindThumbnailClicks() {
		for (int i = 0; i < thumbnailViews.length; i++) {
			// Copies i so each listener keeps its own index. A click selects, sets the flag,
			// redraws the highlight, and then resets the seek bar and starts a preview.
			int index = i;
			thumbnailViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selectedIndex = index;
					unsavedChanges = index != 0;
					showEffect(selectedIndex);
					updateSeekBar();
				}
			});
		}
	}

	public Bitmap drawLabelBar(Bitmap src, int color, String caption) {
		// Works on a mutable copy and leaves src untouched. For a 300x300 bitmap the bar fills y
		// 200 to 300, and the white caption is sized to about 75 pixels wide with its baseline at
		// y 250, the middle of the bar.
		Bitmap copy = src.copy(src.getConfig(), true);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAlpha(255);
		canvas.drawRect(0.0f, src.getHeight() - (src.getHeight() / 3),
				src.getWidth(), src.getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(measureTextSize(caption,
				(float) (src.getWidth() * 0.25)));
		canvas.drawText(caption, src.getWidth() / 2,
				src.getHeight() - (src.getHeight() / 6), paint);
		return copy;
	}

	/**
	 * Starts a preview and then sets a default progress: 75 for most effects, 100 for 31 and 33,
	 * 50 for 5 and 14. setProgress calls the listener only when the value changes, so the opacity
	 * then becomes 191, 255 or 127.
	 */
	public void updateSeekBar() {
		previewRevision = 0;
		startPreviewTask();
		seekBar.setProgress(75);
		if (selectedIndex == 33) {
			seekBar.setProgress(100);
		}
		if (selectedIndex == 14) {
			seekBar.setProgress(50);
		}
		if (selectedIndex == 31) {
			seekBar.setProgress(100);
		}
		if (selectedIndex == 5) {
			seekBar.setProgress(50);
		}
	}

	/**
	 * Cuts a front-sized region from the centre of back, draws front, then paints that region over
	 * it with SRC_OVER through a shader. The caller passes the original as front and the filtered
	 * image as back. Only the horizontal offset is clamped: back 1000 wide and front 800 gives
	 * 100. A region outside back throws, which shows a toast and returns front.
	 */
	public Bitmap blendWithFrame(Bitmap front, Bitmap back) {
		try {
			int diff = (back.getWidth() / 2) - (front.getWidth() / 2);
			if (diff <= -1) {
				diff = 0;
			}
			Bitmap crop = Bitmap.createBitmap(back, diff,
					(back.getHeight() / 2) - (front.getHeight() / 2),
					front.getWidth(), front.getHeight());
			Bitmap blended = Bitmap.createBitmap(front.getWidth(),
					front.getHeight(), front.getConfig());
			Canvas canvas = new Canvas(blended);
			canvas.drawBitmap(front, 0.0f, 0.0f, null);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			paint.setShader(new BitmapShader(crop,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawRect(0.0f, 0.0f, (float) crop.getWidth(),
					(float) crop.getHeight(), paint);
			return blended;
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.preview_apply_error), 1)
					.show();
			return front;
		}
	}

	/**
	 * Takes the centred square whose side is the shorter edge. For example, 1200x800 starts at x =
	 * 600 - 400 = 200 and yields 800x800. If createBitmap throws, src comes back unchanged and may
	 * not be square.
	 */
	public Bitmap cropSquare(Bitmap src) {
		try {
			if (src.getWidth() >= src.getHeight()) {
				return Bitmap.createBitmap(src, (src.getWidth() / 2)
						- (src.getHeight() / 2), 0, src.getHeight(),
						src.getHeight());
			}
			return Bitmap.createBitmap(src, 0, (src.getHeight() / 2)
					- (src.getWidth() / 2), src.getWidth(), src.getWidth());
		} catch (Exception e) {
			return src;
		}
	}

	/**
	 * The circle's radius equals the full width, which on square input is more than half the
	 * diagonal (about 0.71 times the width). The whole bitmap is therefore filled with the colour,
	 * with a caption half the width wide whose baseline sits height/6 below the centre.
	 */
	public Bitmap drawCircleLabel(Bitmap src, int color, String caption) {
		Bitmap copy = src.copy(src.getConfig(), true);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawCircle(src.getWidth() / 2, src.getHeight() / 2,
				src.getWidth(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(measureTextSize(caption,
				(float) (src.getWidth() * 0.5)));
		canvas.drawText(caption, src.getWidth() / 2,
				(src.getHeight() / 2) + (src.getHeight() / 6), paint);
		return copy;
	}

	/**
	 * Same pipeline as buildThumbnail, but with a full-colour label; showEffect uses it to mark
	 * the selected thumbnail.
	 */
	public Bitmap buildCircleThumbnail(Bitmap photo, int color, String title) {
		Bitmap squareCircleCropped = cropSquare(
				drawCircleLabel(photo, color, title));
		return frameScaler.makeCircular(squareCircleCropped,
				outputWidth, outputHeight);
	}

	public void onBackPressed() {
		if (unsavedChanges) {
			showDiscardDialog();
		} else {
			overridePendingTransition(R.anim.retain, R.anim.drop_down);
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filters);
		effectView = findViewById(R.id.effectView);
		previewView = findViewById(R.id.imageView);
		seekBar = findViewById(R.id.seekBar);
		ImageView backButton = findViewById(R.id.backButton);
		ImageView saveButton = findViewById(R.id.saveButton);
		progressBar = findViewById(R.id.progressBar);
		// The tasks make it visible while running.
		progressBar.setVisibility(View.INVISIBLE);
		outputWidth = getResources().getInteger(R.integer.frame_width);
		outputHeight = getResources().getInteger(
				R.integer.frame_height);
		filterSet = new PhotoFilters(this);
		frameScaler = new BitmapEffects();
		for (int i = 0; i < effectTable.viewIds.length; i++) {
			thumbnailViews[i] = findViewById(effectTable.viewIds[i]);
		}
		// The image is shared through the application cache. If nothing is stored, the method
		// returns before any listener is bound or thumbnail task is started.
		originalBitmap = GardenFrameApplication.getInstance().getCachedBitmap(
				"FrameFinal");
		if (originalBitmap == null) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.error_loading_image), 1)
					.show();
			return;
		}
		// createScaledBitmap is called with filter set to false, so no bilinear filtering is used
		// when resizing to square_frame.
		scaledBitmap = Bitmap.createScaledBitmap(cropSquare(originalBitmap),
				getResources().getInteger(
						R.integer.square_frame),
				getResources().getInteger(
						R.integer.square_frame),
				false);
		previewView.setImageDrawable(new BitmapDrawable(Resources.getSystem(),
				originalBitmap));
		// Waits until previewView has been measured and removes itself so it runs once. It then
		// sizes effectView to match, with gravity 17 (centre), and loads the original into it.
		previewView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						previewView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						int height = previewView.getMeasuredHeight();
						int width = previewView.getMeasuredWidth();
						// Falls back to zero size only when both measurements are negative.
						if (width < 0) {
							if (height < 0) {
								height = 0;
								width = 0;
							}
						}
						effectView.setLayoutParams(
								new FrameLayout.LayoutParams(width, height, 17));
						effectView.setImage(originalBitmap);
						effectView.setAvailability(true);
						return true;
					}
				});
		bindThumbnailClicks();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Maps progress onto alpha by a factor of 2.55, so a progress of 100 gives 255 and
				// 50 gives 127.
				opacity = (int) (i * 2.55);
				effectView.setOpacity(opacity);
			}
		});
		backButton.setOnClickListener(v -> onBackClicked(v));
		saveButton.setOnClickListener(v -> onSaveClicked(v));
		// A circular copy of the plain thumbnail shows on every view until ThumbnailTask replaces
		// each background with its filtered version.
		Bitmap base = frameScaler.makeCircular(cropSquare(scaledBitmap), outputWidth, outputHeight);
		for (int i = 0; i < effectTable.viewIds.length; i++) {
			thumbnailViews[i]
					.setBackground(new BitmapDrawable(getResources(), base));
		}
		new ThumbnailTask().execute(new Bitmap[0]);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private class PreviewTask extends AsyncTask {

		/**
		 * Runs off the UI thread and reads selectedIndex when it starts. For index 0, applyFilter
		 * returns originalBitmap, so the blend shows the original over itself.
		 */
		protected Bitmap renderEffect(Void... args) {
			try {
				effectedBitmap = blendWithFrame(originalBitmap, withAlpha(
						applyFilter(originalBitmap, selectedIndex), 255));
				return effectedBitmap;
			} catch (Exception ex) {
				return originalBitmap;
			}
		}

		/**
		 * A null result leaves the view unchanged, and the progress bar is hidden either way.
		 */
		protected void showPreview(Bitmap resultBitmap) {
			super.onPostExecute(resultBitmap);
			if (resultBitmap != null) {
				effectView.setEffectedImage(resultBitmap);
				if (selectedIndex == 0) {
					effectedBitmap = null;
				}
			}
			progressBar.setVisibility(View.INVISIBLE);
		}

		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected Object doInBackground(Object[] args) {
			return renderEffect((Void[]) args);
		}

		protected void onPostExecute(Object result) {
			showPreview((Bitmap) result);
		}
	}

	private class ThumbnailTask extends AsyncTask {

		/**
		 * Index 0 decorates the unfiltered copy, and every other index filters it first. Each
		 * entry is added before publishProgress, so entry i exists when showThumbnail reads it.
		 */
		protected Void buildThumbnails(Bitmap... args) {
			for (int i = 0; i < thumbnailViews.length; i++) {
				effectBitmaps
						.add(i == 0
								? buildThumbnail(scaledBitmap,
										effectTable.colors[i],
										effectTable.labels[i])
								: applyEffectAt(
										applyFilter(scaledBitmap, i),
										i));
				publishProgress(new Integer[]{i});
			}
			return null;
		}

		protected void showThumbnail(Integer... params) {
			thumbnailViews[params[0]].setBackground(new BitmapDrawable(
					getResources(), (Bitmap) effectBitmaps.get(params[0])));
		}

		protected void finishThumbnails(Void result) {
			super.onPostExecute(result);
			// The views keep their own drawables, so the list can be emptied once all thumbnails
			// are set.
			effectBitmaps.clear();
		}

		protected void onPreExecute() {
		}

		protected Object doInBackground(Object[] args) {
			return buildThumbnails((Bitmap[]) args);
		}

		protected void onProgressUpdate(Object[] params) {
			showThumbnail((Integer[]) params);
		}

		protected void onPostExecute(Object result) {
			finishThumbnails((Void) result);
		}
	}

	private class SaveTask extends AsyncTask {

		protected Void saveFrame(Bitmap... args) {
			// Replaces the same cache entry onCreate read, so the editor gets the filtered image
			// under the key it already uses.
			GardenFrameApplication.getInstance().cacheBitmap("FrameFinal", args[0]);
			return null;
		}

		protected void finishSave(Void result) {
			progressBar.setVisibility(View.INVISIBLE);
			returnToEditor();
		}

		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected Object doInBackground(Object[] args) {
			return saveFrame((Bitmap[]) args);
		}

		protected void onPostExecute(Object result) {
			finishSave((Void) result);
		}

	}

}
