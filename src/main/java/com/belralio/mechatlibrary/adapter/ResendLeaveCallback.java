/*
 * Handles the result of resending a message as a leave message. On success it marks the held row
 * arrived, updates the store and refreshes the list. On failure it marks the row failed and only
 * refreshes, so the stored copy keeps its old status.
 */
package com.belralio.mechatlibrary.adapter;

import com.belralio.mechatlibrary.c.MessageCallback;
import com.belralio.mechatlibrary.model.Message2;
import com.belralio.mechatlibrary.utils.Logger;

/**
 * 重发留言消息回调
 *
 * @项目名 mechatlibrary
 */
class ResendLeaveCallback implements MessageCallback {
    final ChatMsgAdapter.MessageItem holder;

    ResendLeaveCallback(ChatMsgAdapter.MessageItem holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Message2 msg) {
        holder.message.setStatus(Message2.STATUS_ARRIVED);
        holder.adapter.messageStore.updateMessage(holder.message);
        holder.adapter.notifyDataSetChanged();
        Logger.debug("ChatMsgAdapter", "resend MCLeaveMessage suc");
    }

    @Override
    public void onFailure(Message2 msg, String reason) {
        holder.message.setStatus(Message2.STATUS_FAILURE);
        holder.adapter.notifyDataSetChanged();
    }
}
