/*
 * Reports the matched contacts from one read of the users node to the loader's contactsListener,
 * or the error message on cancellation. A user is kept only if it has an email and is not the
 * signed-in user, which requires someone to be signed in. A matched user's userType becomes
 * contact_user.
 */
package com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader;

import android.text.TextUtils;

import com.google.firebase.database.ValueEventListener;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns each users snapshot into the list of contacts whose email matches a number in
 * GlobalArea.contactNumbers.
 */
class UsersValueListener implements ValueEventListener {

    final FirebaseContactsLoader loader;

    UsersValueListener(FirebaseContactsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

        Iterator userChildren = dataSnapshot.getChildren().iterator();
        List<User> users = new ArrayList<>();
        if (userChildren != null) {
            // iterate through the users and add them to the new user list
            while (userChildren.hasNext()) {
                User newUser = ((com.google.firebase.database.DataSnapshot) userChildren.next()).getValue(User.class);

                // Users without an email are skipped before any number is compared.
                if (newUser.email != null) {
                    // don't add the currently logged in user
                    if (!TextUtils.equals(newUser.uid, FirebaseAuth.getInstance().getCurrentUser().getUid())) {


                        for (int ii = 0; ii < GlobalArea.contactNumbers.size(); ii++) {

                            // Entries of nine characters or fewer are skipped, so a 10-character
                            // number is tested but a 9-character one never matches.
                            if (GlobalArea.contactNumbers.get(ii).length() > 9) {

                                // The match is a substring test, so a number matches any email
                                // that contains it anywhere.
                                if (newUser.email.contains(GlobalArea.contactNumbers.get(ii)) || newUser.email.equals(GlobalArea.contactNumbers.get(ii))) {
                                    // The display name comes from GlobalArea.contactNames, keyed by the
                                    // matched number.
                                    newUser.displayName = GlobalArea.contactNames.get(GlobalArea.contactNumbers.get(ii));
                                    newUser.userType = "contact_user";
                                    // User does not override equals, so contains compares object
                                    // identity. A user matched by the numbers at indexes 2 and 5
                                    // is added once, at index 2, but its displayName ends up as
                                    // the name for the number at index 5.
                                    if (!users.contains(newUser)) {
                                        users.add(newUser);
                                    }

                                }
                            }
                        }
                    }
                }

            }
        }

        // Runs after the whole snapshot is scanned, passing an empty list when nothing matched.
        loader.contactsListener.onContactsLoaded(users);

    }

    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
        loader.contactsListener.onError(databaseError.getMessage());

    }
}
