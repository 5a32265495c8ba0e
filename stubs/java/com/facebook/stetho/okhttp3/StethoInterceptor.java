/*
 * Stand-in for com.facebook.stetho.okhttp3.StethoInterceptor (Stetho's OkHttp 3 network
 * inspector), which is not served on Maven Central. It is a debug tool only: the request is passed
 * on unchanged and its response returned as it is.
 */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
