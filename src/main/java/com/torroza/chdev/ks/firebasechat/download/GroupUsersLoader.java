/*
 * Syncs groups, their members and contacts into local DAOs. loadGroups and loadContacts delegate
 * to a ContactsPresenter built with this object as its ContactsView, so results come back through
 * showGroups and showContacts. Each group is stored, its member uids come from groupChildName, and
 * each member is saved from the local user table or, if missing, fetched once from the Firebase
 * "users" node, with UserDetailListener calling back into onUserDetailLoaded.
 */
package com.torroza.chdev.ks.firebasechat.download;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.GroupUserDetailDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.GroupUser;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.GroupUserCallback;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsPresenter;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsView;

import java.sql.SQLException;
import java.util.List;

public class GroupUsersLoader implements ContactsView,GroupUserCallback {
    private GroupUserDetailDao groupUserDb;
    private GroupDao groupDb;
    private UserDetailDao userDb;
    private ContactsPresenter loader=new ContactsPresenter(this);

    public GroupUsersLoader(Context context){
        this.userDb = new UserDetailDao(context);
        this.groupUserDb =new GroupUserDetailDao(context);
        this.groupDb=new GroupDao(context);
    }

    private void fetchUser(GroupUserCallback listener, String uid, Group group) {
        // The single-value listener reports back through the given callback; this class passes
        // itself, so fetched users end in onUserDetailLoaded.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new UserDetailListener(this, listener, group));
    }

    /**
     * Copies the user's fields plus the group's groupChildName into a GroupUser, saves or updates
     * it, then inserts the group again, once per member saved.
     */
    private void saveGroupUser(User user,Group group)throws SQLException{
        GroupUser groupUser=new GroupUser(
                user.uid,
                user.email,
                user.firebaseToken,
                user.displayName,
                user.profilePic,
                user.status,
                group.groupChildName
        );

        this.groupUserDb.saveOrUpdateGroupUser(groupUser);
        this.groupDb.insertGroup(group);
    }

    private void loadGroupUsers(Group group)  {
        // the group child name holds the member uids joined by '-'
        String[] memberUids=group.groupChildName.split("-");
        // Each uid is handled on its own, and an SQLException for one uid is logged without
        // stopping the rest of the loop.
        for (String uid:memberUids){
            try {
                UserDetailDao dao = new UserDetailDao(FirebaseChatMainApp.getInstance());
                User user=dao.findByUid(uid);
                if(user!=null){
                    saveGroupUser(user,group);
                }
                else {
                    fetchUser(this, uid, group);
                }
            }catch (SQLException ex){
                ex.printStackTrace();
            }
        }
    }

    public void loadGroups(){
        loader.loadGroups();
    }

    public void loadContacts(){
        loader.loadContacts();
    }

    @Override
    public void onUserDetailLoaded(User user, Group group) {
        try{
            saveGroupUser(user,group);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onGroupUsersFailure(String error) {
        Log.e("get group user detail",error);
    }

    /**
     * Each group is inserted before its members are resolved, so the group row exists even when
     * every member lookup goes to Firebase.
     */
    @Override
    public void showGroups(List<Group> groups) {
        for(Group group:groups){
                this.groupDb.insertGroup(group);
                loadGroupUsers(group);
        }
    }

    @Override
    public void showError(String s) {
        Log.e("get all users failure",s);
    }

    @Override
    public void showContacts(List<User> contacts) {
        for (User user:contacts){
            userDb.insertUser(user);
        }
    }
}
