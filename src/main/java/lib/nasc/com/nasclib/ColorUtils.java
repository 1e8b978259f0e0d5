/*
 * Returns a half-transparent white or black overlay, whichever contrasts with the given color.
 */
package lib.nasc.com.nasclib;

import android.graphics.Color;

public class ColorUtils {
	public static int getInvertColor(int color) {
		float[] hsv = new float[] { 0, 0, 1 };
		Color.colorToHSV(color, hsv);
		// For example, pure red (s=1, v=1) gives 0.5 and gets white, while white (s=0, v=1) gives
		// 1 and gets black.
		if ((1 - hsv[1] + hsv[2]) / 2 < 0.6f)
			return 0x80ffffff;
		else
			return 0x80000000;
	}
}
