/*
 * Passed to ArcAnimator.createArcAnimator to choose which way the arc bows.
 */
package com.pelrira.toomao.arcanimator;

/**
 * The side, seen along the direction of travel, to which an ArcAnimator's arc bows out.
 */
public enum Side {
	LEFT, RIGHT
}
