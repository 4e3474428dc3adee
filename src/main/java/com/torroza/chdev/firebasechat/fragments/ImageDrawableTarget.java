package com.torroza.chdev.firebasechat.fragments;

import android.graphics.drawable.Drawable;

/**
 * Load target that hands the resource's current drawable to the group chat fragment's action bar.
 */
class ImageDrawableTarget extends b.a.a.h.b.g<b.a.a.d.d.a.b_2> {
	final GroupChatFragment fragment;
	
	ImageDrawableTarget(GroupChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void a(b.a.a.d.d.a.b_2 resource, b.a.a.h.a.c_2<? super b.a.a.d.d.a.b_2> glideAnimation) {
		Drawable drawable = resource.getCurrent();
		fragment.actionBar.a(drawable);
	}
}
