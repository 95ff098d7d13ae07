/*
 * Extends EditText so its size, text size, padding and margin follow the factors returned by
 * Widget.getScaleParams. Every constructor ends in init, which reads a target size and raw padding
 * and margin rects from the attributes. onMeasure turns the target size into exact specs,
 * multiplying fixed and background-derived sizes by the x and y factors, then hands the pending
 * rects to Widget once. When both factors are exactly 1, EditText measures normally and neither
 * rect is applied.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import kr.valdarix.andro2d.util.IntPair;

public class EditTextEx extends EditText implements FWidget {

	private DisplayMetrics displayMetrics;
	
	/**
	 * Per-axis size resolved on the first scaled measure that finds it 0, then kept; a positive
	 * value is scaled, a negative one leaves the incoming spec in use.
	 */
	private int specWidth;
	private int specHeight;
	
	/**
	 * Target size from the attributes, or WRAP_CONTENT when Widget.determineResolution returns
	 * null; it selects the onMeasure branch.
	 */
	private int width;
	private int height;
	private RectS paddingRect;			// left, top, right, bottom base padding values (raw DP)
	/**
	 * Both rects are applied once after the first scaled measure and then set to null, so neither
	 * is scaled twice.
	 */
	private RectS marginRect;
	
	public EditTextEx(Context context) {
		super(context);
		init(context, null, 0);
	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	} 

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.displayMetrics = context.getResources().getDisplayMetrics();
		IntPair resolution = Widget.determineResolution(attrs);
		this.width = (resolution != null) ? resolution.getInt1() : ViewGroup.LayoutParams.WRAP_CONTENT;
		this.height = (resolution != null) ? resolution.getInt2() : ViewGroup.LayoutParams.WRAP_CONTENT;
		this.paddingRect = Widget.determinePadding(attrs);
		this.marginRect = Widget.determineMargin(attrs);
	}
	  
    @Override
    public void setTextSize(float size) {

    	// init runs only after the EditText constructor returns, so a call made before that finds
    	// the field null.
    	if ( this.displayMetrics == null ) {
    		this.displayMetrics = getContext().getResources().getDisplayMetrics();
    	}
    	
    	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);
    	
    	float userSize = size;
    	// With scaledDensity 1.5 a size of 14 becomes 21; EditText then reads the value in sp.
    	if ( userMetrics.scaledDensity != 1.0f ) {
    		userSize = size * userMetrics.scaledDensity;		// restore original font size by DisplayMetrics.scaledDensity
    	}
    	
	    super.setTextSize(userSize);
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
    	int newWidthMeasureSpec = 0;
    	int newHeightMeasureSpec = 0;
    	
    	if ( this.displayMetrics == null ) {
    		this.displayMetrics = getContext().getResources().getDisplayMetrics();
    	}
    	
    	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);

    	// Exact float equality on both factors skips all scaling, including the pending padding
    	// and margin.
    	if ( userMetrics.xdpi == 1.0f && userMetrics.ydpi == 1.0f ) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} else {
    		
    		View parent = (View) getParent();
    		
    		// for width
    		if ( this.width == ViewGroup.LayoutParams.MATCH_PARENT ) {
    			// A parent width of 0, as before the parent's first layout, or one equal to the
    			// screen width gives the full screen width.
    			int parentWidth = (parent != null) ? parent.getWidth() : 0;
    			
    			if ( parentWidth == 0 || parentWidth == this.displayMetrics.widthPixels ) {
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.widthPixels, MeasureSpec.EXACTLY);
    				newWidthMeasureSpec = widthMeasureSpec;
    			} else {
    				// Any other parent width is taken as it is, unscaled.
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.width == ViewGroup.LayoutParams.WRAP_CONTENT ) {
    			// wrap content
    			int currWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        		
    			// Resolved only when the incoming size is nonzero; a first call with size 0 fixes
    			// specWidth at WRAP_CONTENT for good, and a background with no intrinsic width
    			// gives -1; both keep the incoming spec.
    			if ( currWidthSize != 0 && this.specWidth == 0 ) {
    				this.specWidth = (getBackground() != null) ? getBackground().getIntrinsicWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
    			} else if ( this.specWidth == 0 ){
    				this.specWidth = this.width;
    			}
    			
    		} else {
    			// fixed size
        		if ( this.specWidth == 0 ) {
        			this.specWidth = this.width;
        		}
    		}

    		// A positive size is scaled and truncated: a fixed width of 100 with xdpi 1.333 gives
    		// exactly 133 pixels; MATCH_PARENT leaves specWidth at 0 and keeps the spec built
    		// above.
    		if ( this.specWidth > 0 && newWidthMeasureSpec == 0) {
				newWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(this.specWidth * userMetrics.xdpi), MeasureSpec.EXACTLY);
			} else {
				newWidthMeasureSpec = widthMeasureSpec;
			}
    		
    		
    		// for height
    		if ( this.height == ViewGroup.LayoutParams.MATCH_PARENT ) {
    	       	int parentHeight = (parent != null) ? parent.getHeight() : 0;
    	       	
    			if ( parentHeight == 0 || parentHeight == this.displayMetrics.heightPixels ) {
    				heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.heightPixels, MeasureSpec.EXACTLY);
    				newHeightMeasureSpec = heightMeasureSpec;
    			} else {
    				heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.height == ViewGroup.LayoutParams.WRAP_CONTENT ) {
    			// wrap content
        		if ( this.specHeight == 0 ) {
    				// Unlike width, height is read from the background whatever size the incoming
    				// spec carries.
    				this.specHeight = (getBackground() != null) ? getBackground().getIntrinsicHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        		}
    			
    		} else {
    			// fixed size
        		if ( this.specHeight == 0 ) {
        			this.specHeight = this.height;
        		}
    		}
    	
    		if ( this.specHeight > 0 && newHeightMeasureSpec == 0) {
				newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(this.specHeight * userMetrics.ydpi), MeasureSpec.EXACTLY);
			} else {
				newHeightMeasureSpec = heightMeasureSpec;
			}
    		
    		// This pass measures before the padding and margin below are applied.
    		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    		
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
