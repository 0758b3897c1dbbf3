// Stand-in for the chat SDK: checked exception of the chat server calls.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
