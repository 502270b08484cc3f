package com.pelrira.toomao.tagrelativelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One calculation pass over a graph of layout properties: it calculates every property whose
 * parents are ready, and those properties pass the pass on to their children.
 */
public class TagLayoutContext {

	private final List<ITagLayoutProperty> properties = new ArrayList<ITagLayoutProperty>();

	public void addProperty(ITagLayoutProperty property) {
		properties.add(property);
	}

	/** Forgets all values, then calculates every property that can be. */
	public void calculateAll() {
		for (ITagLayoutProperty property : properties) {
			property.invalidte();
		}
		for (ITagLayoutProperty property : properties) {
			if (!property.isValueReady()) {
				property.calculate(this);
			}
		}
	}
}
