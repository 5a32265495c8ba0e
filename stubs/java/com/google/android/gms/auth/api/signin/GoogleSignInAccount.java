/*
 * Stand-in for Google Play services' GoogleSignInAccount: the address entered in SignInActivity
 * and the id token made for it.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    /** The stand-in asks for no name; the address serves as one. */
    public String getDisplayName() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
