package com.pelrira.toomao.classes;

/**
 * Element type of AllHotGoods; no reader uses its fields.
 */
public class GoodInfo {
}
