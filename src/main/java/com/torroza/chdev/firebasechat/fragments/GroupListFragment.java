/*
 * Lists the user's groups from the local GroupDao, ordered by last message time, in a RecyclerView
 * with pull-to-refresh. Groups are loaded again on resume and on refresh, and any list passed to
 * showGroups goes through the same displayGroups path. While the fragment is started it is
 * registered with EventBus, and a chat-message event sends NotifyAdapterRunnable to the UI thread.
 * The app-wide group-list-open flag is true between onResume and onPause. The contact and
 * selection callbacks do nothing here.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ConversationViewHolder.ConversationListener;
import com.torroza.chdev.ks.firebasechat.chat.adapter.GroupListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsSource;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class GroupListFragment extends Fragment implements ContactsView,
        SwipeRefreshLayout.OnRefreshListener, ConversationListener, ContactsSource {

    @Override
    public void showContacts(List<User> contacts) {

    }

    @Override
    public void showGroups(List<Group> groups) {
        // Lists given by a ContactsSource loader are shown the same way as lists loaded locally.
        displayGroups(groups);

    }

    SwipeRefreshLayout refreshLayout;
    RecyclerView groupList;
    GroupListAdapter groupAdapter;
    TextView emptyView;
    GroupDao groupStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group, container, false);
        setHasOptionsMenu(true);
        initViews(rootView);
        setupRefresh();
        return rootView;
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        emptyView=(TextView) rootView.findViewById(R.id.no_groups);
        groupList = (RecyclerView) rootView.findViewById(R.id.recycler_view_all_user_listing);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupList.setLayoutManager(linearLayoutManager);
        groupStore=new GroupDao(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set again in onResume.
        FirebaseChatMainApp.setGroupListActivityOpen(false);

    }


    @Subscribe
    public void onPushNotificationEvent(ChatMessage chatMessage1) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new NotifyAdapterRunnable(this));
        }
    }


    @Override
    public void onSelectionChanged(View view, int position) {

    }

    @Override
    public void onOpenChat(View view, int position) {

    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseChatMainApp.setGroupListActivityOpen(true);
        // Loads the list on every return to the screen. On the first show this follows the load
        // already done in setupRefresh.
        loadGroups();
    }


    private void setupRefresh() {
        // Queued on the view, so the spinner shows after layout. The hide that displayGroups
        // queues later runs after it in the same queue.
        refreshLayout.post(new ShowRefreshRunnable(this));

        refreshLayout.setOnRefreshListener(this);
        loadGroups();
    }


    @Override
    public void onRefresh() {
        loadGroups();
    }

    @Override
    public void showError(String message) {

    }

    private void loadGroups() {
        // The query is synchronous and runs on the calling thread, which is the UI thread in these
        // callers.
        List<Group> groups = groupStore.getAllGroupsByLastMsgTime();

        displayGroups(groups);
    }

    private void  displayGroups (List<Group> groups ){

        // Each display ends the refresh spinner, whether the list is empty or not.
        refreshLayout.post(new HideRefreshRunnable(this));

        // On an empty list the placeholder shows and the list's old rows are taken off.
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No Groups");
            groupList.setAdapter(null);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyView.setText("");
            // A new adapter is built on each load. Both click listeners get the same list the
            // adapter shows, so a position maps to the same group.
            groupAdapter = new GroupListAdapter(getActivity(), groups, com.bumptech.glide.Glide.with(this),
                    new GroupImageClickListener(this,groups),
                    new GroupClickListener(this,groups));
            groupList.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so events arrive only while the fragment is
        // visible.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
