/*
 * A layout property whose computed value is a fixed default, zero until setDefault is called,
 * ignoring the context.
 */
package com.pelrira.toomao.tagrelativelayout;

import android.view.View;

public class NoCalculateLayoutProperty extends AbstractTagLayoutProperty
		implements ITagLayoutProperty {

	private int defaultValue = 0;

	public NoCalculateLayoutProperty(View owner) {
		super(owner);
	}

	public void setDefault(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	protected int calcuateInternal(TagLayoutContext ctx) {
		return defaultValue;
	}
}
