/*
 * Finishes the fallback send that starts when no service is online, reaching the row through its
 * parent callback. Success marks the message arrived, updates the store and refreshes the list.
 * Failure marks it failed and refreshes without writing to the store.
 */
package com.belralio.mechatlibrary.adapter;

import com.belralio.mechatlibrary.c.MessageCallback;
import com.belralio.mechatlibrary.model.Message2;

/**
 * 客服不在线时改为重发留言的回调
 *
 * @项目名 mechatlibrary
 */
class ResendRedirectCallback implements MessageCallback {
    final ResendMsgCallback parent;

    ResendRedirectCallback(ResendMsgCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Message2 msg) {
        parent.holder.message.setStatus(Message2.STATUS_ARRIVED);
        parent.holder.adapter.messageStore.updateMessage(parent.holder.message);
        parent.holder.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Message2 msg, String reason) {
        parent.holder.message.setStatus(Message2.STATUS_FAILURE);
        parent.holder.adapter.notifyDataSetChanged();
    }
}
