/*
 * Carries only a topic id, read through its getter.
 */
package com.pelrira.toomao.classes;

/**
 * A topic of a regional page; its id opens the topic.
 */
public class Topic {
	private String id;

	public String getId() {
		return id;
	}
}
