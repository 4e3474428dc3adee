/*
 * Lists users as conversation rows and supports multi-selection with a two-stage avatar flip. Each
 * User is wrapped in a UserWrapper that carries a selected flag. Binding reads the unread count
 * and last message from ChatDetailDao, and each bind starts a one-shot chat_rooms read through
 * RoomLookupListener. toggleSelection keeps the flag, the row colour and selectedUsers in step.
 * clearSelection deselects everything at once and sets flipPending with deselectedPositions, so
 * later binds can flip those avatars back.
 */
package com.torroza.chdev.ks.firebasechat.chat.adapter;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.dao.ChatDetailDao;
import com.torroza.chdev.ks.firebasechat.listener.ItemClickListener;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;
import com.torroza.chdev.ks.firebasechat.model.User;
import com.torroza.chdev.ks.firebasechat.model.UserWrapper;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<ConversationViewHolder> {
    /**
     * Built once in the constructor; each wrapper starts unselected.
     */
    private List<UserWrapper> users;
    /**
     * true only from clearSelection until every position in deselectedPositions has been bound.
     */
    private boolean flipPending;
    /**
     * Null until the first clearSelection. It is read only while flipPending is true, which
     * clearSelection sets after creating the list.
     */
    private List<Integer> deselectedPositions;
    /**
     * Only checked for null; when it is null, rows show the user's status instead of the last
     * message.
     */
    private HashMap<String, String> nameCache;
    private ChatDetailDao chatCache;
    private ConversationViewHolder.ConversationListener callback;
    ItemClickListener listener;
    Context context;
    String roomKey;
    /**
     * Holds wrappers in the order they were selected.
     */
    List<UserWrapper> selectedUsers;
    com.google.firebase.database.DatabaseReference database;
    com.bumptech.glide.RequestManager imageLoader;

    public UserListAdapter(Context context, List<User> users, HashMap<String, String> nameCache, com.bumptech.glide.RequestManager imageLoader, ConversationViewHolder.ConversationListener callback, ItemClickListener listener) {
        this.flipPending = false;
        this.database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        this.callback = callback;
        this.listener = listener;
        this.context = context;
        this.nameCache = nameCache;
        this.users = new ArrayList<UserWrapper>();
        // The passed list is copied into wrappers and is not kept, so later changes to it do not
        // reach the adapter.
        for (User user : users) {
            this.users.add(new UserWrapper(user, false));
        }
        this.imageLoader = imageLoader;
        this.chatCache = new ChatDetailDao(context);
        this.selectedUsers = new ArrayList<UserWrapper>();
    }

    private void animateFlip(final ImageView imageView, final boolean selected, final UserWrapper userWrapper, final ConversationViewHolder conversationViewHolder) {
        // Two separate animators both target the same avatar. Only the first is started here, and
        // its listener starts the second.
        final ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(this.context, R.animator.flipstage1);
        final ObjectAnimator objectAnimator2 = (ObjectAnimator) AnimatorInflater.loadAnimator(this.context, R.animator.flipstage2);
        objectAnimator.setTarget(imageView);
        objectAnimator2.setTarget(imageView);
        // Each stage lasts 150 ms, so a full flip takes 300 ms.
        objectAnimator.setDuration(150);
        objectAnimator2.setDuration(150);
        objectAnimator.start();
        // The listener is attached right after start, and it still receives the end, which comes
        // after the 150 ms duration.
        objectAnimator.addListener(new AvatarAnimatorListener(this, objectAnimator2, selected, imageView, userWrapper));
    }

    void toggleSelection(ConversationViewHolder holder, UserWrapper userWrapper) {
        // Example: a selected row becomes unselected, turns transparent and flips with false,
        // which reloads its profile picture. An unselected row becomes selected, gets
        // colorSelection and flips to the check mark.
        if (userWrapper.isSelected()) {
            userWrapper.setSelected(false);
            holder.itemLayout.setBackgroundResource(R.color.transparent);
            this.animateFlip(holder.avatar, userWrapper.isSelected(), userWrapper, holder);
            // The same wrapper instance was added on selection, so remove finds it.
            this.selectedUsers.remove(userWrapper);
            return;
        }
        userWrapper.setSelected(true);
        holder.itemLayout.setBackgroundResource(R.color.colorSelection);
        this.animateFlip(holder.avatar, userWrapper.isSelected(), userWrapper, holder);
        // Each toggle both flips the state and updates selectedUsers, so getSelectedCount matches
        // the number of selected wrappers.
        this.selectedUsers.add(userWrapper);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (this.users != null) {
            return this.users.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder conversationViewHolder, int position) {
        final UserWrapper userWrapper = this.users.get(position);
        if (userWrapper.displayName != null) {
            conversationViewHolder.usernameView.setText(userWrapper.displayName);
        } else {
            conversationViewHolder.usernameView.setText(userWrapper.email);
        }
        final DrawableRequestBuilder request = this.imageLoader.load(userWrapper.profilePic);
        request.centerCrop();
        request.placeholder(R.drawable.user);
        request.into(conversationViewHolder.avatar);
        // The count is looked up by the user's uid, and 0 means nothing unread.
        final int unreadCount = this.chatCache.countUnreadByMessageId(userWrapper.uid);
        // A count of 0 hides the badge.
        if (unreadCount != 0) {
            conversationViewHolder.unreadView.setText(String.valueOf(unreadCount));
            conversationViewHolder.unreadView.setVisibility(View.VISIBLE);
        } else {
            conversationViewHolder.unreadView.setVisibility(View.GONE);
        }
        // With no cached message, or with a null nameCache, the row shows the user's status and no
        // tick icon.
        final ChatMessage chatMessage = this.chatCache.findLastByMessageId(userWrapper.uid);
        if (chatMessage != null && this.nameCache != null) {
            conversationViewHolder.lastMessageView.setTextColor(android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSecondaryText));
            if (chatMessage.localFilepath != null) {
                // A local media path takes priority over the text, so the row shows "Media File"
                // even when message is set.
                conversationViewHolder.lastMessageView.setText("Media File");
            } else if (chatMessage.message != null) {
                conversationViewHolder.lastMessageView.setText(chatMessage.message);
            }
            // Starts a one-shot read for every bind that reaches this point, passing the message
            // text as the default status.
            this.watchTyping(FirebaseAuth.getInstance().getCurrentUser().getUid(), userWrapper.getUser().uid, conversationViewHolder.lastMessageView, chatMessage.message);
            // senderUid must be non-null here, because equals is called on it.
            if (chatMessage.senderUid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                int statusCode;
                // The 8 px padding separates the tick icon from the text.
                conversationViewHolder.lastMessageView.setCompoundDrawablePadding(8);
                // Switching on a String throws if sendStatus is null. "not sent" is the last case,
                // so it needs no break. Any other value maps to -1.
                switch (chatMessage.sendStatus) {
                    default: {
                        statusCode = -1;
                        break;
                    }
                    case "read": {
                        statusCode = 3;
                        break;
                    }
                    case "delivered": {
                        statusCode = 2;
                        break;
                    }
                    case "sent": {
                        statusCode = 1;
                        break;
                    }
                    case "not sent": {
                        statusCode = 0;
                    }
                }
                // Example: "delivered" maps to 2, which shows the grey double tick. A status of -1
                // reaches default, which sets no drawable.
                switch (statusCode) {
                    default: {
                        break;
                    }
                    case 3: {
                        conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.double_tick_purple_16), null, null, null);
                        break;
                    }
                    case 2: {
                        conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.doubletick_filled_grey16), null, null, null);
                        break;
                    }
                    case 1: {
                        conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.tick_selected_grey_16), null, null, null);
                        break;
                    }
                    case 0: {
                        conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.not_sent_red_16), null, null, null);
                        break;
                    }
                }
            } else {
                // Messages from the other user never show a status icon.
                conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            conversationViewHolder.lastMessageView.setText(userWrapper.status);
            conversationViewHolder.lastMessageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Unselected rows are painted white and selected rows get the selection colour again,
        // as a recycled view may hold either.
        if (!userWrapper.isSelected()) {
            conversationViewHolder.itemLayout.setBackgroundResource(R.color.white);
        } else {
            conversationViewHolder.itemLayout.setBackgroundResource(R.color.colorSelection);
        }
        // After clearSelection, rows that were selected flip back once, when next bound. The
        // pending flag ends when the last of them has flipped. For example, with rows 1 and 3
        // deselected, binding both ends it.
        if (this.flipPending && this.deselectedPositions.contains(position)) {
            // Flips to the unselected face. Removing the position means each deselected row flips
            // only once.
            this.animateFlip(conversationViewHolder.avatar, false, userWrapper, conversationViewHolder);
            this.deselectedPositions.remove(Integer.valueOf(position));
            if (this.deselectedPositions.isEmpty()) {
                this.flipPending = false;
            }
        }
        // New listeners are created on every bind and capture the wrapper and position of that
        // bind.
        conversationViewHolder.itemLayout.setOnLongClickListener(new ConversationLongClickListener(this, conversationViewHolder, userWrapper, position));
        conversationViewHolder.itemLayout.setOnClickListener(new ConversationClickListener(this, conversationViewHolder, userWrapper, position));
        conversationViewHolder.avatar.setOnClickListener(new ConversationAvatarClickListener(this, conversationViewHolder, userWrapper, position));
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but not attaching gives correct layout params, as RecyclerView
        // requires.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_user_listing, viewGroup, false);
        // Every holder gets the same ConversationListener passed to the constructor.
        return new ConversationViewHolder(view, this.callback);
    }

    public int getSelectedCount() {
        return this.selectedUsers.size();
    }

    /**
     * Returns a new list, so callers can keep it after the selection changes. Each UserWrapper is
     * added as a User.
     */
    public List<User> getSelectedUsers() {
        ArrayList<User> arrayList = new ArrayList<User>();
        for (UserWrapper userWrapper : this.selectedUsers) {
            arrayList.add(userWrapper);
        }
        return arrayList;
    }

    public void clearSelection() {
        // Remember which rows were selected so their avatars flip back on the next bind.
        this.deselectedPositions = new ArrayList<Integer>();
        // Example: users at 1 and 3 are selected, so deselectedPositions becomes [1, 3] and both
        // flags are cleared.
        for (int index = 0; index < this.users.size(); index++) {
            if (this.users.get(index).isSelected()) {
                this.deselectedPositions.add(Integer.valueOf(index));
                this.users.get(index).setSelected(false);
            }
        }
        // Replaced with an empty list, so getSelectedCount returns 0 straight away.
        this.selectedUsers = new ArrayList<UserWrapper>();
        // Set before notifyDataSetChanged() is called. Binding reads this flag together with deselectedPositions.
        this.flipPending = true;
        this.notifyDataSetChanged();
    }

    private void watchTyping(String currentUid, String otherUid, TextView textView, String defaultStatus) {
        // Example: current uid "a" and other uid "b" give "a_b" and "b_a".
        final String pairKey = currentUid + "_" + otherUid;
        final String reversePairKey = otherUid + "_" + currentUid;
        // Reads all of chat_rooms once, not as a lasting listener. Both keys, the other uid, the
        // view and the default text go to RoomLookupListener.
        this.database.child("chat_rooms").getRef().addListenerForSingleValueEvent(new RoomLookupListener(this, pairKey, reversePairKey, otherUid, textView, defaultStatus));
    }
}
