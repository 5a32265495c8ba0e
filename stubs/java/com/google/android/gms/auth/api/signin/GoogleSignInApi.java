/*
 * Stand-in for Google Play services' GoogleSignInApi: the sign-in intent opens the stand-in's
 * SignInActivity, whose result intent carries the account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getSignInOptions();
        return new Intent(client.getContext(), SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_REQUEST_EMAIL, options.requestEmail)
                .putExtra(SignInActivity.EXTRA_REQUEST_ID_TOKEN, options.serverClientId != null);
    }

    /** A missing result intent (sign-in cancelled) gives an unsuccessful result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(SignInActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInActivity.EXTRA_ID_TOKEN)));
    }

    /** The stand-in keeps no signed-in session, so there is nothing to end. */
    public void signOut(GoogleApiClient client) {
    }
}
