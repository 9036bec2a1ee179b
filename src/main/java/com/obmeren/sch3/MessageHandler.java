/*
 * Runs view changes on the main looper, so code on other threads, such as the renderer, can
 * request them by posting a what code.
 */
package com.obmeren.sch3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Runs the banner and splash requests of MainActivity and DRenderer on the main thread: 0 hides
 * the banner, 1 shows it, 2 asks it for an ad, 3 shows the splash and 4 hides it.
 */
class MessageHandler extends Handler {
	
	public MessageHandler() {
		super(Looper.getMainLooper());
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Read for each message, so it acts on whichever activity is current when the message
		// runs.
		MainActivity activity = MainActivity.instance;
		
		switch (msg.what) {
			case 0:
				activity.adView.setVisibility(View.GONE);
				break;
				
			case 1:
				activity.adView.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				activity.adView.loadAd();
				break;
				
			case 3:
				activity.showSplash();
				break;
				
			case 4:
				activity.hideSplash();
				break;
		}
	}
}
