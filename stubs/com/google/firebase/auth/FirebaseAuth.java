/* Stand-in for Firebase Authentication's FirebaseAuth: the app only declares a field of this type. */
package com.google.firebase.auth;

public class FirebaseAuth {
}
