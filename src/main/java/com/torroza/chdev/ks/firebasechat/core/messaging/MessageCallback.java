/*
 * Results of ChatNotifier sends, delivered on the main thread. Implementers must supply the two
 * abstract methods; update and typing changes default to doing nothing.
 */
package com.torroza.chdev.ks.firebasechat.core.messaging;

import com.torroza.chdev.ks.firebasechat.model.ChatMessage;

/**
 * Outcome of handing a message to ChatNotifier.
 */
public interface MessageCallback {
    /**
     * The message was handed to FCM.
     */
    void onMessageSent(ChatMessage sentMessage);

    /**
     * The error is readable text, either "Message not sent" or that text followed by the network
     * error.
     */
    void onSendError(String error);

    default void onMessageUpdated(ChatMessage message) {
    }

    default void onTypingChanged(String isTyping) {
    }
}
