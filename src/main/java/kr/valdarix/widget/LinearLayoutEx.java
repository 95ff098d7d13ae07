/*
 * Extends LinearLayout so its measured size, padding and margin follow the factors from
 * Widget.getScaleParams. Every constructor ends in init, which reads a target size and raw padding
 * and margin rects through Widget; onMeasure replaces the incoming specs with exact ones, scaling
 * positive sizes by the x and y factors with rounding, measures, and then has Widget apply each
 * pending rect once. With both factors exactly 1 it measures as a plain LinearLayout.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import kr.valdarix.andro2d.util.IntPair;

/**
 * Framework Modified version LinearLayout
 * 
 * Modified target DisplayMetrics depends on resolution
 * 
 */
public class LinearLayoutEx extends LinearLayout implements FWidget {

	private DisplayMetrics displayMetrics;
	
	private int specWidth;
	/**
	 * Cached per axis after the first scaled measure that finds it 0, so a later background change
	 * does not alter the measured size.
	 */
	private int specHeight;
	
	private int width;
	/**
	 * From the attributes, or WRAP_CONTENT when no resolution is given; each of MATCH_PARENT,
	 * WRAP_CONTENT and other values takes its own onMeasure branch.
	 */
	private int height;
	
	private RectS paddingRect;			// left, top, right, bottom base padding values (raw DP)
	/**
	 * Nulled after Widget applies it, which keeps a remeasure from scaling the margin twice.
	 */
	private RectS marginRect;
	
	public LinearLayoutEx(Context context) {
		super(context);
		init(context, null, 0);
	}

	public LinearLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public LinearLayoutEx(Context context, AttributeSet attrs, int defStyle) {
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
  
    	// Exact float comparison; factors of 1 also leave both rects pending, never applied.
    	if ( userMetrics.xdpi == 1.0f && userMetrics.ydpi == 1.0f ) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} else {
    		
    		int parentWidth = 0;
    		
    		View parent = (View) getParent();
    		
    		// for width
    		if ( this.width == LayoutParams.MATCH_PARENT ) {
    			parentWidth = (parent != null) ? parent.getWidth() : 0;
    			
    			// Width 0 from a parent not yet laid out, or a parent exactly as wide as the
    			// screen, gives an exact screen-width spec.
    			if ( parentWidth == 0 || parentWidth == this.displayMetrics.widthPixels ) {
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.widthPixels, MeasureSpec.EXACTLY);
    			} else {
    				// Any other parent width is taken as it is, unscaled.
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.width == LayoutParams.WRAP_CONTENT ) {
    			// wrap content
        		if ( this.specWidth == 0 ) {
    				this.specWidth = (getBackground() != null) ? getBackground().getIntrinsicWidth() : LayoutParams.WRAP_CONTENT;
        		}
    			
    		} else {
    			// fixed size
        		if ( this.specWidth == 0 ) {
        			this.specWidth = this.width;
        		}
    		}
    		
    		// Negative cached sizes, from WRAP_CONTENT or a background without intrinsic width,
    		// keep the incoming spec; a width of 48 with xdpi 2.25 becomes exactly 108 pixels.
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
    				// The background's intrinsic height is read once; with no background the
    				// WRAP_CONTENT constant is stored and the incoming spec is used from then on.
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
    		
    		// Measured before the pending padding and margin are applied below, so the first
    		// scaled pass uses the padding the view had before.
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
