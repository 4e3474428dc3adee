package com.torroza.chdev.ks.firebasechat.presenter.auth;

/**
 * Interface to provide an interface for logout.
 */
public interface Logout {
}
