/*
 * A ListView that resizes itself by scale factors taken from Widget.getScaleParams, which it reads
 * on each measure pass and on each divider change. init records the requested width and height
 * (WRAP_CONTENT when none is given), padding and margin from the layout attributes. onMeasure
 * turns these into exact measure specs scaled by the x and y factors and applies the padding and
 * margin once. A scroll flag, seeded from the focusableInTouchMode attribute and changed by
 * enableScroll, decides whether touches reach the list, and setSelection keeps its own record of
 * the chosen position.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import kr.valdarix.andro2d.util.IntPair;

public class ListViewEx extends ListView implements FWidget {
	/**
	 * Requested size from the layout attributes, or WRAP_CONTENT when none is given; onMeasure
	 * matches the MATCH_PARENT and WRAP_CONTENT constants by value.
	 */
	private int width, height;
	/**
	 * Held until the first scaled measure pass applies it, then set to null.
	 */
	private RectS paddingRect;
	private RectS marginRect;
	private DisplayMetrics displayMetrics;
	/**
	 * When false, onTouchEvent takes no touches, so the list cannot be dragged.
	 */
	private boolean isScroll = true;
	
	/**
	 * Unscaled base sizes, fixed on the first measure pass once non-zero and then reused, so a
	 * later background change does not alter them.
	 */
	private int specWidth, specHeight;
	/**
	 * Last position stored by setSelection; never negative.
	 */
	private int selection = 0;
	
	public ListViewEx(Context context) {
		super(context);	
		init(context, null, 0);
	}
	
	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		displayMetrics = getContext().getResources().getDisplayMetrics();
		
		// A null result means no size was given, so both dimensions fall back to WRAP_CONTENT.
		IntPair userResolution = Widget.determineResolution(attrs);
		width = userResolution != null ? userResolution.getInt1() : LayoutParams.WRAP_CONTENT;
		height = userResolution != null ? userResolution.getInt2() : LayoutParams.WRAP_CONTENT;
		paddingRect = Widget.determinePadding(attrs);
		marginRect = Widget.determineMargin(attrs);
		
		// The first attribute named focusableInTouchMode sets the initial scroll flag; with no
		// such attribute, or no attribute set, the flag stays true.
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("focusableInTouchMode")) {
				isScroll = attrs.getAttributeBooleanValue(i, true);
				break;
			}
		}
	}
	
	@Override
	public void setDividerHeight(int height) {
		// If this runs during superclass construction, before init assigns the field, the metrics
		// are looked up here.
		if (displayMetrics == null) displayMetrics = getContext().getResources().getDisplayMetrics();
		UserDisplayMetrics scaleDisplayMetrics = Widget.getScaleParams(displayMetrics);
		
		// A factor of exactly 1.0 leaves the height unchanged; otherwise the product is truncated,
		// e.g. 3 * 1.5 = 4.5 gives 4.
		height = (int)(scaleDisplayMetrics.ydpi == 1.0f ? height : height * scaleDisplayMetrics.ydpi);
		
		super.setDividerHeight(height);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayMetrics == null) displayMetrics = getContext().getResources().getDisplayMetrics();
		UserDisplayMetrics scaleDisplayMetrics = Widget.getScaleParams(displayMetrics);
		
		// 실 단말 사이즈와 스케일 사이즈가 동일한경우 처리하지 않음.
		if (scaleDisplayMetrics.xdpi == 1.0f && scaleDisplayMetrics.ydpi == 1.0f) 
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else {
			// A non-zero new spec marks a size the match-parent branch has already settled at the
			// screen dimension; 0 lets the base-size rule below decide.
			int newWidthMeasureSpec = 0, newHeightMeasureSpec = 0;
			View parent = (View)getParent();
			
			// A parent not yet laid out reports 0, which is treated like a screen-wide parent.
			if (width == LayoutParams.MATCH_PARENT ) {
				int widthSize = parent != null ? parent.getWidth() : 0;
				if (widthSize == 0 || widthSize == displayMetrics.widthPixels) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.EXACTLY);
					newWidthMeasureSpec = widthMeasureSpec;
				}else {
					// Otherwise the parent's current width is taken as it is, unscaled.
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
				}
			}else if (width == LayoutParams.WRAP_CONTENT && specWidth == 0) {
				// For wrap-content the base size comes from the background's intrinsic width; with
				// no background it is the WRAP_CONTENT constant. It is captured only on the first
				// pass.
				specWidth = getBackground() != null ? getBackground().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT; 
			}else if (specWidth == 0) specWidth = width;
			
			// Rounds to the nearest pixel, e.g. a base of 100 with an xdpi factor of 1.5 gives an
			// exact 150. A base of 0 or below keeps the incoming spec.
			if (specWidth > 0 && newWidthMeasureSpec == 0) newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specWidth * scaleDisplayMetrics.xdpi), MeasureSpec.EXACTLY);
			else newWidthMeasureSpec = widthMeasureSpec;
			
			// Height follows the same rules as width, using the parent's height, the screen
			// height, the background's intrinsic height and the y factor.
			if (height == LayoutParams.MATCH_PARENT) {
				int heightSize = parent != null ? parent.getHeight() : 0;
				if (heightSize == 0 || heightSize == displayMetrics.heightPixels) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.EXACTLY);
					newHeightMeasureSpec = heightMeasureSpec;
				}else {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
				}
			}else if (height == LayoutParams.WRAP_CONTENT && specHeight == 0) {
				specHeight = getBackground() != null ? getBackground().getIntrinsicHeight() : LayoutParams.WRAP_CONTENT; 
			}else if (specHeight == 0) specHeight = height;
			
			// E.g. a base of 33 with a y factor of 1.5 gives 49.5, which Math.round makes 50.
			if (specHeight > 0 && newHeightMeasureSpec == 0) newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(specHeight * scaleDisplayMetrics.ydpi), MeasureSpec.EXACTLY);
			else newHeightMeasureSpec = heightMeasureSpec;
			
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
			
			// Padding and margin are scaled and applied after measuring, then cleared so later
			// passes skip them; when both factors are 1.0 this branch never runs and they are
			// never applied.
			if (paddingRect != null) Widget.setPadding(scaleDisplayMetrics, Widget.getDensity(), paddingRect, this);
			paddingRect = null;
			
			if (marginRect != null) Widget.setMargin(scaleDisplayMetrics, Widget.getDensity(), marginRect, this);
			marginRect = null;
		}
	}

	/**
	 * Replaces the attribute-derived flag; the change takes effect from the next touch event.
	 */
	public void enableScroll(boolean state) {
		isScroll = state;
	}
	
	@Override
	public void setSelection(int position) {
		// Negative positions are clamped to 0. The same position is set again once the list has
		// scrolled away from it.
		if (position < 0) position = 0;
		if (selection != position || getFirstVisiblePosition() != position) {
			selection = position;
			super.setSelection(selection);
		}
	}
	
	/**
	 * Reports the stored position, 0 before any call, not where the list has since scrolled.
	 */
	public int getSelection() {
		return selection < 0 ? 0 : selection;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With scrolling off this returns false, so the list consumes no touch and does not
		// scroll.
		return isScroll ? super.onTouchEvent(ev) : isScroll;
	}
}
