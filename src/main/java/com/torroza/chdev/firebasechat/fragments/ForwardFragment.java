/*
 * Lets the user choose where to forward the chat messages passed in under the "selected_chats"
 * argument. onCreate reads those messages, and onCreateView inflates the layout. bindViews creates
 * empty lists, the DAOs and listener-less adapters for three RecyclerViews, and refreshAdapters
 * then fills the lists and installs adapters whose click listeners lead to forwardItem.
 * forwardItem shows a confirmation dialog whose confirm listener calls back through the static
 * bridge methods into openUserChat or openGroupChat, which swap in a chat fragment carrying the
 * same messages.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserOrGroupListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ForwardFragment extends Fragment
{

    /**
     * Group-only pairs from loadGroups, shown in allGroupsRecycler; ForwardGroupItemListener
     * indexes into it by adapter position.
     */
    List<UserGroupPair> groupChats;
    UserOrGroupListAdapter groupsAdapter;
    RecyclerView allGroupsRecycler;
    /**
     * Holds a user-only pair for every user returned by getOtherUsersQuery, shown in
     * allUsersRecycler; ForwardRecentItemListener indexes into it by adapter position.
     */
    List<UserGroupPair> recentChats;
    UserOrGroupListAdapter usersAdapter;
    RecyclerView allUsersRecycler;
    /**
     * Users and groups interleaved by mergeChats, shown in recentRecycler.
     */
    List<UserGroupPair> mergedChats;
    UserOrGroupListAdapter recentAdapter;
    RecyclerView recentRecycler;
    ActionBar actionBar;
    UserDetailDao userRepository;
    GroupDao groupRepository;
    boolean forwardPending;
    /**
     * Messages to forward, read from the arguments in onCreate; it stays null when the fragment
     * has no arguments, yet showForwardDialog reads its size.
     */
    List<ChatMessage> selectedChats;

    public ForwardFragment()
    {
    }

    /**
     * The lists are created before the adapters, so each adapter is bound to the same list object
     * the loaders fill later. These first adapters get a null click listener until refreshAdapters
     * replaces them.
     */
    private void bindViews(View view)
    {
        recentRecycler = (RecyclerView)view.findViewById(R.id.recentChatRecyclerView);
        allUsersRecycler = (RecyclerView)view.findViewById(R.id.allUsersRecyclerView);
        allGroupsRecycler = (RecyclerView)view.findViewById(R.id.allGroupsRecyclerView);
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mergedChats = new ArrayList<>();
        recentChats = new ArrayList<>();
        groupChats = new ArrayList<>();
        userRepository = new UserDetailDao(getActivity());
        groupRepository = new GroupDao(getActivity());
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getActivity());
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recentRecycler.setLayoutManager(linearlayoutmanager);
        recentAdapter = new UserOrGroupListAdapter(getActivity(), mergedChats, Glide.with(this), null);
        recentRecycler.setAdapter(recentAdapter);
        LinearLayoutManager linearlayoutmanager1 = new LinearLayoutManager(getActivity());
        linearlayoutmanager1.setOrientation(LinearLayoutManager.VERTICAL);
        allUsersRecycler.setLayoutManager(linearlayoutmanager1);
        usersAdapter = new UserOrGroupListAdapter(getActivity(), recentChats, Glide.with(this), null);
        allUsersRecycler.setAdapter(usersAdapter);
        LinearLayoutManager linearlayoutmanager2 = new LinearLayoutManager(getActivity());
        linearlayoutmanager2.setOrientation(LinearLayoutManager.VERTICAL);
        allGroupsRecycler.setLayoutManager(linearlayoutmanager2);
        groupsAdapter = new UserOrGroupListAdapter(getActivity(), groupChats, Glide.with(this), null);
        allGroupsRecycler.setAdapter(groupsAdapter);
    }

    /**
     * The dialog label is the user's displayName when a user is set, otherwise the groupName; a
     * pair with neither shows no dialog.
     */
    private void forwardItem(UserGroupPair usergrouppair)
    {
        String s;
        if (usergrouppair.getUser() != null)
        {
            s = usergrouppair.getUser().displayName;
        } else
        {
            if (usergrouppair.getGroup() == null)
            {
                return;
            }
            s = usergrouppair.getGroup().groupName;
        }
        showForwardDialog(s, usergrouppair);
    }

    /**
     * Appends one group-only pair per group in the DAO's order, without clearing groupChats first.
     */
    private void loadGroups()
    {
        for (Group group : groupRepository.getAllGroupsByLastMsgTime())
        {
            groupChats.add(new UserGroupPair(null, group));
        }
    }

    /**
     * On SQLException it prints the trace and shows a short "couldn't fetch users" toast; any
     * pairs added before the failure stay in the list.
     */
    private void loadUsers()
    {
        try
        {
            for (User user : userRepository.getOtherUsersQuery())
            {
                UserGroupPair usergrouppair = new UserGroupPair(user, null);
                recentChats.add(usergrouppair);
            }
        }
        catch (SQLException sqlexception)
        {
            sqlexception.printStackTrace();
            Toast.makeText(getActivity(), "couldn't fetch users", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is a two-pointer merge, so the result is in descending lastMsgTime order only when both
     * DAO lists already are. Ties go to the group because the comparison is strict: user times 9,4
     * and group times 7,4 give user 9, group 7, group 4, user 4.
     */
    private void mergeChats()
    {
        List<User> users = userRepository.getOtherUsersByLastMsgTime();
        List<Group> groups = groupRepository.getAllGroupsByLastMsgTime();
        List<UserGroupPair> userPairs = new ArrayList<>();
        List<UserGroupPair> groupPairs = new ArrayList<>();
        for (User user : users)
        {
            userPairs.add(new UserGroupPair(user, null));
        }
        for (Group group : groups)
        {
            groupPairs.add(new UserGroupPair(null, group));
        }
        int i = 0;
        int j = 0;
        // merge both lists by last message time, larger value first
        while (i < userPairs.size() && j < groupPairs.size())
        {
            if (userPairs.get(i).getUser().lastMsgTime > groupPairs.get(j).getGroup().lastMsgTime)
            {
                mergedChats.add(userPairs.get(i));
                i++;
            } else
            {
                mergedChats.add(groupPairs.get(j));
                j++;
            }
        }

        // Once one list runs out, the rest of the other is appended unchanged; at most one of
        // these two tails has items left.
        if (i < userPairs.size())
        {
            while (i < userPairs.size()) 
            {
                mergedChats.add(userPairs.get(i));
                i++;
            }
        }
        if (j < groupPairs.size())
        {
            for (; j < groupPairs.size(); j++)
            {
                mergedChats.add(groupPairs.get(j));
            }

        }
    }

    /**
     * Puts the group under "groups" and the messages under "selected_chats", then replaces the
     * content frame. No back-stack entry is added, so Back does not return to this screen.
     */
    private void openGroupChat(Group group)
    {
        Fragment fragment = new GroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groups", group);
        bundle.putSerializable("selected_chats", (Serializable)selectedChats);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.commit();
    }

    /**
     * Same as openGroupChat, but builds a ChatFragment with the user under "users".
     */
    private void openUserChat(User user)
    {
        Fragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", user);
        bundle.putSerializable("selected_chats", (Serializable)selectedChats);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_frame, fragment);
        transaction.commit();
    }

    /**
     * These package-level bridges let the listener classes in this package reach the private
     * methods; each one only forwards its arguments.
     */
    static void callOpenGroupChat(ForwardFragment forwardfragment, Group group)
    {
        forwardfragment.openGroupChat(group);
    }

    static void callForwardItem(ForwardFragment forwardfragment, UserGroupPair usergrouppair)
    {
        forwardfragment.forwardItem(usergrouppair);
    }

    static void callOpenUserChat(ForwardFragment forwardfragment, User user)
    {
        forwardfragment.openUserChat(user);
    }

    /**
     * With three selected messages and a target named Team, the text reads "Forward 3 messages to
     * Team?". Confirm and Cancel each get a listener holding this fragment.
     */
    private void showForwardDialog(String s, UserGroupPair usergrouppair)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Forward " + selectedChats.size() + " messages to " + s + "?");
        builder.setPositiveButton("Confirm", new ForwardConfirmListener(this, usergrouppair));
        builder.setNegativeButton("Cancel", new ForwardCancelListener(this));
        builder.create().show();
    }

    /**
     * Sets the action bar title to "Forward To", clears the subtitle and uses a transparent icon,
     * then fills each list and installs a new adapter with its click listener. The lists start
     * empty only because bindViews has just created them; the loaders append without clearing.
     */
    public void refreshAdapters()
    {
        if (actionBar != null)
        {
            actionBar.setTitle("Forward To");
            actionBar.setSubtitle("");
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        }
        mergeChats();
        Log.e("size", String.valueOf(mergedChats.size()));
        // A new adapter replaces the one from bindViews so the click listener can be attached; the
        // list object it shows is unchanged.
        recentAdapter = new UserOrGroupListAdapter(getActivity(), mergedChats, Glide.with(this), new UserItemClickListener(this));
        recentRecycler.setAdapter(recentAdapter);
        recentAdapter.notifyDataSetChanged();
        loadUsers();
        usersAdapter = new UserOrGroupListAdapter(getActivity(), recentChats, Glide.with(this), new ForwardRecentItemListener(this));
        allUsersRecycler.setAdapter(usersAdapter);
        usersAdapter.notifyDataSetChanged();
        loadGroups();
        groupsAdapter = new UserOrGroupListAdapter(getActivity(), groupChats, Glide.with(this), new ForwardGroupItemListener(this));
        allGroupsRecycler.setAdapter(groupsAdapter);
        groupsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (getArguments() != null)
        {
            selectedChats = (List)getArguments().getSerializable("selected_chats");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_forward_screen, viewgroup, false);
        // bindViews must run first, because refreshAdapters uses the RecyclerViews, lists and DAOs
        // that it sets.
        bindViews(view);
        refreshAdapters();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // The Home (up) arrow acts as Back. Returning true for every item marks all menu
        // selections as handled here.
        if (menuitem.getItemId() == android.R.id.home)
        {
            getActivity().onBackPressed();
        }
        return true;
    }
}
