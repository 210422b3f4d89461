/*
 * Converts dp to pixels at the display's density: 10 dp at density 2.75 is 27.5, which rounds to
 * 28.
 */
package com.pelronor.si.cd.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Pixels for dp at the screen's density, rounded.
	 */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
