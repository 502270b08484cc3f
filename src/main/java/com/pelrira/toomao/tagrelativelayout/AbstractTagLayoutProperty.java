/*
 * Holds one node of a dependency graph of integer values. Callers wire its edges by adding to the
 * live lists that getParents and getChildren return. calculate pushes values downward and leaves a
 * node that still has unready parents for a later pass. invalidte clears readiness downward so the
 * next calculate recomputes the affected nodes.
 */
package com.pelrira.toomao.tagrelativelayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the layout properties: keeps the owner view, the parents the value depends on and the
 * children that depend on it. A property calculates once all its parents are ready, then lets its
 * children try; invalidating it invalidates its children too. Its expression is the owner view's
 * tag, when that is text.
 */
public abstract class AbstractTagLayoutProperty implements ITagLayoutProperty {

	private final View owner;
	private final List<ITagLayoutProperty> parents = new ArrayList<ITagLayoutProperty>();
	private final List<ITagLayoutProperty> children = new ArrayList<ITagLayoutProperty>();
	/**
	 * Keeps its last value after invalidte; only valueReady shows whether it is current.
	 */
	private int value;
	private boolean valueReady;

	public AbstractTagLayoutProperty(View owner) {
		this.owner = owner;
	}

	/** Works the value out; every parent is ready when this is called. */
	protected abstract int calcuateInternal(TagLayoutContext ctx);

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public View getOwner() {
		return owner;
	}

	@Override
	public boolean isValueReady() {
		return valueReady;
	}

	@Override
	public String getExpression() {
		Object tag = owner.getTag();
		return tag instanceof String ? (String) tag : null;
	}

	@Override
	public void calculate(TagLayoutContext ctx) {
		// The ready check makes a node with several parents compute once. Example: C depends on A
		// and B. A computes and tries C, but B is not ready, so C waits. B computes and tries C,
		// and now C computes.
		if (valueReady || !canCalcuate()) {
			return;
		}
		value = calcuateInternal(ctx);
		valueReady = true;
		for (ITagLayoutProperty child : children) {
			child.calculate(ctx);
		}
	}

	@Override
	public List<ITagLayoutProperty> getChildren() {
		return children;
	}

	@Override
	public List<ITagLayoutProperty> getParents() {
		return parents;
	}

	@Override
	public void invalidte() {
		// Stops at nodes that are already invalid, so a shared descendant is visited once, and a
		// cycle still ends because the flag clears before recursing.
		if (!valueReady) {
			return;
		}
		valueReady = false;
		for (ITagLayoutProperty child : children) {
			child.invalidte();
		}
	}

	@Override
	public boolean canCalcuate() {
		// A node with no parents is a root and can always calculate.
		for (ITagLayoutProperty parent : parents) {
			if (!parent.isValueReady()) {
				return false;
			}
		}
		return true;
	}
}
