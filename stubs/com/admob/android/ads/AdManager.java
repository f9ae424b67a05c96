// Stand-in for the AdMob SDK, which is not to be had here: ads are not rebuilt.
package com.admob.android.ads;

public class AdManager {
	public static void setTestDevices(String[] devices) {
	}
}
