/*
 * Pairs a chat message with a selection flag. It copies every field into this subclass and also
 * keeps the original object, so the wrapper works wherever a ChatMessage is expected while getChat
 * returns the source instance.
 */
package com.torroza.chdev.ks.firebasechat.model;

/**
 * This is a wrapper class that is used for helping chat messages to become selectable
 */
public class ChatMessageWrapper extends ChatMessage {
    private ChatMessage chat;
    private boolean selected;

    public ChatMessageWrapper(ChatMessage chat, boolean isSelected) {
        super(chat.uId
        ,chat.sender
        ,chat.receiver
        ,chat.senderUid,chat.receiverUid
        ,chat.message
        ,chat.timestamp
        ,chat.sendTime,chat.filepath,chat.localFilepath
        ,chat.messageId
        ,chat.read
        ,chat.sendStatus
        ,chat.mediaType);

        // Set separately because the superclass constructor has no parameters for these two
        // fields.
        sourceTimeStamp = chat.sourceTimeStamp;
        starred = chat.starred;
        this.chat = chat;
        this.selected = isSelected;
    }
    public ChatMessage getChat() {
        return chat;
    }
    public void setSelected(boolean value)
    {
        selected = value;
    }
    public boolean isSelected()
    {
        return selected;
    }
}
