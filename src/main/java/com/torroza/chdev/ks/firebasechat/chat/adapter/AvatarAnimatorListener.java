/*
 * Acts as the first-stage listener of an avatar flip started by UserListAdapter. When that stage
 * ends, it starts the second-stage animator. It then swaps the avatar image according to the
 * selection state captured when the flip began. It reads context and imageLoader from the owning
 * adapter.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

import android.support.v4.content.res.ResourcesCompat;
import com.bumptech.glide.DrawableRequestBuilder;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.model.UserWrapper;

class AvatarAnimatorListener implements Animator.AnimatorListener {
    final UserListAdapter owner;
    /**
     * The second-stage animator, which is started only when the animation this listener observes
     * ends.
     */
    final ObjectAnimator animator;
    /**
     * Selection state after the toggle. true shows the check mark and false restores the profile
     * picture.
     */
    final boolean checked;
    final ImageView avatarView;
    final UserWrapper user;

    AvatarAnimatorListener(UserListAdapter adapter, ObjectAnimator animator, boolean checked, ImageView avatarView, UserWrapper user) {
        this.owner = adapter;
        this.animator = animator;
        this.checked = checked;
        this.avatarView = avatarView;
        this.user = user;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Starting the second stage here chains the two halves of the flip, and the image is
        // swapped between them.
        animator.start();
        // checked shows checked_white_24; otherwise profilePic is reloaded, with
        // R.drawable.profile passed to placeholder.
        if (checked)
            avatarView.setImageDrawable(ResourcesCompat.getDrawable(owner.context.getResources(), R.drawable.checked_white_24, null));
        else {
            DrawableRequestBuilder shader = owner.imageLoader.load(user.profilePic);
            shader.centerCrop();
            shader.placeholder(R.drawable.profile);
            shader.into(avatarView);

        }
    }
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
