package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.List;

/**
 * Interface to connect the Firebase loader with the presenter
 */
public interface ContactsListener {
    void onError(String errorMessage);
    /**
     * Receives the matched contacts; the list may be empty when nothing matches.
     */
    void onContactsLoaded(List<User> users);
}
