/*
 * Confirms deletion of a selection in the one-to-one chat. Each message is removed from the local
 * store and from the fragment's shown list. The RecyclerView then gets a fresh adapter and jumps
 * to the last row, and a delete-for-all request may follow.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.util.List;

/**
 * Confirm handler for deleting the selected messages. Local removal always happens; remote removal
 * depends on the checkbox.
 */
class ChatDeleteMessagesListener implements DialogInterface.OnClickListener {
	/**
	 * Owning fragment; onClick reads and replaces its messages list, adapter, recyclerView and
	 * checkbox.
	 */
	final ChatFragment chatFragment;
	/**
	 * Raw list whose elements must be ChatMessage, or the cast in the loop fails.
	 */
	final List messages;

	ChatDeleteMessagesListener(ChatFragment chatFragment, List messages) {
		this.chatFragment = chatFragment;
		this.messages = messages;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (ChatMessage chatMessage : (List<ChatMessage>) messages) {
			// messages.remove uses ChatMessage equality to find the shown entry.
			chatFragment.messageDatabase.deleteChatDetail(chatMessage);
			chatFragment.messages.remove(chatMessage);
		}

		// A new adapter over the trimmed list replaces the old one.
		chatFragment.adapter = new ChatAdapter(chatFragment.getActivity(), chatFragment,chatFragment.messages,"userChat",
				chatFragment,chatFragment, com.bumptech.glide.Glide.with(chatFragment));
		chatFragment.recyclerView.setAdapter(chatFragment.adapter);
		chatFragment.adapter.notifyDataSetChanged();
		// Jumps to the newest remaining message, e.g. 10 left gives position 9.
		chatFragment.recyclerView.getLayoutManager().scrollToPosition(chatFragment.messages.size() - 1);

		// Delete-for-all runs only when the checkbox exists and is checked, after the local delete
		// has already happened.
		if(chatFragment.deleteForAllCheckBox != null) {
			if (chatFragment.deleteForAllCheckBox.isChecked())
				chatFragment.deleteMessagesForAll(messages);
		}
		// The count shown is the size of the selection passed in.
		Toast.makeText(chatFragment.getActivity(),
				String.valueOf(messages.size()) + " messages deleted", Toast.LENGTH_SHORT).show();
	}
}
