/*
 * Notified of a logout, of a login's user id and token, or of a failure code.
 */
package com.lormebex.sdk.callback;

public interface LoginStateListener {
    void onLogout();

    void onLoginSuccess(String userId, String token);

    void onLoginFailed(int code);
}
