/*
 * Runs the contextual action bar shown while chat messages are selected. onCreateActionMode
 * inflates menu_chat_action, and onPrepareActionMode pins five of its items to the bar. Each item
 * click passes the item and the ChatAdapter's selected messages to the ChatActionListener. When
 * the mode is destroyed, the adapter's selection is cleared first and then the listener's onClose
 * runs.
 */
package com.torroza.chdev.ks.firebasechat.actions;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import android.support.v7.view.ActionMode;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.util.List;

public class ChatActionCallback implements ActionMode.Callback {
    private Context context;
    private ChatAdapter selection;
    private ChatActionListener listener;

    public interface ChatActionListener {
        void onItemAction(MenuItem item, List<ChatMessage> selection);

        void onClose();
    }

    public ChatActionCallback(Context context, ChatAdapter selection, ChatActionListener listener) {
        this.context = context;
        this.selection = selection;
        this.listener = listener;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing comes before onClose, so by the time the listener runs the adapter already
        // reports no selected messages.
        this.selection.clearSelection();
        this.listener.onClose();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the inflated menu.
        mode.getMenuInflater().inflate(R.menu.menu_chat_action, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every item id is forwarded as is, and mode.finish() is not called here, unlike
        // GroupActionCallback.
        listener.onItemAction(item, selection.getSelectedMessages());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Each findItem assumes menu_chat_action holds that id, since setShowAsAction is called on
        // the result without a null check.
        menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_reply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_star).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
