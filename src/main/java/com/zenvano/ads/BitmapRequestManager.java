package com.zenvano.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extends Glide's RequestManager so that requests come back as the app's TypedRequestBuilder and
 * stored options are always DefaultRequestOptions. The overridden as() is the factory that Glide's
 * typed entry points build through, which is why casting their results is expected to hold.
 */
public class BitmapRequestManager extends RequestManager {
    public BitmapRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public TypedRequestBuilder<Bitmap> asBitmap() {
        // Glide's asBitmap builds through as(Bitmap.class), so the builder returned here is the
        // subclass created below.
        return (TypedRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public <ResourceType> TypedRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Hands back the subclass builder, bound to this manager, its Glide instance and context.
        return new TypedRequestBuilder<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public TypedRequestBuilder<Drawable> load(String resourceId) {
        return (TypedRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public TypedRequestBuilder<Drawable> asDrawable() {
        return (TypedRequestBuilder<Drawable>) super.asDrawable();
    }

    // Wraps foreign options so the manager always holds the app's own options type
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (!(options instanceof DefaultRequestOptions)) {
            // apply copies the foreign options' settings onto a fresh DefaultRequestOptions;
            // instances already of that type pass through unchanged.
            options = new DefaultRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }
}
