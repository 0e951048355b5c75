package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The me tab's tabs (subscriptions, favourites): a TabPageIndicator.
 */
public class UserChildTabIndicator extends TabPageIndicator {

	public UserChildTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
