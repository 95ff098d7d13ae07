/*
 * Covers the heart shop through ShopActivity, DialogActivity and IabHelper, along with UserInfo's
 * storage of hearts and character data. IabHelper's static paying switch decides whether a
 * launched purchase is paid. Numbers are read back from views by matching each background bitmap
 * against number/0.png to number/10.png, where 10 is the comma. Shops open after refresh's
 * first-run 20 hearts, and the after-hook turns paying off so that one test's purchases cannot
 * carry into the next.
 */
package com.velvenia.game.rps.fourth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.example.android.trivialdrivesample.util.IabHelper;

import kr.valdarix.andro2d.util.BitmapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The heart shop through the real activities and the billing stand-in, and the UserInfo rules the
 * hearts rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void unpaid() {
		IabHelper.setPaying(false);
	}

	/** First run (20 hearts), then the shop with its billing setup done. */
	private ActivityController<ShopActivity> open() {
		new UserInfo(app).refresh();
		// Idling the main looper after setup lets the billing setup callbacks run before the shop
		// is read.
		ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The digits the views show: '_' for none, ',' for the comma image. */
	private String shown(View parent, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// A view with no background is a blank place, shown as '_'.
			BitmapDrawable bd = (BitmapDrawable) parent.findViewById(id).getBackground();
			sb.append(bd == null ? "_" : digit(bd));
		}
		return sb.toString();
	}

	private String digit(BitmapDrawable bd) {
		// Index 10 is the comma image; a bitmap that matches none of them gives '?'.
		for (int i = 0; i <= 10; i++) {
			if (bd.getBitmap().sameAs(BitmapUtil.getBitmapFromAsset(app, "number/" + i + ".png"))) {
				return i == 10 ? "," : String.valueOf(i);
			}
		}
		return "?";
	}

	private String counter(ShopActivity a) {
		ViewGroup ll = (ViewGroup) a.findViewById(R.id.heart_counter);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++) {
			sb.append(digit((BitmapDrawable) ll.getChildAt(i).getBackground()));
		}
		return sb.toString();
	}

	/** Pack 2 through its buy button and the dialog's OK; returns the digits the dialog showed. */
	private String buyPackTwo(ShopActivity a) {
		a.findViewById(R.id.buy_2).findViewById(R.id.buy).performClick();
		// The buy button starts the dialog for a result, and its request code is needed to route
		// the answer back to the shop.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
		String keys = shown(d.getWindow().getDecorView(), R.id.show_0, R.id.show_1, R.id.show_2);
		d.findViewById(R.id.ok).performClick();
		// Passes the dialog's answer to the shop's onActivityResult; the idle that follows runs
		// whatever the purchase posted.
		shadowOf(a).callOnActivityResult(started.requestCode, shadowOf(d).getResultCode(),
				shadowOf(d).getResultIntent());
		ShadowLooper.idleMainLooper();
		return keys;
	}

	@Test
	public void showsHeartsAndPacksAndNavigates() {
		ActivityController<ShopActivity> c = open();
		ShopActivity a = c.get();
		assertEquals("20", counter(a));
		// Each pack shows its hearts and price as digit images, with '_' for blank leading places;
		// for example, pack 3 shows "_40" and "10,000".
		String[] hearts = { "__5", "_10", "_40", "130", "250" };
		String[] prices = { "_1,000", "_3,000", "10,000", "30,000", "50,000" };
		for (int i = 1; i <= 5; i++) {
			View pack = a.findViewById(a.getResources().getIdentifier("buy_" + i, "id", a.getPackageName()));
			assertEquals(hearts[i - 1], shown(pack, R.id.show_0, R.id.show_1, R.id.show_2));
			assertEquals(prices[i - 1], shown(pack, R.id.money_1, R.id.money_2, R.id.comma,
					R.id.money_3, R.id.money_4, R.id.money_5));
		}

		a.findViewById(R.id.free_charging).performClick();
		assertEquals(FreeCharging.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Close finishes the shop, and the controller is then taken through pause, stop and
		// destroy by hand.
		a.findViewById(R.id.close).performClick();
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void packIsCreditedOnlyWhenPaid() {
		ShopActivity a = open().get();
		// Without payment the dialog still shows 10, but the hearts stay at 20.
		assertEquals("_10", buyPackTwo(a));
		assertEquals(20, new UserInfo(app).getHeart());
		assertEquals("20", counter(a));

		IabHelper.setPaying(true);
		buyPackTwo(a);
		// Once paid, the hearts are 20 + 10 = 30, both in storage and on the counter.
		assertEquals(30, new UserInfo(app).getHeart());
		assertEquals("30", counter(a));
	}

	@Test
	public void purchaseOwnedFromBeforeIsCreditedWhenShopOpens() {
		// paid in an earlier run that stopped before consuming it (pack 3, 40 hearts)
		IabHelper.setPaying(true);
		// A paid purchase of pack 3 is made with no shop open, so it is left unconsumed.
		new IabHelper(app, "").launchPurchaseFlow(null, "kr_heart_10000", 1, (result, p) -> {}, "");
		ShadowLooper.idleMainLooper();
		IabHelper.setPaying(false);

		ShopActivity a = open().get();
		// Opening the shop credits that purchase: 20 + 40 = 60.
		assertEquals(60, new UserInfo(app).getHeart());
		assertEquals("60", counter(a));
		// consumed: the next shop credits nothing more
		open();
		assertEquals(60, new UserInfo(app).getHeart());
	}

	@Test
	public void heartsAreStoredEncodedAndOnlyForTrustedCallers() {
		UserInfo u = new UserInfo(app);
		// getHeart returns this value both when no hearts are stored yet and when the stored
		// string does not decode.
		int sentinel = Integer.MIN_VALUE / 2;
		assertEquals(sentinel, u.getHeart());
		u.refresh();
		assertEquals(20, new UserInfo(app).getHeart());

		SharedPreferences pref = app.getSharedPreferences("preference_userinfo", Context.MODE_PRIVATE);
		// Hearts are kept as a string under the key "Heart", and a value outside their encoding
		// reads back as the sentinel.
		pref.edit().putString("Heart", "abc").commit();
		assertEquals(sentinel, u.getHeart());

		// this test class is no trusted caller; a later refresh grants nothing again
		u.setHeart(500);
		assertEquals(0, u.getHeart());
		u.refresh();
		assertEquals(0, u.getHeart());
	}

	@Test
	public void levelsClampAndIndexesMapToNextCharacter() {
		UserInfo u = new UserInfo(app);
		// Levels above MAX_LEVEL are stored as MAX_LEVEL. Preference keys count from 1, so index 2
		// writes Char3Level and index 1 writes Char2Open.
		u.setCharLevel(2, UserInfo.MAX_LEVEL + 4);
		u.setCharOpen(1);
		SharedPreferences pref = app.getSharedPreferences("preference_userinfo", Context.MODE_PRIVATE);
		assertEquals(UserInfo.MAX_LEVEL, pref.getInt("Char3Level", -1));
		assertTrue(pref.getBoolean("Char2Open", false));

		UserInfo read = new UserInfo(app);
		assertEquals(UserInfo.MAX_LEVEL, read.getCharLevel(2));
		// An unset level reads as 0. Character 0 reads as open without ever being set, and index 8
		// reads as closed.
		assertEquals(0, read.getCharLevel(1));
		assertTrue(read.getCharOpened(0));
		assertTrue(read.getCharOpened(1));
		assertFalse(read.getCharOpened(2));
		assertFalse(read.getCharOpened(8));
	}
}
