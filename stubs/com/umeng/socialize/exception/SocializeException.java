/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the error type that
 * SocializeListeners.UMAuthListener.onError receives. The stand-in's sign-in never fails, so
 * nothing here raises it.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;
}
