/*
 * Lays child views out as a grid of horizontal LinearLayout rows added to a bound container, with
 * the column count read once from the shared settings at construction. Weighted spacers around
 * items spread them evenly within a row, and a fixed-height spacer is added to the container after
 * every item.
 */
package com.zenvano.lvd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a11)
public class GridContainer extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.vavdav)
    private ViewGroup container;

    private LinearLayout currentRow;
    /**
     * Number of items added so far; count % columns picks where each new row begins.
     */
    private int count;
    /**
     * Taken from the mainMenuGridRows setting; it must be non-zero, as addItem divides by it.
     */
    private int columns;

    public GridContainer(Context context) {
        super(context);
        init(context);
    }

    public GridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A zero-width view with weight 1, so all spacers in a row share the leftover width equally.
     */
    private View createSpacer() {
        View spacer = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        spacer.setLayoutParams(params);
        return spacer;
    }

    private void init(Context context) {
        columns = Layout.ConfigManager.instance.getSettings().mainMenuGridRows;
    }

    // Adds the view to the current row, starting a new row every `columns` items
    public void addItem(View view) {
        // With columns 3, items 0 and 3 open rows, while items 1 and 2 join the row opened by item
        // 0.
        if(count % columns == 0) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            currentRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            container.addView(currentRow);
            // A leading spacer makes each row begin and end with one, giving items equal outer
            // margins.
            currentRow.addView(createSpacer());
        }

        currentRow.addView(view);
        currentRow.addView(createSpacer());

        // This spacer goes into the container, not the row, so the gap below a row is the a2
        // dimension times the items in that row.
        View spacer = new View(getContext());
        float paddingPx = getResources().getDimension(R.dimen.a2);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(1, (int) paddingPx));
        container.addView(spacer);

        count++;
    }
}
