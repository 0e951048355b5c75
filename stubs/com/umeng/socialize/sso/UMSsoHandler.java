/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the single-sign-on handler
 * type whose authorizeCallBack the activities' onActivityResult call. The stand-in's sign-in
 * starts no activity for a result, so authorizeCallBack has nothing to finish and does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
