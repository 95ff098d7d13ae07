/*
 * Lets BaseTexture load its image from an Android asset. The constructor decodes only the asset's
 * header to learn the image size. loadBitmap decodes the full image later, when BaseTexture
 * uploads it.
 */
package kr.valdarix.andro2d.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import kr.valdarix.andro2d.util.BitmapUtil;
import kr.valdarix.andro2d.util.Debug;

/**
 * A texture read from an asset; its size is the image's, read from the asset's header at
 * construction (0 x 0 when the asset cannot be read).
 */
public class AssetTexture extends BaseTexture {
	private final String assetPath;

	public AssetTexture(Context context, String assetPath) {
		this(context, assetPath, Option.DEFAULT);
	}

	public AssetTexture(Context context, String assetPath, Option option) {
		super(context, option);
		this.assetPath = assetPath;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating any pixels.
		bounds.inJustDecodeBounds = true;
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			// describe() can already name the asset here, because assetPath was set above.
			Debug.e(e.getMessage() + " " + describe());
		}
		// The max with 0 turns a negative or untouched size into 0 x 0, which TMXTileSet's
		// setImageSource rejects as an unreadable image.
		setSize(Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
	}

	public String getName() {
		return assetPath;
	}

	@Override
	protected Bitmap loadBitmap() {
		return BitmapUtil.getBitmapFromAsset(getContext(), assetPath);
	}

	@Override
	public String describe() {
		return "AssetTexture: " + assetPath;
	}
}
