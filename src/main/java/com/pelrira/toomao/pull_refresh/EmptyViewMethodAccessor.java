/*
 * Declares an internal and a public method that each take a View to use as the empty view.
 */
package com.pelrira.toomao.pull_refresh;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public void setEmptyViewInternal(View paramView);

    public void setEmptyView(View paramView);
}
