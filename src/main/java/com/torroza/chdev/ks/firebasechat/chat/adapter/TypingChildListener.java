package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.graphics.Color;

import com.torroza.chdev.ks.firebasechat.R;

/**
 * Mirrors one user's typing flag into the owning row's status view. "Typing..." is shown while the
 * flag reads "true"; otherwise the row's default status comes back.
 */
class TypingChildListener implements b.b.a.a.a_2 {
    final RoomLookupListener owner;

    TypingChildListener(RoomLookupListener roomLookupListener) {
        owner = roomLookupListener;
    }

    @Override
    public void a(b.b.a.a.b_2 dataSnapshot, String s) {
        if (String.valueOf(dataSnapshot.e()) != null) {
            // The flag is compared as text, so only the exact string "true" counts as typing. Any
            // other value restores the default status in the secondary text colour.
            if (String.valueOf(dataSnapshot.e()).equals("true")) {
                owner.statusView.setText("Typing...");
                owner.statusView.setTextColor(a.b.f.a.a_2.a(owner.adapter.context, R.color.colorPrimaryDark));
            } else {
                owner.statusView.setText(owner.defaultStatus);
                owner.statusView.setTextColor(a.b.f.a.a_2.a(owner.adapter.context, R.color.colorSecondaryText));
            }
        }
    }

    @Override
    public void b(b.b.a.a.b_2 dataSnapshot, String s) {
        if (String.valueOf(dataSnapshot.e()) != null) {
            if (String.valueOf(dataSnapshot.e()).equals("true")) {
                owner.statusView.setText("Typing...");
                owner.statusView.setTextColor(Color.GREEN);
            }
        }
    }

    @Override
    public void onCancelled(b.b.a.a.c_2 databaseError) {

    }

    @Override
    public void a(b.b.a.a.b_2 dataSnapshot) {

    }

    @Override
    public void c(b.b.a.a.b_2 dataSnapshot, String s) {

    }

}
