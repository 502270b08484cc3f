/*
 * Animator listener that sets an ImageView's picture to a given drawable resource when the
 * animation starts, so the new image shows for the whole animation.
 */
package com.pelrira.toomao.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

class ImageResourceAnimatorListener extends AnimatorListenerAdapter {
    final Common common;
    final ImageView view;
    final int res;

    ImageResourceAnimatorListener(Common common, ImageView view, int res) {
        this.common = common;
        this.view = view;
        this.res = res;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // res must be a valid drawable resource id.
        view.setImageResource(res);
    }
}
