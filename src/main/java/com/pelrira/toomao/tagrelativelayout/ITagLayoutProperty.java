/*
 * Declares a view-owned layout value, computed through a TagLayoutContext and linked to parent and
 * child properties.
 */
package com.pelrira.toomao.tagrelativelayout;

import android.view.View;

import java.util.List;

public interface ITagLayoutProperty {

	public int getValue();

	public View getOwner();

	public boolean isValueReady();

	public String getExpression();

	public void calculate(TagLayoutContext ctx);

	public List<ITagLayoutProperty> getChildren();

	public List<ITagLayoutProperty> getParents();

	public void invalidte();

	public boolean canCalcuate();
}
