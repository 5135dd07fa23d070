/*
 * Declares the two remote config fetches, settings and content, each a Retrofit GET to a full URL
 * the caller supplies.
 */
package com.zenvano.ads;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit interface for the remote config; each call is a GET of the full URL it is given.
 */
public interface ConfigApi {
    @GET
    Call<Layout.AppSettings> loadSettings(@Url String url);

    @GET
    Call<Layout.ContentData> loadContent(@Url String url);
}
