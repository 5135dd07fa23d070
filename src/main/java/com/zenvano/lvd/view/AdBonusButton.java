/*
 * A pulsing bonus button that, when tapped, asks in a dialog whether to watch a rewarded ad and
 * shows it if one is loaded. It stays invisible until the shared ad controller reports a loaded
 * ad, and hides itself again once an ad is shown.
 */
package com.zenvano.lvd.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import br.com.joinersa.oooalertdialog.Animation;
import br.com.joinersa.oooalertdialog.OoOAlertDialog;

@Layout(layoutId = R.layout.a8)
public class AdBonusButton extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.upoi)
    public TextView label;

    public AdBonusButton(Context context) {
        super(context);
        init(context);
    }

    public AdBonusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdBonusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);
        // Posted so it runs after layout, when getWidth and getHeight are real and the pulse
        // pivots on the center; it repeats without end.
        post(() ->
                YoYo.with(Techniques.Pulse).pivot(getWidth()/2, getHeight()/2).repeat(YoYo.INFINITE).playOn(this));
        // Asks for confirmation, then shows the rewarded ad if one is ready
        setOnClickListener(view -> {
            // The context is cast to Activity, so this view must be created from an Activity
            // context or a tap throws ClassCastException.
            new OoOAlertDialog.Builder((Activity) getContext())
                    .setTitle(getContext().getString(R.string.ad))
                    .setMessage(getContext().getString(R.string.watch_short_ad_to_get_bonus))
                    .setAnimation(Animation.POP)
                    .setPositiveButton("OK", new br.com.joinersa.oooalertdialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            // Checked again at tap time since the load state can change while the
                            // dialog is open; if no ad is loaded, nothing is shown.
                            if (Layout.AdController.isRewardLoaded()) {
                                AdBonusButton.this.setVisibility(INVISIBLE);
                                Layout.AdController.showReward();
                            }
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .build();
        });

        if(!Layout.AdController.isRewardLoaded()) {
            setVisibility(INVISIBLE);
        }
        // Registers with the shared controller instance so the button becomes visible when an ad
        // finishes loading.
        Layout.AdController.instance.setLoadedCallback(() -> setVisibility(View.VISIBLE));
    }
}
