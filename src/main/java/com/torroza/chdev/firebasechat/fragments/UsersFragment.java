/*
 * Shows the other users ordered by last message time, opens a one-to-one chat on tap, and lets the
 * user select several people to start a new group. Views are bound in onCreateView, but the DAO is
 * created and the first load runs in onActivityCreated, so loadChats cannot run earlier. Selection
 * changes from the adapter start or finish a support action mode whose GroupSelectionCallback
 * starts group creation. The fragment is registered with EventBus between onStart and onStop so
 * incoming push messages redraw the list, and pull-to-refresh reloads it.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroza.chdev.ks.firebasechat.FirebaseChatMainApp;
import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.actions.GroupActionCallback;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ConversationViewHolder;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.presenter.contacts.firebase.loader.ContactsView;
import com.torroza.chdev.ks.firebasechat.ui.activities.ContainerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;

public class UsersFragment extends Fragment
    implements ContactsView, SwipeRefreshLayout.OnRefreshListener, ConversationViewHolder.ConversationListener
{

    /**
     * Result of getOtherUsersByLastMsgTime; positions from the click callbacks index into it.
     */
    List<User> users;
    /**
     * Created once in bindViews and passed to every adapter loadChats builds, so a reload keeps
     * the same map.
     */
    HashMap<String, String> unreadMap;
    UserListAdapter userAdapter;
    /**
     * Non-null only while a selection mode started by onSelectionChanged is open.
     */
    android.support.v7.view.ActionMode actionMode;
    SwipeRefreshLayout swipeRefresh;
    UserDetailDao userRepository;
    TextView noChatsView;
    private RecyclerView userRecycler;

    public UsersFragment()
    {
    }

    private void bindViews(View view)
    {
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        userRecycler = (RecyclerView)view.findViewById(R.id.recycler_view_all_user_listing);
        unreadMap = new HashMap<>();
        noChatsView = (TextView)view.findViewById(R.id.no_chats);
    }

    /**
     * Posts the spinner stop first, then reloads the users and builds a fresh adapter on every
     * call. An empty result shows "No Chats" and a non-empty one hides the label. Any exception is
     * only printed.
     */
    private void loadChats()
    {
        try
        {
            swipeRefresh.post(new StopRefreshRunnable(this));
            users = userRepository.getOtherUsersByLastMsgTime();
            if (users.size() == 0)
            {
                noChatsView.setVisibility(View.VISIBLE);
                noChatsView.setText("No Chats");
            } else
            {
                noChatsView.setVisibility(View.GONE);
                noChatsView.setText("");
            }
            // The fragment is passed as the conversation listener, and onProfileImageClick is
            // passed as a method reference for avatar taps.
            userAdapter = new UserListAdapter(getActivity(), users, unreadMap, com.bumptech.glide.Glide.with(this), this, this::onProfileImageClick);
            userRecycler.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static UsersFragment newInstance(String s)
    {
        Bundle bundle = new Bundle();
        bundle.putString("type", s);
        UsersFragment usersfragment = new UsersFragment();
        usersfragment.setArguments(bundle);
        return usersfragment;
    }

    @Override
    public void onRefresh()
    {
        loadChats();
    }

    /**
     * Passes the profilePic of the user at position i, the R.drawable.user drawable and this
     * fragment's Glide manager to GlobalArea.openImage.
     */
    public void onProfileImageClick(View view, int i)
    {
        GlobalArea.openImage(getActivity(), users.get(i).profilePic, android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.user), com.bumptech.glide.Glide.with(this));
    }

    /**
     * Only drops the reference; onSelectionChanged finishes the mode itself before calling this.
     */
    public void clearActionMode()
    {
        if (actionMode != null)
        {
            actionMode = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        swipeRefresh.setOnRefreshListener(this);
        userRepository = new UserDetailDao(getActivity());
        loadChats();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_users, viewgroup, false);
        bindViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onSelectionChanged(View view, int i)
    {
        int j;
        if (userAdapter.getSelectedCount() > 0)
        {
            j = 1;
        } else
        {
            j = 0;
        }
        // The first selection starts the action mode, and an empty selection finishes it and drops
        // the reference. Later changes while a mode is open only update the title.
        if (j != 0 && actionMode == null)
        {
            actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new GroupActionCallback(getActivity(), userAdapter, new GroupSelectionCallback(this)));
        } else
        if (j == 0 && userAdapter != null)
        {
            actionMode.finish();
            clearActionMode();
        }
        // With 3 users selected the title reads "3  Friends Selected", with two spaces.
        if (actionMode != null)
        {
            actionMode.setTitle(userAdapter.getSelectedCount() + "  Friends Selected");
        }
    }

    @Override
    public void onOpenChat(View view, int i)
    {
        // A tap opens a one-to-one chat with that user and finishes this activity.
        User user = users.get(i);
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("users", user);
        intent.putExtra("bundle", bundle);
        intent.putExtra("fragment", "chat_fragment");
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clears the app-wide flag while this screen is paused; onResume sets it back to true.
        FirebaseChatMainApp.setChatUsersActivityOpen(false);
    }

    @Subscribe
    public void onPushNotificationEvent(ChatMessage chatmessage)
    {
        // By default EventBus calls the handler on the posting thread, so the redraw is moved to
        // the UI thread. The message itself is not used.
        getActivity().runOnUiThread(new UpdateAdapterRunnable(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FirebaseChatMainApp.setChatUsersActivityOpen(true);
        // userAdapter stays null until loadChats has built it.
        if (userAdapter != null)
        {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Events posted while the fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showContacts(List<User> list)
    {
    }

    @Override
    public void showError(String s)
    {
    }

    @Override
    public void showGroups(List<Group> list)
    {
    }
}
