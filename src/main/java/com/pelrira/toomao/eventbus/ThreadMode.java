/*
 * Four named thread modes, declared as bare constants with no fields or behaviour.
 */
package com.pelrira.toomao.eventbus;

public enum ThreadMode {

    PostThread,

    MainThread,

    BackgroundThread,

    Async


}
