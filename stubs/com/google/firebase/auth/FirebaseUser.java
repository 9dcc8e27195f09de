/*
 * Stand-in for Firebase Authentication's user (a sign-in service that is not rebuilt here).
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
