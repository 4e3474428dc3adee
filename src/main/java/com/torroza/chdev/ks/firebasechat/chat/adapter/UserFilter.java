/*
 * Filters the adapter's full list of user/group pairs by a search string for the Android Filter
 * machinery. performFiltering builds the matching list, and publishResults swaps it into the
 * adapter's filteredUsers and redraws the list. Group entries match on group name and user entries
 * on display name or email.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.widget.Filter;

import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

import java.util.ArrayList;
import java.util.List;

class UserFilter extends Filter {
    final UserOrGroupListAdapter adapter;

    UserFilter(UserOrGroupListAdapter adapter) {
        this.adapter=adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String charString = charSequence.toString();
        List<UserGroupPair> filtered;
        // An empty query passes through the adapter's own users list unchanged instead of copying
        // it.
        if (charString.isEmpty()) {
            filtered = adapter.users;
        } else {
            List<UserGroupPair> userGroupPairList=new ArrayList<UserGroupPair>();
            for (UserGroupPair it:adapter.users) {
                // The group check comes first, so a pair holding a group is matched only by group
                // name, even if it also holds a user; a pair with neither is dropped.
                if(it.getGroup()!=null){
                    if (it.getGroup().groupName!=null && it.getGroup().groupName.toLowerCase().contains(charString.toLowerCase())) {
                        userGroupPairList.add(it);
                    }
                }
                else if(it.getUser()!=null){
                    User user=it.getUser();
                    // Matching is case-insensitive substring search; for example, query "ann"
                    // matches displayName "Joanne" because "joanne" contains "ann".
                    if ((user.displayName!=null && user.displayName.toLowerCase().contains(charString.toLowerCase()))||
                            (user.email!=null && user.email.toLowerCase().contains(charString.toLowerCase()))) {
                        userGroupPairList.add(it);
                    }
                }
            }
            filtered=userGroupPairList;
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = filtered;
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        Object values = filterResults.values;
        // A null result leaves the current filtered list and display as they are.
        if(values!=null) {
            adapter.filteredUsers = (ArrayList<UserGroupPair>) filterResults.values;
            adapter.notifyDataSetChanged();
        }
    }
}
