/*
 * Background thread that waits three seconds and then stops common.ringtone if it is still
 * playing.
 */
package com.pelrira.toomao.common;

class RingtoneStopThread extends Thread {
    final Common common;

    RingtoneStopThread(Common common) {
        this.common = common;
    }

    @Override
    public void run() {
        try {
            // Only this thread sleeps. An interrupt, or a null ringtone, ends run quietly through
            // the catch.
            Thread.sleep(3000L);
            if (common.ringtone.isPlaying())
                common.ringtone.stop();
        } catch (Exception e) {
        }
    }
}
