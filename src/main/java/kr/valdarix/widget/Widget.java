/*
 * Scales layouts drawn on a fixed 720x1280 canvas to the real display and applies them to Android
 * views. getScaleParams compares the device's DisplayMetrics with that canvas and caches one set
 * of ratios per orientation. The determine* methods read size, position, padding and margin from a
 * layout AttributeSet. The setLayoutParams, setPadding and setMargin methods multiply those values
 * by the ratios and write them back to a View. getDensity returns 0 until getScaleParams has run,
 * and all state is static and shared by every caller.
 */
package kr.valdarix.widget;

import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import kr.valdarix.andro2d.util.IntPair;

public class Widget {

	/**
	 * Canvas size in pixels that layout values are measured against; the scale ratios divide the
	 * real screen by these.
	 */
	private final static int WIDTH = 720;
	private final static int HEIGHT = 1280;

	public static double getWidth() {
		return WIDTH;
	}

	public static double getHeight() {
		return HEIGHT;
	}

	/**
	 * Device density from the last DisplayMetrics passed to getScaleParams; it stays 0 until that
	 * call.
	 */
	private static float DENSITY = 0;

	public static float getDensity() {return DENSITY;}

	/**
	 * Lazily built caches for the canvas metrics and for the ratios of each orientation; each is
	 * set once and never cleared.
	 */
	private static UserDisplayMetrics USER_DISPLAY_METRICS = null;
	private static UserDisplayMetrics SCALE_DISPLAY_METRICS_PORTRAIT = null;
	private static UserDisplayMetrics SCALE_DISPLAY_METRICS_LANDSCAPE = null;

	/**
	 * Builds the canvas metrics on first use; only widthPixels and heightPixels are set, and the
	 * other fields keep their defaults.
	 */
	private static UserDisplayMetrics getUserDisplayMetrics() {
		if (USER_DISPLAY_METRICS == null) {
			UserDisplayMetrics userDisplayMetrics = new UserDisplayMetrics();
			userDisplayMetrics.widthPixels = WIDTH;
			userDisplayMetrics.heightPixels = HEIGHT;
			USER_DISPLAY_METRICS = userDisplayMetrics;
		}
		return USER_DISPLAY_METRICS;
	}

	/**
	 * Returns the ratios for the orientation of metrics: width greater than height means
	 * landscape, and a square screen counts as portrait. Both orientations are computed on the
	 * first call from that call's metrics and reused afterward, so later metrics only update
	 * DENSITY and pick which cached set comes back.
	 */
	public static UserDisplayMetrics getScaleParams(DisplayMetrics metrics) {
		UserDisplayMetrics userDisplayMetrics = getUserDisplayMetrics();
		DENSITY = metrics.density;

		boolean isLandscape = metrics.widthPixels > metrics.heightPixels;

		if (SCALE_DISPLAY_METRICS_PORTRAIT == null) {
			// Sides are sorted into short and long on both screens, so the ratios hold whichever
			// way the device reports its size. Example, a 1080x2340 phone: xdpi is 1080/720 = 1.5
			// and ydpi is 2340/1280 = 1.828.
			int width = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
			int height = metrics.widthPixels < metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
			int u_width = userDisplayMetrics.widthPixels < userDisplayMetrics.heightPixels ? userDisplayMetrics.widthPixels : userDisplayMetrics.heightPixels;
			int u_height = userDisplayMetrics.widthPixels < userDisplayMetrics.heightPixels ? userDisplayMetrics.heightPixels : userDisplayMetrics.widthPixels;

			UserDisplayMetrics scaleDisplayMetrics = new UserDisplayMetrics();
			scaleDisplayMetrics.xdpi = (float)width / u_width;
			scaleDisplayMetrics.ydpi = (float)height / u_height;
			// The short side over the long one: 720x1280 gives 0.5625.
			scaleDisplayMetrics.density = (float)width / height;
			scaleDisplayMetrics.scaledDensity = scaleDisplayMetrics.density;
			SCALE_DISPLAY_METRICS_PORTRAIT = scaleDisplayMetrics;
		}

		if (SCALE_DISPLAY_METRICS_LANDSCAPE == null) {
			// Same ratios with the sides swapped: on 2340x1080, xdpi is 2340/1280 = 1.828 and ydpi
			// is 1080/720 = 1.5.
			int width = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
			int height = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
			int u_width = userDisplayMetrics.widthPixels > userDisplayMetrics.heightPixels ? userDisplayMetrics.widthPixels : userDisplayMetrics.heightPixels;
			int u_height = userDisplayMetrics.widthPixels > userDisplayMetrics.heightPixels ? userDisplayMetrics.heightPixels : userDisplayMetrics.widthPixels;

			UserDisplayMetrics scaleDisplayMetrics = new UserDisplayMetrics();
			scaleDisplayMetrics.xdpi = (float)width / u_width;
			scaleDisplayMetrics.ydpi = (float)height / u_height;
			// The long side over the short one: 1280x720 gives 1.78.
			scaleDisplayMetrics.density = (float)width / height;
			scaleDisplayMetrics.scaledDensity = scaleDisplayMetrics.density;
			SCALE_DISPLAY_METRICS_LANDSCAPE = scaleDisplayMetrics;
		}

		return isLandscape ? SCALE_DISPLAY_METRICS_LANDSCAPE : SCALE_DISPLAY_METRICS_PORTRAIT;
	}

	/**
	 * Reads layout_width and layout_height as canvas pixels; returns null when there are no
	 * attributes.
	 */
	public static IntPair determineResolution(AttributeSet attributes) {
		if (attributes != null) {
			// A missing or unparsable value keeps WRAP_CONTENT, because the empty catch below
			// leaves the variable unchanged.
			int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;

			for (int i=0; i<attributes.getAttributeCount(); i++) {
				String attribute = attributes.getAttributeName(i);

				if (attribute != null) {
					if (attribute.equals("layout_width")) {
						String attributeValue = attributes.getAttributeValue(i);
						try {
							// Strips "px" and truncates, so "360px" gives 360 and "12.7" gives 12;
							// a later attribute of the same name overwrites an earlier one.
							width = (int)Double.parseDouble(attributeValue.replaceAll("px", ""));
						} catch (Exception e) {
						}
					} else if (attribute.equals("layout_height")) {
						String attributeValue = attributes.getAttributeValue(i);
						try {
							height = (int)Double.parseDouble(attributeValue.replaceAll("px", ""));
						} catch (Exception e) {
						}
					}
				}
			}

			return new IntPair(width, height);
		}

		return null;
	}

	/**
	 * Reads x and y the same way as determineResolution, but defaults to 0 and prints the stack
	 * trace when a value fails to parse.
	 */
	public static IntPair determinePosition(AttributeSet attributeSet) {
		if (attributeSet != null) {
			int x = 0;
			int y = 0;

			for (int i=0; i<attributeSet.getAttributeCount(); i++) {
				String attribute = attributeSet.getAttributeName(i);

				if (attribute != null) {
					if (attribute.equals("x")) {
						String attributeValue = attributeSet.getAttributeValue(i);
						try {
							x = (int)Double.parseDouble(attributeValue.replaceAll("px", ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (attribute.equals("y")) {
						String attributeValue = attributeSet.getAttributeValue(i);
						try {
							y = (int)Double.parseDouble(attributeValue.replaceAll("px", ""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			return new IntPair(x, y);
		}

		return null;
	}

	/**
	 * Returns 0 for any value Double.parseDouble rejects, null included, so unit-less or malformed
	 * sizes become 0 in the callers below.
	 */
	private static double parseDouble(String value) {
		double ret = 0;
		try {
			ret = Double.parseDouble(value);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Keeps the raw strings, units included, for rectSToRect to convert later; a side with no
	 * attribute is left unset, and there is no shorthand that fills all four sides.
	 */
	public static RectS determinePadding(AttributeSet attributeSet) {
		if (attributeSet != null) {
			RectS padding = new RectS();

			for (int i=0; i<attributeSet.getAttributeCount(); i++) {
				String attribute = attributeSet.getAttributeName(i);

				if (attribute != null) {
					String value = attributeSet.getAttributeValue(i);

					if (attribute.equals("paddingLeft")) {
						padding.left = value;
					} else if (attribute.equals("paddingTop")) {
						padding.top = value;
					} else if (attribute.equals("paddingRight")) {
						padding.right = value;
					} else if (attribute.equals("paddingBottom")) {
						padding.bottom = value;
					}
				}
			}

			return padding;
		}

		return null;
	}

	public static RectS determineMargin(AttributeSet attributeSet) {
		if (attributeSet != null) {
			RectS margin = new RectS();

			for (int i=0; i<attributeSet.getAttributeCount(); i++) {
				String attribute = attributeSet.getAttributeName(i);

				if (attribute != null) {
					String value = attributeSet.getAttributeValue(i);

					if (attribute.equals("layout_marginLeft")) {
						margin.left = value;
					} else if (attribute.equals("layout_marginTop")) {
						margin.top = value;
					} else if (attribute.equals("layout_marginRight")) {
						margin.right = value;
					} else if (attribute.equals("layout_marginBottom")) {
						margin.bottom = value;
					} else if (attribute.equals("layout_margin")) {
						// layout_margin fills all four sides, so attribute order decides the
						// result: layout_margin="8dip" before layout_marginTop="4dip" gives a top
						// of 4dip, while the reverse order gives 8dip everywhere.
						margin.set(value, value, value, value);
					}
				}
			}

			return margin;
		}

		return null;
	}

	/**
	 * Positions the view at x,y through its left and top margins and sizes it, with scaleParam[0]
	 * scaling horizontal values and scaleParam[1] vertical ones, truncated: x of 100 at a scale of
	 * 1.5 becomes 150.
	 */
	public static void setLayoutParams(View view,
									   int x, int y,
									   int width, int height,
									   float[] scaleParam) {

		ViewGroup.LayoutParams params = view.getLayoutParams();

		// Classes are compared exactly, so params of any other type, subclasses included, keep
		// their margins and only get the new size.
		if (params.getClass() == LinearLayout.LayoutParams.class) {
			LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams)params;

			temp.setMargins((int)(x * scaleParam[0]), (int)(y * scaleParam[1]), 0, 0);
		} else if (params.getClass() == RelativeLayout.LayoutParams.class) {
			RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams)params;

			temp.setMargins((int)(x * scaleParam[0]), (int)(y * scaleParam[1]), 0, 0);
		} else if (params.getClass() == FrameLayout.LayoutParams.class) {
			FrameLayout.LayoutParams temp = (FrameLayout.LayoutParams)params;

			temp.setMargins((int)(x * scaleParam[0]), (int)(y * scaleParam[1]), 0, 0);
		}

		params.width = (int)(width * scaleParam[0]);
		params.height = (int)(height * scaleParam[1]);

		view.setLayoutParams(params);
	}

	/**
	 * Converts each side by its unit. "dip" is checked first and multiplies by userDensity and the
	 * orientation density; "px" multiplies by xdpi for left and right, or by ydpi for top and
	 * bottom. A side that is null or has neither suffix stays 0. Example: "10dip" with userDensity
	 * 2 and density 0.5625 gives 11, and "20px" with xdpi 1.5 gives 30.
	 */
	private static Rect rectSToRect(UserDisplayMetrics scaleDisplayMetrics,
									float userDensity,
									RectS rectS) {
		Rect rect = new Rect();
		if (rectS != null) {
			String value = null;
			if (rectS.left != null) {
				value = rectS.left;
				if (value.indexOf("dip") != -1) {
					rect.left = (int) (parseDouble(value.replaceAll("dip", "")) * userDensity * scaleDisplayMetrics.density);
				} else if (value.indexOf("px") != -1) {
					rect.left = (int) (parseDouble(value.replaceAll("px", "")) * scaleDisplayMetrics.xdpi);
				}
			}
			if (rectS.top != null) {
				value = rectS.top;
				if (value.indexOf("dip") != -1) {
					rect.top = (int) (parseDouble(value.replaceAll("dip", "")) * userDensity * scaleDisplayMetrics.density);
				} else if (value.indexOf("px") != -1) {
					rect.top = (int) (parseDouble(value.replaceAll("px", "")) * scaleDisplayMetrics.ydpi);
				}
			}
			if (rectS.right != null) {
				value = rectS.right;
				if (value.indexOf("dip") != -1) {
					rect.right = (int) (parseDouble(value.replaceAll("dip", "")) * userDensity * scaleDisplayMetrics.density);
				} else if (value.indexOf("px") != -1) {
					rect.right = (int) (parseDouble(value.replaceAll("px", "")) * scaleDisplayMetrics.xdpi);
				}
			}
			if (rectS.bottom != null) {
				value = rectS.bottom;
				if (value.indexOf("dip") != -1) {
					rect.bottom = (int) (parseDouble(value.replaceAll("dip", "")) * userDensity * scaleDisplayMetrics.density);
				} else if (value.indexOf("px") != -1) {
					rect.bottom = (int) (parseDouble(value.replaceAll("px", "")) * scaleDisplayMetrics.ydpi);
				}
			}
		}

		return rect;
	}

	/**
	 * Unscaled variant that only strips "px" and truncates, so "10dip" fails to parse and gives 0.
	 */
	protected static Rect rectSToRect(RectS rectS) {
		Rect rect = new Rect();
		if (rectS != null) {
			if (rectS.left != null) {
				rect.left = (int) (parseDouble(rectS.left.replaceAll("px", "")));
			}
			if (rectS.top != null) {
				rect.top = (int) (parseDouble(rectS.top.replaceAll("px", "")));
			}
			if (rectS.right != null) {
				rect.right = (int) (parseDouble(rectS.right.replaceAll("px", "")));
			}
			if (rectS.bottom != null) {
				rect.bottom = (int) (parseDouble(rectS.bottom.replaceAll("px", "")));
			}
		}

		return rect;
	}

	public static void setPadding(UserDisplayMetrics scaleDisplayMetrics,
								  float userDensity,
								  RectS paddingRectS,
								  View view) {
		// A null padding leaves the view's current padding untouched.
		if (paddingRectS != null) {
			Rect rect = rectSToRect(scaleDisplayMetrics, userDensity, paddingRectS);
			view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	public static void setMargin(UserDisplayMetrics scaleDisplayMetrics,
								 float userDensity,
								 RectS marginRectS,
								 View view) {
		if (marginRectS != null) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// Any failure here, from a params class with no setMargins(int,int,int,int) to a
			// failed invoke, is swallowed and leaves the margins as they were; the params are
			// still set back on the view.
			try {
				Method method = null;
				Class[] classes = new Class[4];
				classes[0] = int.class;
				classes[1] = int.class;
				classes[2] = int.class;
				classes[3] = int.class;

				// setMargins is looked up reflectively so any MarginLayoutParams subclass works
				method = layoutParams.getClass().getMethod("setMargins", classes);

				Rect marginRect = rectSToRect(scaleDisplayMetrics, userDensity, marginRectS);

				method.invoke(layoutParams, marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
			} catch (Exception e) {
			}
			view.setLayoutParams(layoutParams);
		}
	}

	public static void setLayoutParams(UserDisplayMetrics specDisplayMetrics,
									   UserDisplayMetrics scaleDisplayMetrics,
									   float userDensity,
									   View view,
									   int width, int height,
									   RectS paddingRectS,
									   RectS marginRectS) {

		// Padding and margin are applied first, and then the size is written to these params.
		ViewGroup.LayoutParams params = view.getLayoutParams();

		setPadding(scaleDisplayMetrics, userDensity, paddingRectS, view);

		setMargin(scaleDisplayMetrics, userDensity, marginRectS, view);

		// A size equal to the spec width or height passes through unscaled, and any other size is
		// scaled: with a spec width of 720 and xdpi of 1.5, 720 stays 720 while 360 becomes 540.
		width = width != specDisplayMetrics.widthPixels ? (int)(width * scaleDisplayMetrics.xdpi) : width;
		height = height != specDisplayMetrics.heightPixels ? (int)(height * scaleDisplayMetrics.ydpi) : height;

		params.width = width;
		params.height = height;

		view.setLayoutParams(params);
	}
}
