/*
 * Callback reporting one Message2 result: the message on success, or the message and response on
 * failure.
 */
package com.belralio.mechatlibrary.c;

import com.belralio.mechatlibrary.model.Message2;

public interface MessageCallback {

    public void onSuccess(Message2 message);

    public void onFailure(Message2 message, String response);
}
