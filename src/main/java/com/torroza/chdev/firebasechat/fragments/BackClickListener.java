/*
 * Button click handler that forwards the tap to the host activity's back press, as if the back key
 * were pressed.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final StatusFragment fragment;

    BackClickListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
