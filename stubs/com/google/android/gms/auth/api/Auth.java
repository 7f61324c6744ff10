/* Stand-in for Play Services' Auth: the Google Sign-In API handle. */
package com.google.android.gms.auth.api;

import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<Object> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    private Auth() {
    }
}
