/*
 * Filters the search results on every keystroke and on submit alike: both handlers store the text
 * in the activity's query field and pass it to the adapter's filter, returning true to mark the
 * event handled.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchResultActivity activity;

    SearchQueryListener(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.query = newText;
        activity.adapter.getFilter().filter(activity.query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.query = query;
        activity.adapter.getFilter().filter(activity.query);
        return true;
    }
}
