package com.pelrira.toomao.classes;

/**
 * Element type of AllSearchGoods; no reader uses its fields.
 */
public class SearchGoods {
}
