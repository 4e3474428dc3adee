/*
 * Receives the logout result messages that LogoutPresenter forwards from FirebaseLogout.
 */
package com.torroza.chdev.ks.firebasechat.presenter.auth;

/**
 * Callback for logout
 * */
public interface LogoutCallback {
    void onSuccess(String message);
    void onError(String message);
}
