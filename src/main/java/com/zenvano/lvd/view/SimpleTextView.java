/*
 * A clickable text label that plays a press animation on Lollipop and later and accepts an asset
 * font.
 */
package com.zenvano.lvd.view;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a1)
public class SimpleTextView extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.w)
    public TextView label;

    public SimpleTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Lets children draw beyond this view's bounds.
        setClipChildren(false);
        // Made clickable so the pressed state changes and the state list animator runs even
        // without a click listener.
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.button_anim));
        }
    }

    public void setFont(String font) {
        label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }
}
