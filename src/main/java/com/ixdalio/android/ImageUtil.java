/*
 * Builds a copy of a bitmap wrapped in a soft halo: its alpha is blurred outward into a larger
 * mask, and the original is drawn back inside it.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageUtil {

	private static void setPremultiplied(Bitmap bitmap) {
		if (!bitmap.isPremultiplied() && bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.hasAlpha()) {
			bitmap.setPremultiplied(true);
		}
	}

	/**
	 * The radius is 3 dp in pixels, for example 6 px at density 2.0.
	 */
	public static Bitmap createShadowBitmap(Context context, Bitmap bitmap) {
		return createShadowBitmap(bitmap, Math.round(3f * context.getResources().getDisplayMetrics().density));
	}

	public static Bitmap createShadowBitmap(Bitmap bitmap, int radius) {
		BlurMaskFilter blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);
		int[] offsetXY = new int[2];
		// extractAlpha returns a grown mask with negative offsets; the mutable ARGB_8888 copy lets
		// the Canvas draw in colour, and drawing at the negated offsets lines the original up
		// inside the halo.
		Bitmap dstBmp = bitmap.extractAlpha(shadowPaint, offsetXY);
		dstBmp = dstBmp.copy(Bitmap.Config.ARGB_8888, true);
		setPremultiplied(dstBmp);
		Canvas c = new Canvas(dstBmp);
		c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);
		return dstBmp;
	}
}
