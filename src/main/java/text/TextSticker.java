package text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrera.photoframe.DualFrameActivity;
import com.ixrera.photoframe.SingleFrameActivity;

/**
 * A text over the frame that the user drags with a finger. It is its own touch listener: the owner
 * calls {@code setOnTouchListener(sticker)}. While selected it shows two round handles at its top
 * corners: x (top left) deletes it and E (top right) edits it, through the activity that holds it
 * (DualFrameActivity when {@code DualFrameActivity.frameType} is "dual", else SingleFrameActivity).
 * A touch selects it again and makes it the activity's current text sticker.
 */
public class TextSticker extends FrameLayout implements View.OnTouchListener {
    private final TextView textView;
    private final TextView deleteHandle;
    private final TextView editHandle;
    private int backTextColor;
    private boolean centered;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;

    public TextSticker(Context context) {
        super(context);
        int handleSize = dp(24);
        int inset = handleSize / 2;

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setPadding(dp(8), dp(4), dp(8), dp(4));
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(inset, inset, inset, inset);
        addView(textView, textParams);

        deleteHandle = makeHandle("x", Color.rgb(0xE5, 0x39, 0x35), Gravity.TOP | Gravity.START);
        deleteHandle.setOnClickListener(v -> {
            makeCurrent();
            if (isDual()) {
                ((DualFrameActivity) getContext()).removeTextSticker();
            } else {
                ((SingleFrameActivity) getContext()).removeText();
            }
        });
        editHandle = makeHandle("E", Color.rgb(0x1E, 0x88, 0xE5), Gravity.TOP | Gravity.END);
        editHandle.setOnClickListener(v -> {
            makeCurrent();
            if (isDual()) {
                ((DualFrameActivity) getContext()).editTextSticker();
            } else {
                ((SingleFrameActivity) getContext()).editCurrentText();
            }
        });
    }

    private TextView makeHandle(String label, int color, int gravity) {
        TextView handle = new TextView(getContext());
        handle.setText(label);
        handle.setTextColor(Color.WHITE);
        handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        handle.setTypeface(Typeface.DEFAULT_BOLD);
        handle.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        handle.setBackground(circle);
        LayoutParams params = new LayoutParams(dp(24), dp(24));
        params.gravity = gravity;
        addView(handle, params);
        return handle;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static boolean isDual() {
        return "dual".equals(DualFrameActivity.frameType);
    }

    /**
     * Makes this the activity's current text sticker (the one its remove and edit act on) and
     * deselects the one that was current before.
     */
    private void makeCurrent() {
        TextSticker previous = isDual() ? DualFrameActivity.currentTextView : SingleFrameActivity.currentText;
        if (previous != null && previous != this) {
            previous.deselect(previous);
        }
        if (isDual()) {
            DualFrameActivity.currentTextView = this;
        } else {
            SingleFrameActivity.currentText = this;
        }
    }

    /**
     * Starts centred in its parent.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = (View) getParent();
        if (!centered && parent != null && parent.getWidth() > 0) {
            centered = true;
            setTranslationX((parent.getWidth() - getWidth()) / 2f - left);
            setTranslationY((parent.getHeight() - getHeight()) / 2f - top);
        }
    }

    /**
     * Drags the sticker. A touch on a handle goes to the handle instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                makeCurrent();
                setHandlesVisible(true);
                bringToFront();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(downTranslationX + event.getRawX() - downRawX);
                setTranslationY(downTranslationY + event.getRawY() - downRawY);
                return true;
            default:
                return true;
        }
    }

    /**
     * Hides the handles of the given sticker; the callers pass the sticker itself.
     */
    public void deselect(View v) {
        ((TextSticker) v).setHandlesVisible(false);
    }

    private void setHandlesVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        deleteHandle.setVisibility(visibility);
        editHandle.setVisibility(visibility);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    /**
     * The colour behind the text; 0 (the default) is transparent.
     */
    public void setBackTextColor(int color) {
        backTextColor = color;
        textView.setBackgroundColor(color);
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public void setTypefaceN(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public Typeface getTypeFace() {
        return textView.getTypeface();
    }
}
