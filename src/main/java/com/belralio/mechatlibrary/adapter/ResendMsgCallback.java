/*
 * Handles the result of resending a chat message. Success copies the server's content and status
 * onto the row's message, saves it and refreshes the list. When the reason is "no service online"
 * and the kind is 0 (text), it sends the same message again through a redirect callback instead of
 * marking it failed. Any other failure marks the message failed, saves it and refreshes.
 */
package com.belralio.mechatlibrary.adapter;

import com.belralio.mechatlibrary.MessageSender;
import com.belralio.mechatlibrary.c.SendCallback;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.utils.Logger;

/**
 * 重发消息的回调
 *
 * @项目名 mechatlibrary
 */
class ResendMsgCallback implements SendCallback {
    final ChatMsgAdapter.MessageItem holder;

    ResendMsgCallback(ChatMsgAdapter.MessageItem holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Message2 msg) {
        holder.message.setContent(msg.getContent());
        holder.message.setStatus(msg.getStatus());
        holder.adapter.messageStore.saveMessage(holder.message);
        holder.adapter.notifyDataSetChanged();
        Logger.debug("ChatMsgAdapter", "resend msg suc");
    }

    @Override
    public void onFailure(Message2 msg, String reason) {
        if ("no service online".equals(reason)) {
            if (msg.getKind() == 0) {
                // The redirect callback keeps this object so it can reach the same row.
                MessageSender.getInstance().send(holder.message, new ResendRedirectCallback(this));
            }
        } else {
            holder.message.setStatus(Message2.STATUS_FAILURE);
            holder.adapter.messageStore.saveMessage(holder.message);
            holder.adapter.notifyDataSetChanged();
            Logger.debug("ChatMsgAdapter", "resend msg failed. reson = " + reason);
        }
    }
}
