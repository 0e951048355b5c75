package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's channel tabs: a TabPageIndicator.
 */
public class ChildTabIndicator extends TabPageIndicator {

	public ChildTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
