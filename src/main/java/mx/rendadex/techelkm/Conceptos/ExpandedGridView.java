/*
 * Changes only measuring: the three constructors pass straight to GridView, and onMeasure replaces
 * the height spec the parent gives with an unbounded AT_MOST one.
 */
package mx.rendadex.techelkm.Conceptos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows instead of scrolling, so a screen can place it
 * inside a ScrollView and show every row.
 */
public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec holds lets GridView add up every row's height.
        int alturaCompleta = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is kept, so columns still fit the parent's width while the height grows
        // to the total of all rows. Every row then gets a view, so a long list costs one view per
        // item.
        super.onMeasure(widthMeasureSpec, alturaCompleta);
    }
}
