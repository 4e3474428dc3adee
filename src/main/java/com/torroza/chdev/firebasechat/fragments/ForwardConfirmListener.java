/*
 * Handles the Confirm button of the forward dialog: it marks the forward as pending, then opens
 * the chat for whichever side of the chosen UserGroupPair is set.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

import com.torroza.chdev.ks.firebasechat.model.UserGroupPair;

class ForwardConfirmListener implements DialogInterface.OnClickListener {
        final ForwardFragment fragment;
        final UserGroupPair item;

        ForwardConfirmListener(ForwardFragment forwardfragment, UserGroupPair usergrouppair)
        {
            this.fragment = forwardfragment;
            this.item = usergrouppair;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i)
        {
            // The flag is set before any navigation. A user takes precedence over a group, and a
            // pair with neither only sets the flag.
            fragment.forwardPending = true;
            if (item.getUser() != null)
            {
                ForwardFragment.callOpenUserChat(fragment, item.getUser());
                return;
            }
            if (item.getGroup() != null)
            {
                ForwardFragment.callOpenGroupChat(fragment, item.getGroup());
                return;
            } else
            {
                return;
            }
        }
    }
