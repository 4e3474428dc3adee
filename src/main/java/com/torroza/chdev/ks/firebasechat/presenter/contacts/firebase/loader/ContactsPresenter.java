/*
 * Drives contact and group loading for a ContactsView. Each FirebaseContactsLoader here is built
 * through a different constructor, so it holds only one listener. loadContacts and loadGroups
 * start single-read Firebase queries. Results arrive asynchronously in onContactsLoaded and
 * onGroupsLoaded, which pass them straight to the view.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import android.util.Log;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.List;

public class ContactsPresenter implements ContactsLoadable, ContactsListener, GroupsLoadedListener, ContactsSource {

    private FirebaseContactsLoader userLoader;
    private FirebaseContactsLoader groupLoader;
    FirebaseContactsLoader sourceLoader;

    private ContactsView view;

    public ContactsPresenter(ContactsView view) {
        this.view = view;
        // The casts choose the constructor. Without them the call would be ambiguous, because this
        // presenter implements all three parameter types.
        userLoader = new FirebaseContactsLoader((ContactsListener)this);
        groupLoader = new FirebaseContactsLoader((GroupsLoadedListener)this);
        sourceLoader = new FirebaseContactsLoader((ContactsSource)this);
    }

    @Override
    public void onError(String errorMessage) {
        view.showError(errorMessage);
    }

    @Override
    public void onContactsLoaded(List<User> users) {
        view.showContacts(users);
    }

    @Override
    public void onGroupsLoaded(List<Group> groups) {
        // handle the groups loading process
        Log.e("success","all the groups");
        view.showGroups(groups);
    }

    // ---------- Start contacts loader
    public void loadContacts()
    {
        userLoader.loadUsers();
    }
    // ---------- End contact loader

    // ---------- Start group loader
    public void loadGroups()
    {
        groupLoader.loadGroups();
    }
}
