package com.easemob;

/**
 * Stand-in for the chat SDK's EMCallBack (com.easemob, 2.x): the result of an asynchronous chat
 * call (login, logout, sendMessage), answered on the chat stand-in's own thread.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
