/*
 * Shows a searchable list of contacts and groups from the local DAOs. onCreate builds the adapter
 * over a shared results list and fills that list by merging users and groups on lastMsgTime. It
 * then applies any query carried by an ACTION_SEARCH intent through the adapter's filter; later
 * search intents arrive through onNewIntent. Text typed in the toolbar SearchView goes to
 * SearchQueryListener. When the launching intent has a "from" extra, the search field opens
 * expanded and focused.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torroza.chdev.ks.firebasechat.R;
import com.bumptech.glide.Glide;
import com.torroza.chdev.ks.firebasechat.chat.adapter.UserOrGroupListAdapter;
import com.torroza.chdev.ks.firebasechat.dao.GroupDao;
import com.torroza.chdev.ks.firebasechat.dao.UserDetailDao;
import com.torroza.chdev.ks.firebasechat.model.Group;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {


    String query;
    Toolbar toolbar;
    RecyclerView recyclerView;
    UserDetailDao userDatabase;
    GroupDao groupDatabase;
    UserOrGroupListAdapter adapter;
    SearchView searchView;
    /**
     * The same list object is given to the adapter, so mergeResults adds to it directly and
     * notifyDataSetChanged redraws; assigning a new list here would leave the adapter showing the
     * old one.
     */
    List<UserGroupPair> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        setupToolbar();
        setupRecyclerView();
        loadResults();
        // Comes after setupRecyclerView and loadResults, because the filter needs the adapter and
        // a filled list to work on.
        handleSearchIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        String from = getIntent().getStringExtra("from");
        // Any non-null value of "from" works; the value itself is not read.
        if (from != null) {
            item.expandActionView();
        }
        // onPrepareOptionsMenu uses this field, which is safe because the framework calls
        // onCreateOptionsMenu before it.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;

    }

    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            adapter.getFilter().filter(query);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() in the menu callbacks still returns the
        // launching intent and its "from" extra.
        handleSearchIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            searchView.setIconified(false);
            searchView.requestFocus();
        }
        // search_plate, search_close_btn and search_src_text are the internal view ids of the
        // appcompat SearchView; they are restyled each time the menu is prepared.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.rounded_rect_bg);
        ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchCloseIcon.setImageResource(R.drawable.cancel_black_16);
        EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(Color.BLACK);
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
        return true;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.searchableRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        userDatabase = new UserDetailDao(this);
        groupDatabase = new GroupDao(this);
        results = new ArrayList<>();
        adapter = new UserOrGroupListAdapter(this, results, Glide.with(this), null);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Appends to results without clearing it. The merge keeps newest-first order only if
     * getAllUsers and getAllGroupsByLastMsgTime each return newest-first; it does not sort.
     */
    private void mergeResults() {
        List<User> users = userDatabase.getAllUsers();
        List<Group> groups = groupDatabase.getAllGroupsByLastMsgTime();
        List<UserGroupPair> userGroupPairs = new ArrayList<>();
        List<UserGroupPair> groupGroupPairs = new ArrayList<>();

        for (User user : users) {
            userGroupPairs.add(new UserGroupPair(user, null));
        }

        for (Group group : groups) {
            groupGroupPairs.add(new UserGroupPair(null, group));
        }

        // Two-pointer merge on lastMsgTime: users with times [50, 10] and a group with time 30
        // give user 50, group 30, user 10. Because the comparison is strict, a tie places the
        // group first. When one list runs out, the rest of the other is appended in its own order.
        int i = 0, j = 0;
        while (i < userGroupPairs.size() && j < groupGroupPairs.size()) {
            long userTime = userGroupPairs.get(i).getUser().lastMsgTime;
            long groupTime = groupGroupPairs.get(j).getGroup().lastMsgTime;
            if (userTime > groupTime) {
                results.add(userGroupPairs.get(i++));
            } else {
                results.add(groupGroupPairs.get(j++));
            }
        }

        if (i < userGroupPairs.size()) {
            while (i < userGroupPairs.size()) {
                results.add(userGroupPairs.get(i++));
            }
        }

        if (j < groupGroupPairs.size()) {
            while (j < groupGroupPairs.size()) {
                results.add(groupGroupPairs.get(j++));
            }
        }


    }

    private void loadResults() {
        mergeResults();
        // notifyDataSetChanged is needed because mergeResults changes the list without telling the
        // adapter.
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When the layout has no toolbar, no support action bar is set, so the options menu and
        // its SearchView depend on whatever action bar the theme provides.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
