package lib.nasc.com.nasclib;

import android.util.Log;

/**
 * Holds all the constants needed for the clock, it's art packs, and other
 * applications.
 * 
 * 
 */
public class Constants {

	// Set to true to show some LOGD tags and debugging.
	public static final boolean LOGD = true;
	public static final String LOG_TAG = "PixelArtClockDebug";

	/*
	 * Constants needed to show all the assets available for the clock.
	 */
	public static int COLORS_COUNT = 52;
	public static int DECORATIONS_COUNT = 12;
	public static int THEMES_COUNT = 5;

	/**
	 * Messages go to LOG_TAG only while LOGD is true. Since LOGD is a final constant, this check
	 * is fixed at build time.
	 */
	public static void log(String msg) {
		if (LOGD) {
			Log.d(Constants.LOG_TAG, msg);
		}
	}
}
