/*
 * Extends ImageView so its measured size, padding and margin follow the factors from
 * Widget.getScaleParams, handling each at a different point. init reads a target size and raw
 * rects from the attributes and applies the padding right away; setLayoutParams scales the margin
 * inside incoming layout params; onMeasure turns the target size into exact, rounded specs. Unlike
 * the layout classes, onMeasure here never applies padding or margin, and neither rect is ever
 * cleared.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import kr.valdarix.andro2d.util.IntPair;

/**
 * Framework Modified version ImageView
 * 
 * Modified target DisplayMetrics depends on resolution
 * 
 */
public class ImageViewEx extends ImageView implements FWidget {

	private DisplayMetrics displayMetrics;

	/**
	 * Per-axis base size, fixed on the first scaled measure that finds it 0; positive values are
	 * scaled, negative ones keep the incoming spec.
	 */
	private int specWidth;
	private int specHeight;
	
	private int width;
	private int height;
	
	private RectS paddingRect;
	/**
	 * Kept for the life of the view; setLayoutParams compares incoming margins against it on every
	 * call.
	 */
	private RectS marginRect;
	
	public ImageViewEx(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * The background is set after init; onMeasure reads its intrinsic size for WRAP_CONTENT axes
	 * on the first scaled measure.
	 */
	public ImageViewEx(Context context, Drawable background) {
		super(context);
		init(context, null, 0);
		setBackgroundDrawable(background);
	} 

	private void init(Context context, AttributeSet attrs, int defStyle) {
		
		this.displayMetrics = getContext().getResources().getDisplayMetrics();
		IntPair resolution = Widget.determineResolution(attrs);
    	
		this.width = (resolution != null) ? resolution.getInt1() : ViewGroup.LayoutParams.WRAP_CONTENT;
		this.height = (resolution != null) ? resolution.getInt2() : ViewGroup.LayoutParams.WRAP_CONTENT;
		this.paddingRect = Widget.determinePadding(attrs);
		this.marginRect = Widget.determineMargin(attrs);
		
    	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);
    	
		// Padding is applied once here, before any measure, with no check for factors of 1;
		// paddingRect is not cleared afterwards.
		if ( this.paddingRect != null ) {
    		Widget.setPadding(userMetrics, Widget.getDensity(), this.paddingRect, this);
    	}
	}
	
	// 
	// Scales the margins while they still hold the raw values from the attributes
	// 
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		
		// Nothing is scaled when Widget.rectSToRect returns null; the params are still passed on.
		Rect margin = Widget.rectSToRect(this.marginRect);
    	if ( margin != null ) {
        	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);
			int l, t, r, b;
			
			// Exact class comparison, so subclasses of these three LayoutParams types and any
			// other type pass through unscaled.
			if ( params.getClass() ==  LinearLayout.LayoutParams.class ) {
				LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams)params;
				l = temp.leftMargin;
				t = temp.topMargin;
				r = temp.rightMargin;
				b = temp.bottomMargin;
				
				// For a raw margin of 10, 20, 10, 20 with xdpi 1.5 and ydpi 2, the params become
				// 15, 40, 15, 40; a later call with those values no longer matches, so nothing is
				// scaled twice. Zero margins or factors of 1 match every time but scale to the
				// same values.
				if ( margin.left == l && margin.right == r && margin.top == t && margin.bottom == b ) {
					// Horizontal margins use xdpi and vertical ones ydpi, each truncated toward
					// zero.
					temp.leftMargin = (int)(temp.leftMargin * userMetrics.xdpi);
					temp.rightMargin = (int)(temp.rightMargin * userMetrics.xdpi);
					temp.topMargin = (int)(temp.topMargin * userMetrics.ydpi);
					temp.bottomMargin = (int)(temp.bottomMargin * userMetrics.ydpi);
				}
			} else if ( params.getClass() == RelativeLayout.LayoutParams.class ) {
				RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams)params;
				l = temp.leftMargin;
				t = temp.topMargin;
				r = temp.rightMargin;
				b = temp.bottomMargin;
				
				if ( margin.left == l && margin.right == r && margin.top == t && margin.bottom == b ) {
					temp.leftMargin = (int)(temp.leftMargin * userMetrics.xdpi);
					temp.rightMargin = (int)(temp.rightMargin * userMetrics.xdpi);
					temp.topMargin = (int)(temp.topMargin * userMetrics.ydpi);
					temp.bottomMargin = (int)(temp.bottomMargin * userMetrics.ydpi);
				}
			} else if ( params.getClass() == FrameLayout.LayoutParams.class ) {
				FrameLayout.LayoutParams temp = (FrameLayout.LayoutParams)params;
				l = temp.leftMargin;
				t = temp.topMargin;
				r = temp.rightMargin;
				b = temp.bottomMargin;
				
				if ( margin.left == l && margin.right == r && margin.top == t && margin.bottom == b ) {
					temp.leftMargin = (int)(temp.leftMargin * userMetrics.xdpi);
					temp.rightMargin = (int)(temp.rightMargin * userMetrics.xdpi);
					temp.topMargin = (int)(temp.topMargin * userMetrics.ydpi);
					temp.bottomMargin = (int)(temp.bottomMargin * userMetrics.ydpi);
				}
			}
		}
		
    	// Runs whether or not scaling happened, so the params always reach ImageView.
    	super.setLayoutParams(params);
    	
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidthMeasureSpec = 0;
    	int newHeightMeasureSpec = 0;
		
    	if ( this.displayMetrics == null ) {
    		this.displayMetrics = getContext().getResources().getDisplayMetrics();
    	}
    	
    	UserDisplayMetrics userMetrics = Widget.getScaleParams(this.displayMetrics);
    	
     	// With both factors exactly 1, ImageView measures from the incoming specs unchanged.
     	if ( userMetrics.xdpi == 1.0f && userMetrics.ydpi == 1.0f ) {
     		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
     	} else {
     		
    		View parent = (View) getParent();
    		
    		// for width
    		if ( this.width == ViewGroup.LayoutParams.MATCH_PARENT ) {
    			int parentWidth = (parent != null) ? parent.getWidth() : 0;
    			
    			// A parent width of 0, as before its first layout, or one equal to the screen
    			// width gives the screen width; specWidth stays 0 here, so the step below keeps
    			// this exact spec.
    			if ( parentWidth == 0 || parentWidth == this.displayMetrics.widthPixels ) {
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.displayMetrics.widthPixels, MeasureSpec.EXACTLY);
    				newWidthMeasureSpec = widthMeasureSpec;
    			} else {
    				// Any other parent width is taken as it is, unscaled.
    				widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
    			}
    			
    		} else if ( this.width == ViewGroup.LayoutParams.WRAP_CONTENT ) {
    			// wrap content
    			if ( this.specWidth == 0 ) {
					// Without a background, specWidth keeps the negative WRAP_CONTENT constant, so
					// the incoming spec measures the image.
					this.specWidth = (getBackground() != null) ? getBackground().getIntrinsicWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
    			}
    			
    		} else {
    			// fixed size
        		if ( this.specWidth == 0 ) {
        			this.specWidth = this.width;
        		}
    		}

    		// Math.round: a fixed width of 80 with xdpi 1.33 gives 106.4, so exactly 106 pixels.
    		if ( this.specWidth > 0 && newWidthMeasureSpec == 0) {
				newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(this.specWidth * userMetrics.xdpi), MeasureSpec.EXACTLY);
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
    				// Without a background specHeight keeps WRAP_CONTENT, and a background with no
    				// intrinsic height gives -1; both leave the incoming height spec in use.
    				this.specHeight = (getBackground() != null) ? getBackground().getIntrinsicHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        		}
    			
    		} else {
    			// fixed size
        		if ( this.specHeight == 0 ) {
        			this.specHeight = this.height;
        		}
    		}

    		if ( this.specHeight > 0 && newHeightMeasureSpec == 0) {
				newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(this.specHeight * userMetrics.ydpi), MeasureSpec.EXACTLY);
			} else {
				newHeightMeasureSpec = heightMeasureSpec;
			}
    		
    		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    	}
	}
}
