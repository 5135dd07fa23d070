/*
 * A header label inflated from its annotated layout, whose font can be swapped for an asset
 * typeface.
 */
package com.zenvano.lvd.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a14)
public class HeaderView extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.w)
    public TextView label;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    public void setFont(String font) {
        // The font is an asset path; createFromAsset throws if the file is missing.
        label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }
}
