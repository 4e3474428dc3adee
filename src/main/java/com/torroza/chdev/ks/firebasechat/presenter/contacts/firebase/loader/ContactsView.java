/*
 * Receives the presenter's results: showContacts and showGroups get the built lists, and showError
 * gets only the cancellation message from the users query.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.List;

/**
 * View that shows errors, contacts and groups
 */
public interface ContactsView {

    void showError(String message);
    void showContacts(List<User> users);
    void showGroups(List<Group> groups);

}
