package com.easemob.chat;

/**
 * Stand-in for the chat SDK's MessageBody (com.easemob.chat, 2.x): the content of a message;
 * TextMessageBody is the only kind the app sends.
 */
public abstract class MessageBody {
}
