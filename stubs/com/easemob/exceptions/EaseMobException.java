package com.easemob.exceptions;

/**
 * Stand-in for the chat SDK's EaseMobException (com.easemob.exceptions, 2.x): the checked error
 * of the chat calls, e.g. reading a message attribute that the message does not have.
 */
public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
