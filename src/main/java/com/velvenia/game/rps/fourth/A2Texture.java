package com.velvenia.game.rps.fourth;

import android.content.Context;
import android.graphics.Bitmap;

import kr.valdarix.andro2d.drawable.texture.BaseTexture;
import kr.valdarix.andro2d.drawable.texture.Option;
import kr.valdarix.andro2d.util.BitmapUtil;

/**
 * A texture of a given size read from an .a2 asset (a plain image; nothing is decoded). An image
 * of another size is scaled to the given one.
 */
public final class A2Texture extends BaseTexture {
	private final String assetPath;

	public A2Texture(Context context, String assetPath, int width, int height) {
		super(context, width, height, Option.DEFAULT);
		this.assetPath = assetPath;
	}

	@Override
	protected Bitmap loadBitmap() {
		Bitmap bitmap = BitmapUtil.getBitmapFromAsset(getContext(), assetPath);
		// A null bitmap is returned as is; scaling happens only when either side differs from the
		// size given to the constructor.
		if (bitmap != null && (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight())) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
			// The sizes differ here, so createScaledBitmap returned a new bitmap and the unscaled
			// one can be recycled.
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}

	@Override
	public String describe() {
		return "A2Texture: " + assetPath;
	}
}
