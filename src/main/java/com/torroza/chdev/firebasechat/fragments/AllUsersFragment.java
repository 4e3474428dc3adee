/*
 * Shows the other users stored in the local database as a list and turns taps and multi-select
 * into chat or group-creation screens. onCreateView wires the views, then setupRefresh registers
 * the swipe listener and does the first load. Each load, whether from onCreateView, a swipe or
 * onResume, goes from loadUsers through showUsers, which replaces both the users field and the
 * adapter. The click handlers index into that field by row position. The adapter's selection count
 * decides when actionMode starts and ends, and GroupCreationCallback resets it when the mode
 * closes.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.actions.GroupActionCallback;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ConversationViewHolder;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsView;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * User list screen. It loads other users from the local database, uses multi-select to start group
 * creation, and opens a one-to-one chat on tap.
 */
public class AllUsersFragment extends Fragment implements ContactsView,
        SwipeRefreshLayout.OnRefreshListener, ConversationViewHolder.ConversationListener {
    /**
     * Package-visible so the Stop*Runnable classes can turn its refreshing indicator off.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    TextView noUsersView;
    UserDetailDao localDatabase;
    /**
     * Replaced on every showUsers call; onOpenChat and onAvatarClick read rows from it by adapter
     * position, so it must be the list the current adapter was built over.
     */
    List<User> users;
    /**
     * Rebuilt on each non-empty load; onSelectionChanged reads the selected count from whichever
     * instance is current.
     */
    private UserListAdapter adapter;
    /**
     * Non-null only while selection mode is running; onSelectionChanged starts and ends it.
     */
    android.support.v7.view.ActionMode actionMode;
    final String noUsersText = "No Users";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_users, container, false);
        setHasOptionsMenu(true);
        // initViews must run first, because setupRefresh and loadUsers use swipeRefreshLayout,
        // localDatabase and the views it assigns.
        initViews(view);
        setupRefresh();
        return view;
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_all_user_listing);
        noUsersView = (TextView) view.findViewById(R.id.no_users);
        localDatabase = new UserDetailDao(getActivity());
        users = new ArrayList<>();
        // Attaches an adapter over an empty list before any load; the layout manager is set only
        // in showUsers, once users exist.
        adapter = new UserListAdapter(getActivity(), users, null, com.bumptech.glide.Glide.with(this),
                this, this::onAvatarClick);
        recyclerView.setAdapter(adapter);
    }

    private void loadUsers() {
        // Load the users from the local database
        List<User> usersLocal = localDatabase.getOtherUsersByName();
        showUsers(usersLocal);
    }

    /**
     * An empty result shows "No Users" and no rows. The adapter is rebuilt over the new list only when
     * there are users.
     */
    private void showUsers(List<User> users) {
        // Posted to the layout's message queue, so the spinner stops after the current work
        // whether the result is empty or not.
        swipeRefreshLayout.post(new StopRefreshOnLoadRunnable(this));
        this.users = users;
        if (users.size() == 0) {
            noUsersView.setVisibility(View.VISIBLE);
            noUsersView.setText(noUsersText);
            recyclerView.setAdapter(null);
        } else {
            noUsersView.setVisibility(View.GONE);
            noUsersView.setText("");
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            // Built over this.users, the same list the click handlers index, so a tapped position
            // maps to the user shown in that row.
            adapter = new UserListAdapter(getActivity(), this.users,
                    null, com.bumptech.glide.Glide.with(this), this, this::onAvatarClick);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh() {
        // Clears any refreshing indicator once the layout's queue runs; the load below posts its
        // own stop through showUsers as well.
        swipeRefreshLayout.post(new StopRefreshOnStartRunnable(this));
        swipeRefreshLayout.setOnRefreshListener(this);
        loadUsers();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads from the local database, and the stop posted in showUsers ends the
        // spinner.
        loadUsers();
    }


    @Override
    public void showError(String errorMessage) {
        // Stops the spinner first so a failed load doesn't leave it running, then shows the
        // message as a short toast.
        swipeRefreshLayout.post(new StopRefreshOnFailRunnable(this));
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showContacts(List<User> users) {
        showUsers(users);
    }

    @Override
    public void showGroups(List<Group> groups) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so on first display the list is read twice: once
        // via onCreateView and again here.
        loadUsers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The position indexes the users field, and the picture is opened with the user drawable and a
     * Glide request manager bound to this fragment.
     */
    public void onAvatarClick(View view, int position) {
        GlobalArea.openImage(getActivity(),
                users.get(position).profilePic,
                android.support.v4.content.ContextCompat.getDrawable(getActivity(),
                        R.drawable.user), com.bumptech.glide.Glide.with(this));
    }

    @Override
    public void onSelectionChanged(View view, int pos) {
        // Start the selection action mode on the first pick, finish it when nothing is selected
        boolean selected = (adapter.getSelectedCount() > 0);
        // Example: the first pick takes the count from 0 to 1 while actionMode is null, so a mode
        // starts. Going from 2 to 3 matches neither branch and only the title changes. Dropping
        // the last pick gives 0 with a mode running, so the mode finishes.
        if (selected && actionMode == null) {
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(
                    new GroupActionCallback(getActivity(), adapter,
                            new GroupCreationCallback(this)));
        } else if (!selected && actionMode != null) {
            actionMode.finish();
            clearActionMode();
        }
        if (actionMode != null) {
            // With three users picked, the title reads "3  Friends Selected".
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + "  " +
                    "Friends Selected");
        }
    }

    /**
     * Package-private so GroupCreationCallback can reset the mode when it closes; calling it
     * repeatedly is harmless.
     */
    final void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    @Override
    public void onOpenChat(View view, int pos) {
        // pos indexes users; the chosen User goes to ContainerActivity as a Serializable under
        // "users", and "fragment" names the screen to show.
        User user = users.get(pos);
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", user);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragment", "chat_fragment");
        startActivity(intent);
        // The host activity is finished after the launch, so this list is not left underneath the
        // chat.
        getActivity().finish();
    }
}
