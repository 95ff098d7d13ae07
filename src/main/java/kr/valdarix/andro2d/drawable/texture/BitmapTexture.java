package kr.valdarix.andro2d.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A texture over a bitmap the caller made; with bitmap recycling on, the bitmap is recycled after
 * the upload.
 */
public class BitmapTexture extends BaseTexture {
	private final Bitmap bitmap;

	public BitmapTexture(Context context, Bitmap bitmap, Option option) {
		// The size is taken from the bitmap at construction.
		super(context, bitmap.getWidth(), bitmap.getHeight(), option);
		this.bitmap = bitmap;
	}

	@Override
	protected Bitmap loadBitmap() {
		// Returns the caller's bitmap itself; flipping and recycling act on it.
		return bitmap;
	}

	@Override
	public String describe() {
		return "BitmapTexture: " + getWidth() + "x" + getHeight();
	}
}
