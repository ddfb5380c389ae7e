/*
 * An activity with no screen of its own that passes its launching intent to a statically
 * registered listener and closes at once. If setWeiboListener has not been called first, the
 * intent is dropped.
 */
package com.velberia.wps.showtime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WBEntryActivity extends Activity {

	private static IWBListener mWeiboListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
		finish();
	}
	
	private void handle(Intent intent) {
		if (mWeiboListener != null) {
			mWeiboListener.handleIntent(intent);
		}
	}
	
	public interface IWBListener {
		void handleIntent(Intent intent);
	}
	
	public static void setWeiboListener(IWBListener listener) {
		mWeiboListener = listener;
	}
	
}
