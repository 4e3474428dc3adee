/*
 * Builds a plain-text ACTION_SEND intent from two string resources and wraps it in a chooser
 * titled "Invite via", so the user picks which app sends it.
 */
package com.torroza.chdev.ks.firebasechat.presenter;

import android.app.Activity;
import android.content.Intent;

import com.torroza.chdev.ks.firebasechat.R;

/**
 * Shares the app invite (deep link and message) through the system chooser.
 */
public class InviteLinkShare {

    public void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The deep link comes first, then a line break, then the message.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_deep_link) + "\n"
                + activity.getString(R.string.invitation_message));
        activity.startActivity(Intent.createChooser(intent, "Invite via"));
    }
}
