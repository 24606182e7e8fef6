/*
 * Only getUser is declared, unlike the library's interface.
 */
package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthResult (com.google.firebase.auth), which the registry
 * does not serve: the result of a sign-in or an account creation.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
