package com.zenvano.ads;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own request options type, which BitmapRequestManager wraps foreign options in.
 */
public class DefaultRequestOptions extends RequestOptions {
}
