/*
 * Callback reporting a string result: an error text or a success message.
 */
package com.belralio.mechatlibrary.c;

public interface ResultCallback {

    void onFailed(String error);
    void onSuccess(String message);
}
