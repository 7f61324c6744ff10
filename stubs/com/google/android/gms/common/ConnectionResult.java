/* Stand-in for Play Services' ConnectionResult: why a GoogleApiClient could not connect. */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
