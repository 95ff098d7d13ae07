/*
 * A plain View whose measured size is scaled by the x and y factors from Widget.getScaleParams.
 * init stores the requested size, padding and margin from the attributes. onMeasure rewrites the
 * incoming specs in place: match-parent gets the exact parent or screen size, wrap-content the
 * background's intrinsic size, and a fixed size its scaled value. Padding and margin are then
 * applied once.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import kr.valdarix.andro2d.util.IntPair;

public class ViewEx extends View implements FWidget {
	private int width, height;
	private RectS paddingRect;
	private RectS marginRect;
	/**
	 * Set in init; onMeasure looks it up again if it is still null.
	 */
	private DisplayMetrics displayMetrics;
	
	/**
	 * Base sizes captured on the first measure pass; non-zero values, including the WRAP_CONTENT
	 * constant, are never recomputed.
	 */
	private int specWidth, specHeight;
	
	public ViewEx(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public ViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ViewEx(Context context, AttributeSet attrs, int defStyle) {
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
		
		// Factors of exactly 1.0 pass the specs through unchanged and leave padding and margin
		// unapplied.
		if (scaleDisplayMetrics.xdpi == 1.0f && scaleDisplayMetrics.ydpi == 1.0f) 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			int widthSize = 0, heightSize = 0;
			View parent = (View)getParent();
			// A match-parent size equal to the screen width, or to 0 with no laid-out parent, is
			// measured as the exact screen width; any other parent width is taken as it is, unscaled.
			if (width == LayoutParams.MATCH_PARENT) {
				widthSize = parent != null ? parent.getWidth() : 0;
				if (widthSize == 0 || widthSize == displayMetrics.widthPixels) {
					widthSize = displayMetrics.widthPixels;
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				}else {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				}
			}else if (width == LayoutParams.WRAP_CONTENT && specWidth == 0) {
				// With no background the base is the WRAP_CONTENT constant, which is not positive,
				// so the incoming spec is kept.
				specWidth = getBackground() != null ? getBackground().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT; 
			}else if (specWidth == 0) specWidth = width;
			
			// Only a positive base replaces the spec. Match-parent never sets specWidth, so its
			// exact spec stands. E.g. 80 * 1.5 gives 120.
			if (specWidth > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specWidth * scaleDisplayMetrics.xdpi), MeasureSpec.EXACTLY);
			
			// Height applies the same rules with the parent height, the screen height, the
			// background's intrinsic height and the y factor.
			if (height == LayoutParams.MATCH_PARENT) {
				heightSize = parent != null ? parent.getHeight() : 0;
				if (heightSize == 0 || heightSize == displayMetrics.heightPixels) {
					heightSize = displayMetrics.heightPixels;
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				}else {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				}
			}else if (height == LayoutParams.WRAP_CONTENT && specHeight == 0) {
				specHeight = getBackground() != null ? getBackground().getIntrinsicHeight() : LayoutParams.WRAP_CONTENT; 
			}else if (specHeight == 0) specHeight = height;
			
			// Math.round picks the nearest pixel, e.g. 33 * 1.5 = 49.5 becomes 50.
			if (specHeight > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specHeight * scaleDisplayMetrics.ydpi), MeasureSpec.EXACTLY);
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// Set after measuring and then cleared, so only the first scaled pass applies them.
			if (paddingRect != null) Widget.setPadding(scaleDisplayMetrics, Widget.getDensity(), paddingRect, this);
			paddingRect = null;
			
			if (marginRect != null) Widget.setMargin(scaleDisplayMetrics, Widget.getDensity(), marginRect, this);
			marginRect = null;
		}
	}
}
