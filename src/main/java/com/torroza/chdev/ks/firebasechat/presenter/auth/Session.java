/*
 * Declares no members; LogoutPresenter implements it.
 */
package com.torroza.chdev.ks.firebasechat.presenter.auth;

public interface Session {

}
