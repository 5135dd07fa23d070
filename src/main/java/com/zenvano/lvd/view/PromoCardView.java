/*
 * A promo card with title, subtitle, caption and an embedded ad bonus button, all bound from its
 * annotated layout. Construction turns on uniform auto-sizing for the subtitle and caption and, on
 * Lollipop and later, a press animation on the inner container; setFont changes only the title and
 * subtitle typefaces.
 */
package com.zenvano.lvd.view;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a10)
public class PromoCardView extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.fe322rfef)
    public TextView subtitle;

    @Layout.BindView(viewId = R.id.aeaaefeafea)
    public View container;

    @Layout.BindView(viewId = R.id.nd99)
    public TextView caption;

    @Layout.BindView(viewId = R.id.aefaefeafeafeafeafea)
    public TextView titleText;

    @Layout.BindView(viewId = R.id.n1mm3m3)
    public AdBonusButton adButton;

    public PromoCardView(Context context) {
        super(context);
        init(context);
    }

    public PromoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PromoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Relies on the superclass constructor having bound these fields, since init runs right
        // after it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(subtitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(caption, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // State list animators exist only from API 21, so older devices get no press animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.button_anim));
        }
    }

    public void setFont(String font) {
        subtitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
        titleText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }
}
