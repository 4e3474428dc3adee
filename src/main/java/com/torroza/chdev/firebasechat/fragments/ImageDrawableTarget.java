/*
 * Glide target that, once the image is loaded, sets it as the fragment's action bar icon.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class ImageDrawableTarget extends SimpleTarget<GlideDrawable> {
	final GroupChatFragment fragment;
	
	ImageDrawableTarget(GroupChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
		// getCurrent gives the drawable's current frame as a plain Drawable for setIcon.
		Drawable drawable = resource.getCurrent();
		fragment.actionBar.setIcon(drawable);
	}
}
