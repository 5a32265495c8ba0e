/*
 * Stand-in for Google Play services' ConnectionResult. The stand-in's GoogleApiClient never fails
 * to connect, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
