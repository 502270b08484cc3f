/*
 * Callback for an operation with no result: success, or failure with an error string.
 */
package com.belralio.mechatlibrary.c;

public interface SimpleCallback {

    public void onSuccess();


    public void onFailure(String error);
}
