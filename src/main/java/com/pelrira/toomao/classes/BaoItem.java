package com.pelrira.toomao.classes;

/**
 * Row type of the enrolment list screen; it carries no fields of its own.
 */
public class BaoItem {
}
