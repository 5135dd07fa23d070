/*
 * A clickable button view with a title, subtitle and inner container bound from its layout, using
 * the shared press animation on Lollipop and later.
 */
package com.zenvano.lvd.view;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a2)
public class StyledButtonView extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.w)
    public TextView titleText;

    @Layout.BindView(viewId = R.id.ammamamama)
    public TextView subtitle;

    @Layout.BindView(viewId = R.id.kfkfkfkfkf)
    public ViewGroup container;

    public StyledButtonView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        // Clickable so the pressed state, and with it the animator, reacts to touch even with no
        // listener set.
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.button_anim));
        }
    }

    public void setFont(String font) {
        // Only the title takes the font; the subtitle keeps its layout typeface.
        titleText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }
}
