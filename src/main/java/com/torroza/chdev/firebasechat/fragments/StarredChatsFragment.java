/*
 * Lists the user's starred messages from the local chat table and opens the matching chat when one
 * is tapped. onCreateView sets up the list with an empty adapter, then loadStarredChats reads the
 * messages and sets a new adapter over them. A tap on a group message opens GroupChatFragment,
 * otherwise ChatFragment, each given the message under "star_chat".
 */
package com.torroza.chdev.firebasechat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.StarredMessageAdapter;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;

import java.util.ArrayList;
import java.util.List;

public class StarredChatsFragment extends Fragment implements StarredMessageAdapter.StarredMessageListener {

    //recycler view for showing the starred messages
    RecyclerView recyclerView;

    /**
     * Builds the target chat fragment and replaces the main content frame with it, without adding
     * the change to the back stack. The group wins when both a group and a user are given; with
     * neither, the tap does nothing.
     */
    @Override
    public void onMessageClick(View view, int pos, ChatMessage message, Group group,
                               User user) {

        android.support.v4.app.FragmentTransaction transaction = null;
        Fragment fragment = null;

        if (group != null) {
            fragment = new GroupChatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("groups", group);
            bundle.putSerializable("star_chat", message);
            fragment.setArguments(bundle);
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.main_content_frame, fragment);
        } else {
            if(user == null) return;
            fragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("users", user);
            bundle.putSerializable("star_chat", message);
            fragment.setArguments(bundle);
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.main_content_frame, fragment);
        }

        transaction.commit();

    }

    //adapter for showing the starred messages
    StarredMessageAdapter adapter;

    //dao helper class for chat messages
    ChatDetailDao chatDao;

    //all the starred chat messages
    List<ChatMessage> starredChats;

    /**
     * Taken from the host activity, which must be an AppCompatActivity for the cast in initViews.
     * loadStarredChats sets its title.
     */
    android.support.v7.app.ActionBar actionBar;

    public StarredChatsFragment() {
        // Required empty public constructor
    }

    /**
     * The first adapter wraps an empty list, so the view has an adapter before the data is loaded.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.starChatRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatDao = new ChatDetailDao(getActivity());
        starredChats = new ArrayList< >();
        adapter = new StarredMessageAdapter(getActivity(),
                starredChats, com.bumptech.glide.Glide.with
                (this), this);
        recyclerView.setAdapter(adapter);
        actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
    }

    /**
     * Replaces the list field with the DAO result and sets a fresh adapter over it, so the adapter
     * built in initViews is no longer used.
     */
    private void loadStarredChats() {
        actionBar.setTitle("Starred Chats");
        actionBar.setSubtitle("");
        starredChats = chatDao.getStarredMessages();
        Log.e("size", String.valueOf(starredChats.size()));
        adapter = new StarredMessageAdapter(getActivity(), starredChats,
                com.bumptech.glide.Glide.with(this), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_star, container, false);
        initViews(view);
        loadStarredChats();
        return view;
    }
}
