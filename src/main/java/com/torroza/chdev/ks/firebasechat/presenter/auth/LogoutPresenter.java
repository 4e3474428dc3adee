/*
 * Connects a LogoutCallback to FirebaseLogout. The presenter passes itself as the logout listener,
 * so results come back through onSuccess and onError and go to the callback unchanged.
 */
package com.torroza.chdev.ks.firebasechat.presenter.auth;

public class LogoutPresenter implements Session,LogoutListener {
    private FirebaseLogout logoutHandler;
    private LogoutCallback callback;
    public LogoutPresenter(LogoutCallback callback){
        this.callback = callback;
        logoutHandler = new FirebaseLogout(this);
    }

    public void logout() {
        logoutHandler.logout();
    }

    @Override
    public void onSuccess(String message) {
        callback.onSuccess(message);
    }

    @Override
    public void onError(String message) {
        callback.onError(message);
    }
}
