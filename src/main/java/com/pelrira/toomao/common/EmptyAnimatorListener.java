/*
 * Animator listener that reacts to no event: onAnimationEnd has an empty body, and the other
 * callbacks keep the adapter's no-op defaults.
 */
package com.pelrira.toomao.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EmptyAnimatorListener extends AnimatorListenerAdapter {
    final Common common;

    EmptyAnimatorListener(Common common) {
        this.common = common;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
