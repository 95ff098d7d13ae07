/*
 * A RelativeLayout that scales its own measured size, and RelativeLayout then measures the
 * children within the new specs. init takes the requested size, padding and margin from the layout
 * attributes. onMeasure builds exact specs from the parent or screen size for match-parent, from
 * the background's intrinsic size for wrap-content, or from the fixed size times the x and y
 * factors from Widget.getScaleParams. Padding and margin are applied once, after the first scaled
 * pass.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import kr.valdarix.andro2d.util.IntPair;

public class RelativeLayoutEx extends RelativeLayout implements FWidget {
	/**
	 * Requested size; WRAP_CONTENT when the attributes give none.
	 */
	private int width, height;
	private RectS paddingRect;
	private RectS marginRect;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Base sizes kept after the first pass while non-zero, including a negative constant from a
	 * missing background.
	 */
	private int specWidth, specHeight;
	
	public RelativeLayoutEx(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public RelativeLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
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
		
		// Factors of exactly 1.0 skip all scaling and leave padding and margin unapplied.
		if (scaleDisplayMetrics.xdpi == 1.0f && scaleDisplayMetrics.ydpi == 1.0f) 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			int newWidthMeasureSpec = 0, newHeightMeasureSpec = 0;
			View parent = (View)getParent();
			// Match-parent becomes the exact screen width when the parent reports 0 or is as wide
			// as the screen, and otherwise the parent's current width.
			if (width == LayoutParams.MATCH_PARENT) {
				int widthSize = parent != null ? parent.getWidth() : 0;
				if (widthSize == 0 || widthSize == displayMetrics.widthPixels) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY);
					newWidthMeasureSpec = widthMeasureSpec;
				}else widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
			}else if (width == LayoutParams.WRAP_CONTENT && specWidth == 0) {
				// Wrap-content takes its base size from the background, or is the WRAP_CONTENT
				// constant, and keeps it after the first pass.
				specWidth = getBackground() != null ? getBackground().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT; 
			}else if (specWidth == 0) specWidth = width;
			
			// The scaled size is truncated, not rounded: a base of 101 with a factor of 1.5 gives
			// 151.5, cut to 151.
			if (specWidth > 0 && newWidthMeasureSpec == 0) newWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(specWidth * scaleDisplayMetrics.xdpi), MeasureSpec.EXACTLY);
			else newWidthMeasureSpec = widthMeasureSpec;
			
			// Height follows the width rules with the parent height, the screen height, the
			// background's intrinsic height and the y factor.
			if (height == LayoutParams.MATCH_PARENT) {
				int heightSize = parent != null ? parent.getHeight() : 0;
				if (heightSize == 0 || heightSize == displayMetrics.heightPixels) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.EXACTLY);
					newHeightMeasureSpec = heightMeasureSpec;
				}else heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			}else if (height == LayoutParams.WRAP_CONTENT && specHeight == 0) {
				specHeight = getBackground() != null ? getBackground().getIntrinsicHeight() : LayoutParams.WRAP_CONTENT; 
			}else if (specHeight == 0) specHeight = height;
			
			if (specHeight > 0 && newHeightMeasureSpec == 0) newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(specHeight * scaleDisplayMetrics.ydpi), MeasureSpec.EXACTLY);
			else newHeightMeasureSpec = heightMeasureSpec;
			
			// RelativeLayout measures its children within these specs.
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
			
			// Applied after measuring and then cleared, so only the first scaled pass sets padding
			// and margin.
			if (paddingRect != null) Widget.setPadding(scaleDisplayMetrics, Widget.getDensity(), paddingRect, this);
			paddingRect = null;
			
			if (marginRect != null) Widget.setMargin(scaleDisplayMetrics, Widget.getDensity(), marginRect, this);
			marginRect = null;
		}
	}
}
