/*
 * Runs widget subclasses on a 1080x1920 screen at density 3, checking that sizes written for a
 * 720x1280 layout are scaled up to that screen. Px sizes, paddings and margins scale by 1.5, while
 * text and dips scale by the short-over-long ratio times density. Widget caches its ratios in
 * static fields on first use, so forgetScreen clears them by reflection before and after every
 * test. Other tests cover wrap_content and match_parent heights, a list that ignores touches until
 * scrolling is enabled, and reading the screen through UserDisplayMetrics.
 */
package kr.valdarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A 1080x1920 screen: 1.5 times the 720x1280 the widgets are laid out for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WidgetTest {

	/** The ratios are cached from the first screen seen; each test starts and ends without them. */
	@Before
	@After
	public void forgetScreen() throws Exception {
		// Setting both static fields back to null makes the next getScaleParams compute its ratios
		// afresh.
		for (String name : new String[] {"SCALE_DISPLAY_METRICS_PORTRAIT", "SCALE_DISPLAY_METRICS_LANDSCAPE"}) {
			Field f = Widget.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void scaleParamsCompareShortAndLongSides() {
		DisplayMetrics m = new DisplayMetrics();
		m.widthPixels = 1080;
		m.heightPixels = 1800;
		UserDisplayMetrics portrait = Widget.getScaleParams(m);
		// The ratios are 1080 / 720 = 1.5 across and 1800 / 1280 = 1.40625 down.
		assertEquals(1.5f, portrait.xdpi, 0);
		assertEquals(1.40625f, portrait.ydpi, 0);
		// the landscape ratios come from the first screen too, long side first
		m.widthPixels = 1280;
		m.heightPixels = 720;
		// Worked out from 1280x720 itself, the ratio across would be 1280 / 1280 = 1. The 1.40625
		// shows the first screen's 1800 / 1280 being reused.
		UserDisplayMetrics landscape = Widget.getScaleParams(m);
		assertEquals(1.40625f, landscape.xdpi, 0);
		assertEquals(1.5f, landscape.ydpi, 0);
	}

	@Test
	public void pxSizesMeasureScaled() {
		Context c = RuntimeEnvironment.getApplication();
		// UNSPECIFIED specs let each view take the size its attributes ask for.
		int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		ImageViewEx image = new ImageViewEx(c, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "100px")
				.addAttribute(android.R.attr.layout_height, "40px").build());
		image.measure(any, any);
		// The 100px and 40px sizes times 1.5 give 150 and 60.
		assertEquals(150, image.getMeasuredWidth());
		assertEquals(60, image.getMeasuredHeight());

		LinearLayoutEx layout = new LinearLayoutEx(c, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "200px")
				.addAttribute(android.R.attr.layout_height, "80px")
				.addAttribute(android.R.attr.paddingLeft, "10px")
				.addAttribute(android.R.attr.layout_marginTop, "20px").build());
		// These params are 0 by 0, yet the view measures 300x120 from its attributes. The 20px top
		// margin is read back from these params scaled to 30.
		layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		layout.measure(any, any);
		assertEquals(300, layout.getMeasuredWidth());
		assertEquals(120, layout.getMeasuredHeight());
		assertEquals(15, layout.getPaddingLeft());
		assertEquals(30, ((LinearLayout.LayoutParams) layout.getLayoutParams()).topMargin);
	}

	/** Text sizes scale by the short side over the long one (0.5625), dips by that and the display's density (3). */
	@Test
	public void textSizesAndDipPaddingsScale() {
		Context c = RuntimeEnvironment.getApplication();
		TextViewEx text = new TextViewEx(c);
		text.setTextSize(24);
		// 24 times 0.5625 is 13.5, and times density 3 that gives 40.5 px.
		assertEquals(24 * 0.5625f * 3, text.getTextSize(), 1e-3);

		LinearLayoutEx layout = new LinearLayoutEx(c, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "200px")
				.addAttribute(android.R.attr.paddingLeft, "12dip").build());
		layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		layout.measure(any, any);
		// 12 dip times 0.5625 times 3 is 20.25, which reads back as a padding of 20 px.
		assertEquals(20, layout.getPaddingLeft());
	}

	@Test
	public void wrapContentAndMatchParentHeightsMeasureWithinTheirParent() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// An AT_MOST spec of 1920 caps both sides at the screen's height.
		int screen = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST);
		ViewEx wrap = new ViewEx(c, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "100px").build());
		wrap.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		wrap.measure(screen, screen);
		assertEquals(150, wrap.getMeasuredWidth());
		// With no height attribute, the measured height must still fit within the 1920 cap.
		assertTrue(wrap.getMeasuredHeight() <= 1920);
		// Neither an image without a drawable nor one holding a ColorDrawable, which has no
		// intrinsic size, may measure past the cap.
		for (ImageViewEx image : new ImageViewEx[] {new ImageViewEx(c), new ImageViewEx(c, new ColorDrawable(0))}) {
			image.measure(screen, screen);
			assertTrue(image.getMeasuredWidth() <= 1920);
		}

		// In a 400x600 parent, a 100px-wide match_parent-height view is 150 by 600, and stays so.
		FrameLayout parent = new FrameLayout(c);
		ViewEx tall = new ViewEx(c, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "100px").build());
		// A compiled layout's match_parent reads as "-1"; the attribute builder writes it in hex, which does not parse.
		Field height = ViewEx.class.getDeclaredField("height");
		height.setAccessible(true);
		height.setInt(tall, LayoutParams.MATCH_PARENT);
		parent.addView(tall);
		// The parent is laid out at 400x600 before measuring, so the match_parent height takes the
		// parent's 600 instead of the spec's 1920.
		parent.layout(0, 0, 400, 600);
		// Measuring twice checks that the result does not drift on a repeated pass; a second 1.5
		// scaling would show the width as 225.
		for (int i = 0; i < 2; i++) {
			tall.measure(screen, screen);
			assertEquals(150 + "x" + 600, tall.getMeasuredWidth() + "x" + tall.getMeasuredHeight());
		}
	}

	@Test
	public void listWithoutScrollingIgnoresTouches() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListViewEx list = new ListViewEx(a, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.focusableInTouchMode, "false").build());
		a.setContentView(list);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		// Until enableScroll(true) is called, the list returns false for a DOWN, leaving the touch
		// to other views. Afterwards it takes the same event.
		assertFalse(list.onTouchEvent(down));
		list.enableScroll(true);
		assertTrue(list.onTouchEvent(down));
	}

	@Test
	public void userDisplayMetricsReadTheActivitysScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Built from the activity, the metrics turn the qualifier's 360x640 dp at density 3 into
		// 1080x1920 pixels.
		UserDisplayMetrics m = UserDisplayMetrics.getInstance(a);
		assertEquals(1080, m.widthPixels);
		assertEquals(1920, m.heightPixels);
		assertEquals(3f, m.density, 0);
	}
}
