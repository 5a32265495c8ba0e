/*
 * Stand-in for com.facebook.stetho.Stetho (Facebook's Chrome DevTools debug bridge), which is not
 * served on Maven Central. It is a debug tool only: initializing it does nothing but note it in the
 * local log.
 */
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public final class Stetho {

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        Log.d("Stetho", "Debug bridge not available in this build");
    }
}
