package com.pelrira.toomao.tagrelativelayout;

/**
 * One calculation pass over a graph of layout properties, handed from each property to the
 * properties it calculates.
 */
public class TagLayoutContext {
}
