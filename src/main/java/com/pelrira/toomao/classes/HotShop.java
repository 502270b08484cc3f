package com.pelrira.toomao.classes;

/**
 * Element type of AllHotShop; no reader uses its fields.
 */
public class HotShop {
}
