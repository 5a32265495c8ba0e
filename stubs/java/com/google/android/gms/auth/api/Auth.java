/*
 * Stand-in for Google Play services' sign-in entry point (com.google.android.gms.auth.api.Auth):
 * only the members the app calls. Signing in asks for an address in SignInActivity instead of
 * talking to Google.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    /** Names the sign-in API for GoogleApiClient.Builder.addApi. */
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
