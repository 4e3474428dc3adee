/*
 * Starts one-shot reads of the Firebase users and groups nodes, handing each result to a listener
 * class that calls back through the fields here. Each constructor sets only its own listener.
 * loadUsers works only on an instance built with a ContactsListener, and loadGroups only on one
 * built with a GroupsLoadedListener.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Loader to load the firebase contacts
 */
public class FirebaseContactsLoader implements ContactsLoader{

    GroupsLoadedListener groupsListener;
    ContactsListener contactsListener;
    /**
     * Set for every instance before the constructor body runs; the ContactsSource constructor then
     * replaces it.
     */
    private ContactsSource source = new LoaderBackedSource(this);
    public FirebaseContactsLoader(GroupsLoadedListener groupsListener) {
        this.groupsListener = groupsListener;
    }

    public FirebaseContactsLoader(ContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    public FirebaseContactsLoader(ContactsSource source)
    {
        this.source = source;
    }

    // ---------- Start contact loader
    public void loadUsers() {


        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new UsersValueListener(this));

    }
    // ---------- End contact loader
    // ---------- Start group loader
    public void loadGroups() {

        // Reads groups under the signed-in user's uid, so someone must be signed in; with no one,
        // getCurrentUser returns null and this throws.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("groups").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new GroupsValueListener(this));
    }
    // ----------- End group loader
}
