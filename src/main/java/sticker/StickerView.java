package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker drawn over the frame. The view may fill its parent; only touches on the sticker (or on
 * its handles while in edit mode) are taken, the rest pass to the views below. A touch selects the
 * sticker and brings it to the front, dragging moves it, the bottom-right handle scales and turns
 * it around its centre, and the top-left handle deletes it.
 */
public class StickerView extends View {

    /**
     * Told about what the user does with the sticker.
     */
    public interface OperationListener {
        /** The delete handle was tapped; the owner removes the view. */
        void onDelete();

        /** The sticker was touched and is now drawn above the other children. */
        void onBringToFront(StickerView stickerView);

        /** The sticker was touched; the owner usually puts it in edit mode. */
        void onSelected(StickerView stickerView);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final int DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;

    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = NONE;
    private float downX;
    private float downY;
    private float centerX;
    private float centerY;
    private float startDistance;
    private float startAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        scalePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Shows a drawable resource of any kind; it is drawn once into a bitmap of its own size.
     */
    public void setImageResource(int resId) {
        Drawable drawable = getContext().getDrawable(resId);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(b));
        setBitmap(b);
    }

    /**
     * Shows the bitmap, centred in the view and fitted inside half of it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    /**
     * Edit mode draws the sticker's border and its delete and scale handles, and makes the handles
     * work.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Places the bitmap once the view has a size.
     */
    private boolean ensurePlaced() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (!placed) {
            float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                    (getHeight() - bitmap.getHeight() * scale) / 2f);
            placed = true;
        }
        return true;
    }

    /** The four corners of the bitmap in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ensurePlaced()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        float r = handleRadius;
        float m = r * 0.4f;
        // Delete handle: a red circle with an x.
        canvas.drawCircle(c[0], c[1], r, deletePaint);
        canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
        canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
        // Scale and turn handle: a blue circle with a diagonal double arrow.
        float x = c[4];
        float y = c[5];
        canvas.drawCircle(x, y, r, scalePaint);
        canvas.drawLine(x - m, y - m, x + m, y + m, markPaint);
        canvas.drawLine(x - m, y - m, x - m, y, markPaint);
        canvas.drawLine(x - m, y - m, x, y - m, markPaint);
        canvas.drawLine(x + m, y + m, x + m, y, markPaint);
        canvas.drawLine(x + m, y + m, x, y + m, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ensurePlaced()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (inEdit && near(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                    savedMatrix.set(matrix);
                    centerX = (c[0] + c[4]) / 2f;
                    centerY = (c[1] + c[5]) / 2f;
                    startDistance = Math.max(distance(x, y), 1f);
                    startAngle = angle(x, y);
                } else if (contains(x, y)) {
                    mode = DRAG;
                    savedMatrix.set(matrix);
                    downX = x;
                    downY = y;
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onSelected(this);
                        operationListener.onBringToFront(this);
                    }
                } else {
                    mode = NONE;
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                    invalidate();
                } else if (mode == SCALE_ROTATE) {
                    // The sticker is kept at least one handle wide, so it can't vanish.
                    float scale = Math.max(distance(x, y), handleRadius) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
                    invalidate();
                }
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && near(x, y, corners()[0], corners()[1]) && operationListener != null) {
                    operationListener.onDelete();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    private boolean near(float x, float y, float hx, float hy) {
        float dx = x - hx;
        float dy = y - hy;
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    /** Whether the view point lies on the (moved, scaled, turned) bitmap. */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
