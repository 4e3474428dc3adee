/*
 * Handles the Cancel button of the forward confirmation dialog by clearing the fragment's
 * forwardPending flag and dismissing the dialog, so no chat is opened.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;

class ForwardCancelListener implements DialogInterface.OnClickListener {
        final ForwardFragment fragment;

        ForwardCancelListener(ForwardFragment forwardfragment)
        {
            this.fragment = forwardfragment;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i)
        {
            fragment.forwardPending = false;
            dialoginterface.dismiss();
        }
    }
