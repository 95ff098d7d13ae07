package kr.valdarix.andro2d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets and resources.
 */
public final class BitmapUtil {
	private BitmapUtil() {
	}

	/**
	 * @return the decoded asset, or null when it cannot be read
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				// decodeStream gives null for data it cannot decode; that null is returned as it
				// is.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed once decoding ends, whether it succeeded or threw.
				in.close();
			}
		} catch (IOException e) {
			Debug.e(e.getMessage() + " asset: " + path);
			return null;
		}
	}

	/**
	 * Draws the drawable resource into a new width x height bitmap.
	 */
	public static Bitmap getBitmapFromResource(Context context, int id, int width, int height) {
		// The drawable is stretched to width x height, whatever its own size.
		Drawable drawable = context.getResources().getDrawable(id);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
