/*
 * Contract for objects whose execution scope, any Object, can be read and replaced.
 */
package com.pelrira.toomao.eventbus;

public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object executionScope);
}
