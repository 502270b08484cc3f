/*
 * Task that registers the given tag set with JPush, passing no alias, and sends the result to
 * common.mTagsCallback. RetrySetAliasAndTagsRunnable repeats this same call after a timeout.
 */
package com.pelrira.toomao.common;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

class SetAliasAndTagsRunnable implements Runnable {
    final Common common;
    final Activity context;
    /**
     * Raw Set, passed through unchanged as the tags argument of setAliasAndTags.
     */
    final Set tagSet;

    SetAliasAndTagsRunnable(Common common, Activity context, Set tagSet) {
        this.common = common;
        this.context = context;
        this.tagSet = tagSet;
    }

    public void run() {
        JPushInterface.setAliasAndTags(context, null, tagSet, common.mTagsCallback);
    }
}
