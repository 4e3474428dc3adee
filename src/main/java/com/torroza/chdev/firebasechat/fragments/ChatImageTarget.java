/*
 * Glide target that loads a picture and sets it as the action bar icon of the ChatFragment that
 * created it.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.graphics.drawable.Drawable;

class ChatImageTarget extends com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> {
    final ChatFragment fragment;

    ChatImageTarget(ChatFragment chatfragment) {
        this.fragment = chatfragment;
    }

    @Override
    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable animateddrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
        // getCurrent() takes the drawable's current state, so the action bar gets one plain image
        // rather than the Glide wrapper.
        Drawable drawable = animateddrawable.getCurrent();
        fragment.actionBar.setIcon(drawable);
    }
}
