/*
 * Texture whose pixels come from an Android drawable resource, decoded at the texture's width and
 * height when the bitmap is needed.
 */
package kr.valdarix.andro2d.drawable.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import kr.valdarix.andro2d.util.BitmapUtil;

public class ResourceTexture extends BaseTexture {
	public ResourceTexture(Context context, int resourceID, int width, int height, Option option) {
		super(context, width, height, option);
		this.resourceID = resourceID;
	}

	public ResourceTexture(Context context, int resourceID, Option option) {
		super(context, option);
		this.resourceID = resourceID;
		// resourceID must be set first, because initializeResource reads the field, not its
		// argument, to size the texture from the drawable's intrinsic dimensions.
		initializeResource(resourceID);
	}

	public ResourceTexture(Context context, int resourceID) {
		this(context, resourceID, Option.DEFAULT);
	}

	public ResourceTexture(Context context, int resourceID, int width, int height) {
		this(context, resourceID, width, height, Option.DEFAULT);
	}

	private void initializeResource(int resourceID) {
		Drawable drawable = this.getContext().getResources().getDrawable(this.resourceID);
		this.setSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	@Override
	protected Bitmap loadBitmap() {
		// The sized constructors skip the drawable lookup, so the decode size is whatever width
		// and height were passed to them.
		return BitmapUtil.getBitmapFromResource(this.getContext(), this.resourceID, this.getWidth(), this.getHeight());
	}

	@Override
	public String describe() {
		return "ResourceTexture: " + Integer.toHexString(this.resourceID);
	}

	private int resourceID = -1;
}
