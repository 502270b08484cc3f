/*
 * Callback delivering a loaded Message2 list, or an error message instead.
 */
package com.belralio.mechatlibrary.c;

import com.belralio.mechatlibrary.model.Message2;

import java.util.List;

public interface MessageListCallback {

    void onError(String message);

    void onListLoaded(List<Message2> list);

}
