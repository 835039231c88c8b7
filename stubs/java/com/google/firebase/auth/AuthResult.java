// Stand-in for Firebase Authentication's sign-in result, which is not rebuilt here.
package com.google.firebase.auth;

/**
 * Declares no methods in this stub; Firebase's AuthResult offers getUser and more.
 */
public interface AuthResult {
}
