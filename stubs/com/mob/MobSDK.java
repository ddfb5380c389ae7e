package com.mob;

import android.content.Context;

/**
 * Stand-in for the share SDK's start-up call (the SDK is not served by any registry). There is
 * nothing to start: sharing goes through the system share sheet.
 */
public class MobSDK {

	public static void init(Context context) {
	}
}
