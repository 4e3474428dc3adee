/*
 * Item click handler for the status suggestions list; it fills the status field but does not save
 * it.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Copies the tapped suggestion into statusInput.
 */
class StatusSuggestionClickListener implements AdapterView.OnItemClickListener {

    final StatusFragment fragment;

    StatusSuggestionClickListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // The cast requires the list adapter to hold String items.
        String status = (String) parent.getItemAtPosition(position);
        // A null item leaves the current text unchanged.
        if (status != null) {
            fragment.statusInput.setText(status);
        }
    }

}
