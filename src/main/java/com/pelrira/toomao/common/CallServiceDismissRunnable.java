/*
 * Delayed task that dismisses the dialog held by the given CallServiceListener, which posts it
 * five seconds after dialing.
 */
package com.pelrira.toomao.common;

class CallServiceDismissRunnable implements Runnable {
    final CallServiceListener listener;

    CallServiceDismissRunnable(CallServiceListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.dialog.dismiss();
    }
}
