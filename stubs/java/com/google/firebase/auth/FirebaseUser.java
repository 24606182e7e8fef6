/*
 * No uid, email or token, unlike the library's class.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase.auth), which the
 * registry does not serve. It is the signed-in account of {@link FirebaseAuth}; the app only
 * checks whether there is one.
 */
public class FirebaseUser {

    FirebaseUser() {
    }
}
