// Stand-in for androidx.recyclerview RecyclerView: a scrolling list that holds one item view per adapter item,
// laid out in lines (linear or grid, by its LayoutManager) with the item decorations' offsets around each item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final int touchSlop;
    /** Extent of all items along the scroll axis, paddings included. */
    private int contentLength;
    private float lastTouch;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        scrollTo(0, 0);
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.observers.add(this);
            // Items are made and bound here at once, not during the next layout pass as in the
            // library, so item views exist before the list is ever measured.
            bindAll();
        }
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /** Binds every item: a holder per position, made anew only where the item's view type changed. */
    @SuppressWarnings("unchecked")
    private void bindAll() {
        // Unlike the library, which makes holders only for items that fit on screen and recycles
        // them on scroll, this stub keeps a child view for every adapter item in position order,
        // so getChildAt(i) is item i and onBindViewHolder runs for all positions on each rebind.
        Adapter<ViewHolder> adapter = (Adapter<ViewHolder>) this.adapter;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.viewType != type) {
                if (holder != null) {
                    holder.position = -1;
                    removeView(holder.itemView);
                    holders.remove(i);
                }
                holder = adapter.onCreateViewHolder(this, type);
                holder.viewType = type;
                holders.add(i, holder);
                addView(holder.itemView, i);
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            ViewHolder gone = holders.remove(holders.size() - 1);
            gone.position = -1;
            removeView(gone.itemView);
        }
        requestLayout();
    }

    private boolean vertical() {
        return layoutManager.orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layoutManager == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        boolean vertical = vertical();
        int span = layoutManager.spanCount;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPad = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int slotSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad) / span,
                MeasureSpec.getMode(crossSpec));
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int main = 0, cross = 0, lineMain = 0, lineCross = 0;
        Rect offset = new Rect();
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            holder.offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                offset.setEmpty();
                decoration.getItemOffsets(offset, child, this, state);
                holder.offsets.left += offset.left;
                holder.offsets.top += offset.top;
                holder.offsets.right += offset.right;
                holder.offsets.bottom += offset.bottom;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int extraWidth = holder.offsets.left + holder.offsets.right + lp.leftMargin + lp.rightMargin;
            int extraHeight = holder.offsets.top + holder.offsets.bottom + lp.topMargin + lp.bottomMargin;
            child.measure(getChildMeasureSpec(vertical ? slotSpec : unbounded, extraWidth, lp.width),
                    getChildMeasureSpec(vertical ? unbounded : slotSpec, extraHeight, lp.height));
            int width = child.getMeasuredWidth() + extraWidth;
            int height = child.getMeasuredHeight() + extraHeight;
            if (i % span == 0) {
                main += lineMain;
                cross = Math.max(cross, lineCross);
                lineMain = 0;
                lineCross = 0;
            }
            lineMain = Math.max(lineMain, vertical ? height : width);
            lineCross += vertical ? width : height;
        }
        contentLength = main + lineMain + mainPad;
        int mainSize = resolveSize(contentLength, mainSpec);
        int crossSize = resolveSize(Math.max(cross, lineCross) + crossPad, crossSpec);
        setMeasuredDimension(vertical ? crossSize : mainSize, vertical ? mainSize : crossSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        boolean vertical = vertical();
        int span = layoutManager.spanCount;
        int slot = (vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom()) / span;
        int lineStart = vertical ? getPaddingTop() : getPaddingLeft();
        int lineMain = 0;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (i % span == 0) {
                lineStart += lineMain;
                lineMain = 0;
            }
            int crossStart = (vertical ? getPaddingLeft() : getPaddingTop()) + (i % span) * slot;
            int x = (vertical ? crossStart : lineStart) + holder.offsets.left + lp.leftMargin;
            int y = (vertical ? lineStart : crossStart) + holder.offsets.top + lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            lineMain = Math.max(lineMain, vertical
                    ? child.getMeasuredHeight() + holder.offsets.top + holder.offsets.bottom + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + holder.offsets.left + holder.offsets.right + lp.leftMargin + lp.rightMargin);
        }
        scrollAlong(0);
    }

    /** Scrolls along the layout's axis by delta pixels, kept within the items. */
    private void scrollAlong(int delta) {
        boolean vertical = vertical();
        int max = Math.max(0, contentLength - (vertical ? getHeight() : getWidth()));
        int pos = Math.max(0, Math.min(max, (vertical ? getScrollY() : getScrollX()) + delta));
        scrollTo(vertical ? 0 : pos, vertical ? pos : 0);
    }

    /** Follows a drag along the scroll axis once it passes the touch slop; true while dragging. */
    private boolean drag(MotionEvent event) {
        if (layoutManager == null) {
            return false;
        }
        float pos = vertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = pos;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(pos - lastTouch) > touchSlop) {
                    dragging = true;
                    lastTouch = pos;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Scrolling only follows the finger and stops when it lifts, where the library
                    // would fling on with the release velocity.
                    scrollAlong(Math.round(lastTouch - pos));
                    lastTouch = pos;
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Makes and binds the item views of a RecyclerView. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        /** Binds every item again in each RecyclerView that shows this adapter. */
        public final void notifyDataSetChanged() {
            // Rebinds at once, unlike the library, which marks the data changed and rebinds during
            // the next layout.
            for (RecyclerView view : new ArrayList<>(observers)) {
                view.bindAll();
            }
        }
    }

    /** One item's view and its position in the adapter. */
    public abstract static class ViewHolder {
        public final View itemView;
        private int position = -1;
        private int viewType;
        private final Rect offsets = new Rect();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position this holder is bound to, or -1 when it shows none. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /** Adds space around items; getItemOffsets gives it per item. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    /** Says how items are put in lines: the scroll axis and how many items share a line. */
    public abstract static class LayoutManager {
        int orientation = LinearLayoutManager.VERTICAL;
        int spanCount = 1;
    }
}
