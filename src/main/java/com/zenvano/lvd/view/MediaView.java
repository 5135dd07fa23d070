/*
 * An image container with a media type flag; only the IMAGE type leaves the bound ImageView
 * visible.
 */
package com.zenvano.lvd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvano.ads.Layout;
import com.zenvano.ads.R;

@Layout(layoutId = R.layout.a3)
public class MediaView extends Layout.LayoutFrame {

    @Layout.BindView(viewId = R.id.aaa)
    public ImageView imageView;

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * Defaults to IMAGE; the ImageView's visibility is not touched until setType is called.
     */
    private MediaType type = MediaType.IMAGE;

    public MediaView(Context context) {
        super(context);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
        // Hidden first, then shown again only for IMAGE, so VIDEO ends with the image view GONE; a
        // null type throws NullPointerException at equals.
        imageView.setVisibility(GONE);

        if (type.equals(MediaType.IMAGE)) {
            imageView.setVisibility(VISIBLE);
        }
    }
}
