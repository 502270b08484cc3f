/*
 * Task that ChatLoginWithUiCallback posts to the UI thread after a successful chat login; its run
 * body does nothing.
 */
package com.pelrira.toomao.common;

class LoginChatRunnable implements Runnable {
    final ChatLoginWithUiCallback listener;

    LoginChatRunnable(ChatLoginWithUiCallback listener) {
        this.listener = listener;
    }

    public void run() {
    }
}
