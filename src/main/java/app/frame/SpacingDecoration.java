/*
 * An item decoration that pads every RecyclerView item by the same pixel amount on all four sides,
 * so two neighbouring items end up twice that apart, e.g. 8 gives 16.
 */
package app.frame;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing){
        this.spacing=spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left=spacing;/**设置左边边距*/
        outRect.right=spacing;
        outRect.bottom=spacing;
        outRect.top=spacing;
    }
}
