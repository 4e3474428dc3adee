package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Loader to load the firebase contacts
 */
public class FirebaseContactsLoader implements ContactsLoader{

    /**
     * Each constructor fills only one listener and the other stays null, so a loader built for
     * groups must not call loadUsers.
     */
    GroupsLoadedListener groupsListener;
    ContactsListener contactsListener;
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


        // Results for the "users" path arrive in UsersValueListener.
        b.b.a.a.g.a().b().a("users").a(new UsersValueListener(this));

    }
    // ---------- End contact loader
    // ---------- Start group loader
    public void loadGroups() {

        // Requires a signed-in user; it reads groups stored under that user's uid.
        b.b.a.a.g.a().b().a("groups").a(FirebaseAuth.getInstance().getCurrentUser().getUid()).a(new GroupsValueListener(this));
    }
    // ----------- End group loader
}
