/*
 * Extends FrameLayout so its measured size, padding and margin follow the factors from
 * Widget.getScaleParams. init reads a target size and raw padding and margin rects from the
 * attributes; onMeasure builds exact specs from them, scaling fixed and background-derived sizes
 * by the x and y factors, and then passes the pending rects to Widget once. Factors of exactly 1
 * leave FrameLayout's own measuring in place and both rects unapplied.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import kr.valdarix.andro2d.util.IntPair;

/**
 * Framework Modified version FrameLayout
 * 
 * Modified target DisplayMetrics depends on resolution
 * 
 */
public class FrameLayoutEx extends FrameLayout implements FWidget {

	private DisplayMetrics displayMetrics;
	
	/**
	 * Resolved per axis on the first scaled measure that finds it 0 and kept after that; a
	 * background set later does not reach it.
	 */
	private int specWidth;
	private int specHeight;
	
	private int width;
	private int height;
	
	private RectS paddingRect;			// left, top, right, bottom base padding values (raw DP)
	/**
	 * Set to null once Widget has applied it, so the margin is scaled at most once.
	 */
	private RectS marginRect;
	
	public FrameLayoutEx(Context context) {
		super(context);
		init(context, null, 0);
	}

	public FrameLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public FrameLayoutEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.displayMetrics = getContext().getResources().getDisplayMetrics();

    	IntPair resolution = Widget.determineResolution(attrs);
    	
		this.width = (resolution != null) ? resolution.getInt1() : LayoutParams.WRAP_CONTENT;
		this.height = (resolution != null) ? resolution.getInt2() : LayoutParams.WRAP_CONTENT;
		this.paddingRect = Widget.determinePadding(attrs);
		this.marginRect = Widget.determineMargin(attrs);
	}
	  
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
    	if ( this.displayMetrics == null ) {
    		this.displayMetrics = getContext().getResources().getDisplayMetrics();
    	}
    	
    	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);
     	
    	// Both factors exactly 1 means no rescaling at all: the incoming specs go straight to
    	// FrameLayout.
    	if ( userMetrics.xdpi == 1.0f && userMetrics.ydpi == 1.0f ) {
     		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
     	} else {
    		int parentWidth = 0;
    		
        	View parent = (View) getParent();
        	
    		// for width
    		if ( this.width == LayoutParams.MATCH_PARENT ) {
    			parentWidth = (parent != null) ? parent.getWidth() : 0;
    			
    			// An unlaid-out parent reports width 0; that case and a parent as wide as the
    			// screen both give an exact screen-width spec.
    			if ( parentWidth == 0 || parentWidth == this.displayMetrics.widthPixels ) {
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.widthPixels, MeasureSpec.EXACTLY);
    			} else {
    				// Any other parent width is taken as it is, unscaled.
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.width ==  LayoutParams.WRAP_CONTENT ) {
    			// wrap content
        		if ( this.specWidth == 0 ) {
    				// Resolved from the background on the first scaled measure; a background with
    				// no intrinsic width gives -1, and no background gives WRAP_CONTENT, so the
    				// incoming spec stays.
    				this.specWidth = (getBackground() != null) ? getBackground().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT;
        		}
    			
    		} else {
    			// fixed size
        		if ( this.specWidth == 0 ) {
        			this.specWidth = this.width;
        		}
    		}
    		
    		// Rounded, not truncated: a width of 101 with xdpi 1.5 gives 151.5, rounded to 152
    		// pixels. MATCH_PARENT leaves specWidth at 0, so its exact spec survives this step.
    		if ( this.specWidth > 0 ) {
    			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(this.specWidth * userMetrics.xdpi), MeasureSpec.EXACTLY);
    		}
    		
    		
    		// for height
    		if ( this.height == LayoutParams.MATCH_PARENT ) {
    			int parentHeight = (parent != null) ? parent.getHeight() : 0;
    			
    			if ( parentHeight == 0 || parentHeight == this.displayMetrics.heightPixels ) {
    				heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.heightPixels, MeasureSpec.EXACTLY);
    			} else {
    				heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.height ==  LayoutParams.WRAP_CONTENT ) {
    			// wrap content
        		if ( this.specHeight == 0 ) {
    				this.specHeight = (getBackground() != null) ? getBackground().getIntrinsicHeight() : LayoutParams.WRAP_CONTENT;
        		}
    			
    		} else {
    			// fixed size
        		if ( this.specHeight == 0 ) {
        			this.specHeight = this.height;
        		}
    		}
    		
    		if ( this.specHeight > 0 ) {
    			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(this.specHeight * userMetrics.ydpi), MeasureSpec.EXACTLY);
    		}
    		
    		// The padding and margin below are applied only after this first scaled measure
    		// returns.
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		
        	if ( this.paddingRect != null ) {
	    		Widget.setPadding(userMetrics, Widget.getDensity(), this.paddingRect, this);
	    		this.paddingRect = null;
	    	}
    		
        	if ( this.marginRect != null ) {
	    		Widget.setMargin(userMetrics, Widget.getDensity(), this.marginRect, this);
	    		this.marginRect = null;
	    	}
    	}
    }
}
