// Stand-in for the AdWhirl SDK, which is not to be had here: ads are not rebuilt.
package com.adwhirl;

public class AdWhirlTargeting {
	public static void setTestMode(boolean testMode) {
	}
}
