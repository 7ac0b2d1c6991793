/*
 * Converts dp to pixels using the display metrics of the given context's resources.
 */
package com.renratro.easy_car.common.tools;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public class MeasureTools {

	public static float dp2px(Context context, float dp) {
		// Example: 10 dp at density 2.0 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
