/*
 * Subclasses Glide's RequestBuilder without changes, passing the Glide instance, its request
 * manager, result class and context straight through.
 */
package com.zenvano.ads;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder that BitmapRequestManager hands out for every resource type.
 */
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    public TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
