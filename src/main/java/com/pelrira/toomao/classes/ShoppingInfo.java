package com.pelrira.toomao.classes;

/**
 * Row type of the shop tab list; it carries no fields of its own.
 */
public class ShoppingInfo {
}
