/*
 * Retry task for JPush registration. It repeats setAliasAndTags with the context and tag set
 * stored in the given TagAliasResultCallback and reports through common.mTagsCallback.
 */
package com.pelrira.toomao.common;

import cn.jpush.android.api.JPushInterface;

class RetrySetAliasAndTagsRunnable implements Runnable {
    final TagAliasResultCallback listener;

    RetrySetAliasAndTagsRunnable(TagAliasResultCallback listener) {
        this.listener = listener;
    }

    public void run() {
        JPushInterface.setAliasAndTags(listener.context, null, listener.tagSet, listener.common.mTagsCallback);
    }
}
