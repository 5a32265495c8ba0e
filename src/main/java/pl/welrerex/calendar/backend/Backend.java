/*
 * Builds the single Retrofit client for BackendService. It combines an OkHttp client with a Stetho
 * network interceptor, Gson using DATE_FORMAT for dates, and the base URL from getBackendUrl.
 * instance creates the client on the first call and caches it in the static service field. Later
 * calls, and any later change to the backend.url property, reuse that first instance.
 */
package pl.welrerex.calendar.backend;

import android.os.Handler;
import android.os.Looper;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Backend {
    private static BackendService service;

    private static final String BACKEND_URL_PROD = "https://prod.backend.example";
    private static final String BACKEND_URL_DEV = "http://dev.backend.example";
    private static final String BACKEND_URL_LOCALHOST = "http://10.0.2.2:8080";

    /**
     * SimpleDateFormat pattern that Gson applies to every Date, with the z letter writing a
     * time-zone name directly after the seconds.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    private Backend() {
    }

    public static BackendService instance() {
        if (service == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // As a network interceptor, Stetho sees each request as sent over the wire, after
            // redirects and headers added by OkHttp.
            builder.networkInterceptors().add(new StethoInterceptor());

            Gson gson = new GsonBuilder()
                    .setDateFormat(DATE_FORMAT)
                    .create();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(builder.build());
            retrofitBuilder.baseUrl(getBackendUrl());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            // Callbacks touch views: run them on the main thread also where Retrofit does not
            // detect Android (e.g. under Robolectric).
            retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

            Retrofit retrofit = retrofitBuilder.build();

            service = retrofit.create(BackendService.class);
        }

        return service;
    }

    /**
     * The production URL, unless the system property backend.url names another (e.g. a local
     * backend stand-in).
     */
    private static String getBackendUrl() {
        return System.getProperty("backend.url", BACKEND_URL_PROD);
    }
}
