/*
 * A container that stacks views with a fixed gap after each one, sized by the a4 dimension.
 */
package com.zenvano.lvd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a12)
public class SpacedContainer extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.vavdav)
    private ViewGroup container;

    public SpacedContainer(Context context) {
        super(context);
        init(context);
    }

    public SpacedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpacedContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void addWithSpacer(View view) {
        // Every view is followed by its own spacer, so the last item also gets a trailing gap.
        container.addView(view);
        View spacer = new View(getContext());
        float paddingPx = getResources().getDimension(R.dimen.a4);
        // getDimension returns pixels as a float and the cast truncates, so 12.75 px becomes a 12
        // px gap.
        spacer.setLayoutParams(new ViewGroup.LayoutParams(1, (int) paddingPx));
        container.addView(spacer);
    }
}
