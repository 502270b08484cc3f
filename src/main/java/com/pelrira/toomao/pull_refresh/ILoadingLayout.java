/*
 * Setter contract for a loading layout: its pull, release and refreshing labels, last-updated
 * text, loading drawable and text typeface.
 */
package com.pelrira.toomao.pull_refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

    void setLoadingDrawable(Drawable loadingDrawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);

}
