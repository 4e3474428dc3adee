package com.torroza.chdev.ks.firebasechat.download;

import b.b.a.a.b_2;
import b.b.a.a.c_2;
import b.b.a.a.r;

import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.GroupUserCallback;

class UserDetailListener implements r {
    final GroupUsersLoader owner;
    final GroupUserCallback listener;
    final Group group;

    UserDetailListener(GroupUsersLoader owner, GroupUserCallback listener, Group group) {
        this.owner=owner;
        this.listener=listener;
        this.group=group;
    }

    @Override
    public void onDataChange(b_2 dataSnapshot) {
        User user=dataSnapshot.a(User.class);
        if(user!=null){
            this.listener.onUserDetailLoaded(user,group);
        }
        else {
            this.listener.onGroupUsersFailure("could not get user");
        }
    }

    @Override
    public void onCancelled(c_2 databaseError) {

    }
}
