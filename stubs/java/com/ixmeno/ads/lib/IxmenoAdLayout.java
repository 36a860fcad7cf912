package com.ixmeno.ads.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner view: an empty view that can be removed from its parent.
 */
public class IxmenoAdLayout extends View {

	public IxmenoAdLayout(Context oContext) {
		super(oContext);
	}

	public void remove() {
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
