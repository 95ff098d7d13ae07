/*
 * A serializable snapshot of the display's pixel size, densities and dpi values, copied from a
 * DisplayMetrics. getInstance fills the metrics from the activity window's default display.
 */
package kr.valdarix.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.Serializable;

public class UserDisplayMetrics implements Serializable {
	private static final long serialVersionUID = -3188840416278725165L;
	
	/**
	 * Plain public fields, 0 until filled; the protected constructor leaves all of them at 0.
	 */
	public int widthPixels = 0;
	public int heightPixels = 0;
	public float density = 0;
	public float scaledDensity = 0;
	public float xdpi = 0;
	public float ydpi = 0;
	
	protected UserDisplayMetrics() {
		
	}
	
	private UserDisplayMetrics(DisplayMetrics displayMetrics) {
		this.widthPixels = displayMetrics.widthPixels;
		this.heightPixels = displayMetrics.heightPixels;
		this.density = displayMetrics.density;
		this.scaledDensity = displayMetrics.scaledDensity;
		this.xdpi = displayMetrics.xdpi;
		this.ydpi = displayMetrics.ydpi;
	}
	
	public static UserDisplayMetrics getInstance(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		final Activity activity = (Activity)context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		
		return new UserDisplayMetrics(metrics);
	}
}
