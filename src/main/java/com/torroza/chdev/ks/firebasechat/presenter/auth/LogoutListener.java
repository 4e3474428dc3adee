/*
 * Lets FirebaseLogout report success or failure text to LogoutPresenter, which implements it.
 */
package com.torroza.chdev.ks.firebasechat.presenter.auth;

public interface LogoutListener {
    void onSuccess(String message);
    void onError(String message);
}
