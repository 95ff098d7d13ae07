/*
 * A TextView that scales fixed sizes and the text size by factors from Widget.getScaleParams. init
 * reads the requested size, padding and margin from the attributes. onMeasure forces an exact spec
 * for each positive size and applies padding and margin on its first run. setTextSize multiplies
 * the size by the scaled-density factor.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import kr.valdarix.andro2d.util.IntPair;

public class TextViewEx extends TextView implements FWidget {
	private int width, height;
	private RectS paddingRect;
	private RectS marginRect;
	private DisplayMetrics displayMetrics;
	
	public TextViewEx(Context context) {
		super(context);	
		init(context, null, 0);
	}
	
	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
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
	
	@Override
	public void setTextSize(float size) {
		// If this runs before init has assigned the field, the metrics are looked up here.
		if (displayMetrics == null) displayMetrics = getContext().getResources().getDisplayMetrics();
		UserDisplayMetrics scaleDisplayMetrics = Widget.getScaleParams(displayMetrics);
		
		// E.g. 14 with a factor of 1.5 becomes 21, passed on in sp; a factor of exactly 1.0 keeps
		// the size.
		size = scaleDisplayMetrics.scaledDensity == 1.0f ? size : size * scaleDisplayMetrics.scaledDensity;
		
		super.setTextSize(size);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		UserDisplayMetrics scaleDisplayMetrics = Widget.getScaleParams(displayMetrics);
		
		// Only positive sizes are forced; match-parent and wrap-content keep the incoming spec.
		// The product is truncated, e.g. 101 * 1.5 = 151.5 gives 151.
		if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width * scaleDisplayMetrics.xdpi), MeasureSpec.EXACTLY);
		if (height > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(height * scaleDisplayMetrics.ydpi), MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This runs on every measure whatever the factors are, but clearing the fields limits it
		// to the first pass.
		if (paddingRect != null) Widget.setPadding(scaleDisplayMetrics, Widget.getDensity(), paddingRect, this);
		paddingRect = null;
		
		if (marginRect != null) Widget.setMargin(scaleDisplayMetrics, Widget.getDensity(), marginRect, this);
		marginRect = null;
	}
}
