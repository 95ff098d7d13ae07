/*
 * A ProgressBar that scales its measured size by the x and y factors from Widget.getScaleParams.
 * init reads the requested size, padding and margin from the layout attributes, defaulting the
 * size to WRAP_CONTENT. onMeasure gives match-parent the exact parent or screen size, wrap-content
 * the progress drawable's intrinsic size, and a fixed size its scaled value, then applies padding
 * and margin once. The drawable-taking constructor runs init first and then sets the background.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import kr.valdarix.andro2d.util.IntPair;

public class ProgressBarEx extends ProgressBar implements FWidget  {
	/**
	 * Requested size from the attributes; WRAP_CONTENT when no size is given.
	 */
	private int width, height;
	private RectS paddingRect;
	private RectS marginRect;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Base sizes captured on the first measure pass and kept while non-zero, so the progress
	 * drawable is read for its size only once.
	 */
	private int specWidth, specHeight;
	
	public ProgressBarEx(Context context) {
		super(context);	
		init(context, null, 0);
	}
	
	public ProgressBarEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ProgressBarEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Built with no attributes, so the size is WRAP_CONTENT and no padding or margin is stored;
	 * the base size comes from the progress drawable, not this background.
	 */
	public ProgressBarEx(Context context, Drawable background) {
		super(context);
		init(context, null, 0);
		
		setBackgroundDrawable(background);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		displayMetrics = getContext().getResources().getDisplayMetrics();
		
		IntPair userResolution = Widget.determineResolution(attrs);
		width = userResolution != null ? userResolution.getInt1() : LayoutParams.WRAP_CONTENT;
		height = userResolution != null ? userResolution.getInt2() : LayoutParams.WRAP_CONTENT;
		paddingRect = Widget.determinePadding(attrs);
		marginRect = Widget.determineMargin(attrs);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayMetrics == null) displayMetrics = getContext().getResources().getDisplayMetrics();
		UserDisplayMetrics scaleDisplayMetrics = Widget.getScaleParams(displayMetrics);
		
		// With both factors exactly 1.0 the incoming specs pass straight through, and the stored
		// padding and margin are never applied.
		if (scaleDisplayMetrics.xdpi == 1.0f && scaleDisplayMetrics.ydpi == 1.0f) 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			// A non-zero new spec means the match-parent branch has already fixed the size at the
			// screen dimension.
			int newWidthMeasureSpec = 0, newHeightMeasureSpec = 0;
			View parent = (View)getParent();
			
			// A parent that is not laid out yet reports 0, which is treated like a screen-wide
			// parent and measured at the exact screen width.
			if (width == LayoutParams.MATCH_PARENT) {
				int widthSize = parent != null ? parent.getWidth() : 0;
				if (widthSize == 0 || widthSize == displayMetrics.widthPixels) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY);
					newWidthMeasureSpec = widthMeasureSpec;
				}else {
					// Any other parent width is used as it is, without scaling.
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				}
			}else if (width == LayoutParams.WRAP_CONTENT && specWidth == 0) {
				// Wrap-content uses the progress drawable's intrinsic size, not the background,
				// and falls back to the WRAP_CONTENT constant.
				specWidth = getProgressDrawable() != null ? getProgressDrawable().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT; 
			}else if (specWidth == 0) specWidth = width;
			
			// Rounds to the nearest pixel, e.g. 40 * 1.5 gives an exact 60. If the base is 0 or
			// below the incoming spec passes through.
			if (specWidth > 0 && newWidthMeasureSpec == 0) newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specWidth * scaleDisplayMetrics.xdpi), MeasureSpec.EXACTLY);
			else newWidthMeasureSpec = widthMeasureSpec;
			
			// Height mirrors width with the parent height, the screen height, the progress
			// drawable's intrinsic height and the y factor.
			if (height == LayoutParams.MATCH_PARENT) {
				int heightSize = parent != null ? parent.getHeight() : 0;
				if (heightSize == 0 || heightSize == displayMetrics.heightPixels) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.EXACTLY);
					newHeightMeasureSpec = heightMeasureSpec;
				}else {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				}
			}else if (height == LayoutParams.WRAP_CONTENT && specHeight == 0) {
				specHeight = getProgressDrawable() != null ? getProgressDrawable().getIntrinsicHeight() : LayoutParams.WRAP_CONTENT; 
			}else if (specHeight == 0) specHeight = height;
			
			// E.g. a base of 7 with a y factor of 1.5 gives 10.5, which Math.round makes 11; a
			// WRAP_CONTENT base of -2 keeps the incoming spec.
			if (specHeight > 0 && newHeightMeasureSpec == 0) newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specHeight * scaleDisplayMetrics.ydpi), MeasureSpec.EXACTLY);
			else newHeightMeasureSpec = heightMeasureSpec;
			
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
			
			// Padding and margin are scaled and applied after super.onMeasure, then set to null so
			// only the first scaled pass applies them.
			if (paddingRect != null) Widget.setPadding(scaleDisplayMetrics, Widget.getDensity(), paddingRect, this);
			paddingRect = null;
			
			if (marginRect != null) Widget.setMargin(scaleDisplayMetrics, Widget.getDensity(), marginRect, this);
			marginRect = null;
		}
	}
}
