// Plain stand-in for the ad SDK, which is not in this repo: the banner view, a solid box of its
// size whose load is always received.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class h extends View implements a_2 {
	private final g size;
	private c_2 listener;

	public h(Activity activity, g size, String adUnitId) {
		super(activity);
		this.size = size;
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdListener(c_2 listener) {
		this.listener = listener;
	}

	/**
	 * Always received at once here; the SDK's banner loads over the network and can fail.
	 */
	public void loadAd() {
		listener.a(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}
}
