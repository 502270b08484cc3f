/*
 * Callback for sending one Message2, reporting it with the response text on failure.
 */
package com.belralio.mechatlibrary.c;

import com.belralio.mechatlibrary.model.Message2;

public interface SendCallback {

    public void onSuccess(Message2 message);

    public void onFailure(Message2 message, String response);
}
