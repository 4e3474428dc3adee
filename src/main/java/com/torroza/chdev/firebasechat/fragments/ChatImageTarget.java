package com.torroza.chdev.firebasechat.fragments;

import android.graphics.drawable.Drawable;

class ChatImageTarget extends b.a.a.h.b.g<b.a.a.d.d.a.b_2> {
    final ChatFragment fragment;

    ChatImageTarget(ChatFragment chatfragment) {
        this.fragment = chatfragment;
    }

    @Override
    public void a(b.a.a.d.d.a.b_2 animateddrawable, b.a.a.h.a.c_2<? super b.a.a.d.d.a.b_2> animation) {
        Drawable drawable = animateddrawable.getCurrent();
        // Sets the current frame of the loaded drawable as the action bar image.
        fragment.actionBar.a(drawable);
    }
}
