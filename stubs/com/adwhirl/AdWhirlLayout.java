// Stand-in for the AdWhirl SDK, which is not to be had here: an empty ad bar that shows no
// ad and calls no network.
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	public AdWhirlLayout(Activity context, String key) {
		super(context);
	}
}
