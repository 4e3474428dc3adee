/*
 * Applies a message to ChatFragment in one of two ways. A message that is neither delivered nor
 * read, with GlobalArea.deleteFlag off, is appended and scrolled into view, and the user's
 * lastMsgTime is saved. Otherwise the whole list is reloaded from messageDatabase for the user's
 * uid and a new ChatAdapter replaces the old one. deleteFlag is static state shared through
 * GlobalArea and is cleared on the reload path.
 */
package com.torroza.chdev.firebasechat.fragments;

import android.util.Log;

import com.torroza.chdev.ks.firebasechat.GlobalArea;
import com.torroza.chdev.ks.firebasechat.chat.adapter.ChatAdapter;
import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

import java.sql.SQLException;

class LoadMessagesRunnable implements Runnable {
	final ChatFragment chatFragment;
	final ChatMessage message;

	LoadMessagesRunnable(ChatFragment chatFragment, ChatMessage message) {

		this.chatFragment = chatFragment;
		this.message = message;
	}

	@Override
	public void run() {

		Log.e("Step :", message.sendStatus);

		// sendStatus must be non-null, since it is logged and compared here. For example, "sent"
		// with deleteFlag false appends the message, while "read" or a set deleteFlag triggers the
		// reload.
		if (!message.sendStatus.equals("delivered") && !message.sendStatus.equals("read")  && !GlobalArea.deleteFlag) {
			Log.e("Step :", "13");
			// The fragment list and the adapter are each updated, and the scroll uses size() - 1
			// taken after the add, which is the new last index.
			chatFragment.messages.add(message);
			chatFragment.adapter.addMessage(message);
			chatFragment.recyclerView.getLayoutManager().scrollToPosition(chatFragment.messages.size() - 1);
			try
			{
				// The user's lastMsgTime follows this message. A failed save is only logged,
				// and the message stays shown.
				chatFragment.user.lastMsgTime = message.timestamp;
				chatFragment.userDatabase.updateLastMsgTime(chatFragment.user);
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		} else {
			Log.e("Step :", "12");
			// Cleared before the reload, so one deletion causes only one full rebuild.
			GlobalArea.deleteFlag = false;
			try
			{
				if(chatFragment.user != null){
					// With a null user, the current messages list is kept and the adapter is
					// rebuilt on it.
					chatFragment.messages = chatFragment.messageDatabase.findByMessageId(chatFragment.user.uid);

				}
				chatFragment.adapter = new ChatAdapter(chatFragment.getActivity(), chatFragment,chatFragment.messages,"userChat",chatFragment,
						chatFragment,com.bumptech.glide.Glide.with(chatFragment));
				chatFragment.recyclerView.setAdapter(chatFragment.adapter);
				// The size check avoids scrolling to index -1 when the list is empty.
				if (chatFragment.messages.size() > 0)
					chatFragment.recyclerView.getLayoutManager().scrollToPosition(chatFragment.messages.size() - 1);
			}
			catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
