/*
 * Custom view that draws a base image and, on top, a filtered version whose alpha follows
 * setOpacity; both share imageMatrix. Filters_Act calls setImage once layout is known,
 * setEffectedImage for each preview and setOpacity from the seek bar. setAvailability switches
 * overlay drawing and touch handling on or off. Zoom and pan apply only while two fingers more
 * than 30 pixels apart are down; each move rebuilds the matrix from savedMatrix, clamps scale and
 * translation, and invalidates.
 */
package com.ixrera.photoframe.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImgView extends View {
	/**
	 * Drawn without a paint, so opacity never affects the base image.
	 */
	private Bitmap imageBitmap;
	/**
	 * Created at view size in onSizeChanged; only its width and height are used, as the zoom pivot
	 * and the pan limits.
	 */
	private Bitmap frameBitmap;
	public Paint strokePaint;
	public Paint bitmapPaint;
	public Paint filterPaint;
	public Paint textPaint;
	private int opacity = 255;
	private boolean enabled = true;
	private Canvas bufferCanvas;
	private Bitmap effectedBitmap;
	private Bitmap bufferBitmap;
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; each scaling move restarts from it so scale factors do
	 * not compound.
	 */
	private Matrix savedMatrix = new Matrix();
	float minScale = 1.0f;
	/**
	 * 2 while a two-finger gesture is active and 0 otherwise; only mode 2 changes the matrix.
	 */
	private int touchMode = 0;
	Context context;
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second pointer went down; the current spacing divided by it gives
	 * the zoom factor.
	 */
	private float startDistance = 1.0f;
	private float[] matrixValues = new float[9];

	float scaleX = 0.0f;
	float scaleY = 0.0f;
	float offsetX;
	float offsetY;
	private int moved = 0;

	private boolean showBuffer = false;

	private void setMidpoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2.0f,
				(event.getY(0) + event.getY(1)) / 2.0f);
	}

	/**
	 * Distance between the first two pointers, e.g. dx 30 and dy 40 give 50.
	 */
	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((dx * dx) + (dy * dy));
	}

	public ImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.context = context;
		this.strokePaint = new Paint();
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setDither(true);
		this.strokePaint.setColor(Color.TRANSPARENT);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
		this.strokePaint.setShadowLayer(50.0f, 0.0f, 0.0f, Color.GREEN);
		this.strokePaint.setStrokeWidth(0.0f);
		this.filterPaint = new Paint(Paint.DITHER_FLAG);
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(Color.parseColor("#00c8ff"));
		this.textPaint.setStyle(Paint.Style.STROKE);
		this.textPaint.setStrokeJoin(Paint.Join.MITER);
		this.textPaint.setStrokeWidth(1.0f);
		this.textPaint.setTextSize(40.0f);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public int getOpacity() {
		return this.opacity;
	}

	/**
	 * The base is drawn first and the overlay on top using bitmapPaint's alpha. At opacity 0 only
	 * the base shows, and at 255 the overlay covers it wherever it is opaque.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.bitmapPaint.setAlpha(this.opacity);
		if (this.imageBitmap != null) {
			canvas.drawBitmap(this.imageBitmap, this.imageMatrix, null);
		}
		if (this.enabled) {
			if (this.showBuffer) {
				if (this.bufferBitmap != null) {
					canvas.drawBitmap(this.bufferBitmap, 0.0f, 0.0f,
							this.bitmapPaint);
					return;
				}
				return;
			}
			if (this.effectedBitmap != null) {
				canvas.drawBitmap(this.effectedBitmap, this.imageMatrix,
						this.bitmapPaint);
			}
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		this.bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		this.bufferCanvas = new Canvas(this.bufferBitmap);
		this.offsetX = (float) (this.frameBitmap.getWidth() / 2);
		this.offsetY = (float) (this.frameBitmap.getHeight() / 2);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (this.enabled) {
			// Masking with 255 drops the pointer index, leaving DOWN 0, UP 1, MOVE 2, POINTER_DOWN
			// 5 and POINTER_UP 6. The method always returns true so the view receives the rest of
			// the gesture.
			switch (event.getAction() & 255) {
				case 0 :
					this.moved = 0;
					this.savedMatrix.set(this.imageMatrix);
					this.startPoint.set(event.getX(), event.getY());
					this.strokePaint.setAlpha(255);
					break;
				case 1 :
					// A tap with no movement ends here without redrawing.
					if (this.moved == 0) {
						break;
					}
					invalidate();
					// a release after movement applies the last move as well
				case 2 :
					if (this.touchMode == 2) {
						// For a start spacing of 200 and a current spacing of 300, the scale is
						// 1.5, applied to savedMatrix around the view centre rather than the
						// finger midpoint.
						float scale = spacing(event) / this.startDistance;
						if (spacing(event) > 30.0f) {
							this.imageMatrix.set(this.savedMatrix);
							this.imageMatrix.postScale(scale, scale,
									(float) (this.frameBitmap.getWidth() / 2),
									(float) (this.frameBitmap.getHeight() / 2));
							float[] values = new float[9];
							this.imageMatrix.getValues(values);
							float scaleX = values[0];
							float scaleY = values[4];
							// keep the zoom between minScale and 4x
							if (scaleX <= this.minScale || scaleX >= 4.0f) {
								// For example, scaleX 5 is rescaled by 4/5, bringing the zoom back
								// to 4.
								float pinned = scaleX <= this.minScale
										? this.minScale
										: 4.0f;
								this.imageMatrix.postScale(pinned / scaleX,
										pinned / scaleY, (float) (this.frameBitmap.getWidth() / 2),
										(float) (this.frameBitmap.getHeight() / 2));
							}
						}
						// Total displacement of the first pointer since it touched down.
						float x = event.getX() - this.startPoint.x;
						float y = event.getY() - this.startPoint.y;
						this.imageMatrix.getValues(this.matrixValues);
						this.offsetX = this.matrixValues[2];
						this.offsetY = this.matrixValues[5];
						this.scaleX = this.matrixValues[0];
						this.scaleY = this.matrixValues[4];
						// Length of the matrix's first column, which equals the zoom factor when
						// there is no rotation.
						float totalScale = (float) Math.sqrt(
								(this.matrixValues[0] * this.matrixValues[0])
										+ (this.matrixValues[3] * this.matrixValues[3]));
						// clamp the translation so the image stays over the view
						if (this.offsetX + x < ((float) this.frameBitmap.getWidth())
								- (((float) this.frameBitmap.getWidth()) * totalScale)) {
							// Keeps offsetX + x at or above W - W * scale: with W 1000 and scale
							// 2, the offset can go no lower than -1000.
							x = (((float) this.frameBitmap.getWidth()) - (((float) this.frameBitmap.getWidth())
									* totalScale)) - this.offsetX;
						}
						// Caps offsetX + x at -scaleX, e.g. at most -2 at scale 2.
						if (this.offsetX + x + this.scaleX > 0.0f) {
							x = (0.0f - this.offsetX) - this.scaleX;
						}
						if (this.offsetY + y < ((float) this.frameBitmap.getHeight())
								- (((float) this.frameBitmap.getHeight()) * totalScale)) {
							y = (((float) this.frameBitmap.getHeight()) - (((float) this.frameBitmap.getHeight())
									* totalScale)) - this.offsetY;
						}
						if (this.offsetY + y + this.scaleY > 0.0f) {
							y = (0.0f - this.offsetY) - this.scaleY;
						}
						this.imageMatrix.postTranslate(x, y);
						// Keeps bufferBitmap in step with the transformed overlay.
						if (this.effectedBitmap != null) {
							this.bufferCanvas.drawBitmap(this.effectedBitmap,
									this.imageMatrix, this.filterPaint);
						}
						this.moved = 1;
					}
					break;
				case 5 :
					// The gesture starts only when the fingers are more than 30 pixels apart, so a
					// tiny start spacing cannot produce huge scale factors.
					this.startDistance = spacing(event);
					if (spacing(event) > 30.0f) {
						this.savedMatrix.set(this.imageMatrix);
						setMidpoint(this.midPoint, event);
						this.touchMode = 2;
					}
					return true;
				case 6 :
					// Lifting either finger ends zoom mode, and further moves leave the matrix
					// alone.
					this.touchMode = 0;
					return true;
				default :
					return true;
			}
			invalidate();
		}
		return true;
	}

	public void setAvailability(boolean available) {
		this.enabled = available;
		invalidate();
	}

	/**
	 * Keeps imageMatrix, so a new preview appears at the current zoom and pan.
	 */
	public void setEffectedImage(Bitmap effectedBitmap) {
		this.effectedBitmap = effectedBitmap;
		invalidate();
	}

	/**
	 * The same bitmap becomes the base, the overlay and the buffer, and the matrix resets to
	 * identity, which shows the image unzoomed at the origin.
	 */
	public void setImage(Bitmap inputBitmap) {
		this.effectedBitmap = inputBitmap;
		this.bufferBitmap = inputBitmap;
		this.imageBitmap = inputBitmap;
		this.imageMatrix.reset();
		invalidate();
	}

	/**
	 * Expected to be 0 to 255, since onDraw passes it to Paint.setAlpha.
	 */
	public void setOpacity(int opacity) {
		this.opacity = opacity;
		invalidate();
	}
}
