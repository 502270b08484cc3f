package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the chat SDK's EMConversation (com.easemob.chat, 2.x): one user's messages with one
 * peer, oldest first, kept in memory by the chat stand-in.
 */
public class EMConversation {
	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

	/** The live message list, oldest first. */
	public List<EMMessage> getAllMessages() {
		// This holds the whole history; the SDK's list holds only the messages loaded into memory
		// so far.
		return messages;
	}

	/** The newest message, or null when the conversation is empty. */
	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	/** Appends the message unless a message with its id is already here. */
	public void addMessage(EMMessage message) {
		synchronized (messages) {
			for (EMMessage m : messages) {
				if (m.getMsgId().equals(message.getMsgId())) {
					return;
				}
			}
			messages.add(message);
		}
	}

	/** Removes all messages of this conversation. */
	public void clear() {
		messages.clear();
	}
}
