/*
 * Sells hearts in five packs and shows the player's heart balance, drawing every number from digit
 * bitmaps rather than text. onCreate loads the digit drawables, fills each buy_1 to buy_5 row from
 * the products table and starts in-app billing through IabUtil. Tapping buy opens DialogActivity,
 * and an OK result there launches the purchase flow for the matching SKU. A completed purchase is
 * consumed before its hearts are added to UserInfo and the balance is redrawn. When billing setup
 * finishes, any heart purchases still owned are consumed and credited the same way. onDestroy
 * recycles the bitmaps and disposes the billing helper.
 */
package com.velvenia.game.rps.fourth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.media.MediaPlayer;
import kr.valdarix.andro2d.util.BitmapUtil;
import kr.valdarix.widget.ImageViewEx;

public final class ShopActivity extends Activity {

	private static final String TAG = ShopActivity.class.getSimpleName();

	/**
	 * These request codes keep billing results apart from the confirmation dialog's result in
	 * onActivityResult.
	 */
	private static final int REQUEST_IAB = 10001;
	private static final int REQUEST_DIALOG = 10002;

	/**
	 * Heart count and price per pack. Slot 0 is unused, so indices 1 to 5 line up with the buy_N
	 * rows, the button tags and PRODUCT_1 to PRODUCT_5, and the heart counts match the amounts
	 * credited on consumption.
	 */
	private Product[] products = { new Product(0, 0), new Product(5, 1000),
			new Product(10, 3000), new Product(40, 10000),
			new Product(130, 30000), new Product(250, 50000) };

	private BitmapDrawable[] numberBitmapDrawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);

		// Eleven drawables: number/0.png to number/9.png for digits, plus slot 10, which is drawn
		// as the comma in prices.
		numberBitmapDrawables = new BitmapDrawable[11];

		iabUtil = new IabUtil(this);

		Bitmap b = BitmapUtil.getBitmapFromAsset(getApplicationContext(),
				"hart.png");
		BitmapDrawable hart = new BitmapDrawable(getResources(), b);
		// One bitmap backs the cash view and every row's heart view, so recycling it once in
		// onDestroy covers them all.
		findViewById(R.id.cash).setBackgroundDrawable(hart);

		for (int i = 0; i < numberBitmapDrawables.length; i++) {
			b = BitmapUtil.getBitmapFromAsset(getApplicationContext(), "number/"
					+ i + ".png");
			BitmapDrawable bd = new BitmapDrawable(getResources(), b);
			numberBitmapDrawables[i] = bd;
		}

		Product product;
		View v;
		for (int i = 1; i <= 5; i++) {
			int id = getResources().getIdentifier("buy_" + i, "id",
					getPackageName());
			v = findViewById(id);

			v.findViewById(R.id.heart).setBackgroundDrawable(hart);

			// Leading zeros of the three key digits are left blank, so 5 fills only show_2 while
			// 130 fills all three.
			product = products[i];
			if (product.key[0] != 0) {
				v.findViewById(R.id.show_0).setBackgroundDrawable(
						numberBitmapDrawables[product.key[0]]);
			}
			if (product.key[1] != 0) {
				v.findViewById(R.id.show_1).setBackgroundDrawable(
						numberBitmapDrawables[product.key[1]]);
			}
			v.findViewById(R.id.show_2).setBackgroundDrawable(
					numberBitmapDrawables[product.key[2]]);

			// Prices are drawn as d,ddd with an optional fifth leading digit. For example, 1000
			// has value digits 0,1,0,0,0, so money_1 stays blank and the row reads 1,000, while
			// 30000 reads 30,000.
			if (product.value[0] != 0) {
				v.findViewById(R.id.money_1).setBackgroundDrawable(
						numberBitmapDrawables[product.value[0]]);
			}
			v.findViewById(R.id.money_2).setBackgroundDrawable(
					numberBitmapDrawables[product.value[1]]);
			v.findViewById(R.id.comma).setBackgroundDrawable(
					numberBitmapDrawables[10]);
			v.findViewById(R.id.money_3).setBackgroundDrawable(
					numberBitmapDrawables[product.value[2]]);
			v.findViewById(R.id.money_4).setBackgroundDrawable(
					numberBitmapDrawables[product.value[3]]);
			v.findViewById(R.id.money_5).setBackgroundDrawable(
					numberBitmapDrawables[product.value[4]]);

			// The tag carries the pack index that clickHandler passes to buyAction.
			v.findViewById(R.id.buy).setTag(i);
		}

		refreshCurrentHeart();
	}

	private void refreshCurrentHeart() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.heart_counter);
		ll.removeAllViews();

		UserInfo userInfo = new UserInfo(this);

		// A negative balance is shown as 0. Each decimal digit becomes one image view, so 135
		// gives three views for 1, 3 and 5.
		int h = userInfo.getHeart() < 0 ? 0 : userInfo.getHeart();
		String volume = String.valueOf(h);
		int b;
		BitmapDrawable bd;
		ImageView iv;
		for (int i = 0; i < volume.length(); i++) {
			b = Integer.parseInt("" + volume.charAt(i));
			bd = numberBitmapDrawables[b];
			iv = new ImageViewEx(this, bd);

			ll.addView(iv);
		}
	}

	private void recycleDrawable(BitmapDrawable bitmapDrawable) {
		// Exceptions, such as a null drawable, are swallowed, and the isRecycled check turns
		// repeat calls on the shared heart bitmap into no-ops.
		try {
			Bitmap b = bitmapDrawable.getBitmap();
			if (!b.isRecycled()) {
				b.recycle();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MediaPlayer s = MediaPlayer.getInstance();
		s.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		MediaPlayer s = MediaPlayer.getInstance();
		s.playMedia(getApplicationContext(), R.raw.night_magic, true);

	}

	@Override
	protected void onPause() {

		// The player is paused before the activity's own pause runs.
		MediaPlayer s = MediaPlayer.getInstance();
		s.onPause();

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		BitmapDrawable bd;
		bd = (BitmapDrawable) findViewById(R.id.heart).getBackground();
		recycleDrawable(bd);

		int id;
		for (int i = 1; i <= 5; i++) {
			id = getResources().getIdentifier("buy_" + i, "id", getPackageName());
			bd = (BitmapDrawable) findViewById(id).findViewById(R.id.heart)
					.getBackground();
			recycleDrawable(bd);
		}

		for (int i = 0; i < numberBitmapDrawables.length; i++) {
			recycleDrawable(numberBitmapDrawables[i]);
		}

		// iab
		iabUtil.getHelper().dispose();

		super.onDestroy();
	}

	private void buyAction(int id) {
		Intent i = new Intent(this, DialogActivity.class);
		i.putExtra("id", id);
		// The dialog receives the pack index and its heart digits, and its OK result is read back
		// through an id extra.
		i.putExtra("key", products[id].key);
		startActivityForResult(i, REQUEST_DIALOG);
	}

	private class Product {
		final int[] key;
		final int[] value;

		// digits of key and value, right-aligned and zero-padded
		public Product(int key, int value) {
			// Keys must fit in three digits and values in five, or the start index below goes
			// negative. Example: 130 fills key as 1,3,0 and 5 fills it as 0,0,5.
			this.key = new int[3];
			this.value = new int[5];

			String keyString = String.valueOf(key);
			for (int i = 0; i < keyString.length(); i++) {
				this.key[this.key.length - keyString.length() + i] = Integer
						.parseInt("" + keyString.charAt(i));
			}
			String valueString = String.valueOf(value);
			for (int i = 0; i < valueString.length(); i++) {
				this.value[this.value.length - valueString.length() + i] = Integer
						.parseInt("" + valueString.charAt(i));
			}
		}

	}

	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.free_charging:
			// get free heart
			Intent i = new Intent(this, FreeCharging.class);
			startActivityForResult(i, 1);
			break;
		case R.id.close:
			finish();
			break;
		case R.id.buy:
			buyAction((Integer) v.getTag());
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The billing helper sees the result first. Only an OK result from the dialog that the
		// helper does not claim launches a purchase. Every other result, such as a handled billing
		// result, a cancelled dialog or a FreeCharging return, refreshes the balance and goes to
		// super.
		if (!iabUtil.getHelper().handleActivityResult(requestCode, resultCode,
				data)
				&& resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_DIALOG) {

			int id = data.getIntExtra("id", 0);
			// Dialog ids 1 to 5 map to PRODUCT_1 to PRODUCT_5; any other id does nothing.
			switch (id) {
			case 1:
				iabUtil.action(IabUtil.PRODUCT_1);
				break;
			case 2:
				iabUtil.action(IabUtil.PRODUCT_2);
				break;
			case 3:
				iabUtil.action(IabUtil.PRODUCT_3);
				break;
			case 4:
				iabUtil.action(IabUtil.PRODUCT_4);
				break;
			case 5:
				iabUtil.action(IabUtil.PRODUCT_5);
				break;
			default:
				break;
			}

		} else {
			refreshCurrentHeart();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private IabUtil iabUtil;

	private final class IabUtil {

		// SKUs of the heart products
		private static final String PRODUCT_1 = "kr_heart_1000";
		private static final String PRODUCT_2 = "kr_heart_3000";
		private static final String PRODUCT_3 = "kr_heart_10000";
		private static final String PRODUCT_4 = "kr_heart_30000";
		private static final String PRODUCT_5 = "kr_heart_50000";

		private final IabHelper mHelper;

		/**
		 * Setup runs asynchronously. On success it queries the inventory, whose listener consumes
		 * and credits any heart purchases still owned.
		 */
		public IabUtil(Context context) {

			// Create the helper, passing it our context and the public key to
			// verify signatures with
			Log.d(TAG, "Creating IAB helper.");
			mHelper = new IabHelper(
					context,
					"YOUR_BASE64_ENCODED_PUBLIC_KEY");

			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(false);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					Log.d(TAG, "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(gotInventoryListener);

				}
			});
		}

		public IabHelper getHelper() {
			return mHelper;
		}

		/**
		 * REQUEST_IAB is the code under which onActivityResult passes the purchase result to the
		 * helper, which then calls mPurchaseFinishedListener.
		 */
		public void action(String sku) {

			// arbitrary data that's returned to us upon success.
			String payload = "";

			/*
			 * launch the purchase UI for our item. The last param is a listener
			 * that gets called upon completion. finally, we need an activity to
			 * launch from. we also need to specify a request code so we know
			 * which task this came from and the onActivityResult callback can
			 * tell us.
			 */
			mHelper.launchPurchaseFlow(ShopActivity.this, sku, REQUEST_IAB, mPurchaseFinishedListener, payload);

		}

		// Listener that's called when we finish querying the items and
		// subscriptions we own
		private IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {
				Log.d(TAG, "Query inventory finished.");

				// Is it a failure?
				if (result.isFailure()) {
					complain("Failed to query inventory: " + result);
				} else {
					Log.d(TAG, "Query inventory was successful.");

					// consume every heart product still owned
					String[] products = new String[] { IabUtil.PRODUCT_1,
							IabUtil.PRODUCT_2, IabUtil.PRODUCT_3,
							IabUtil.PRODUCT_4, IabUtil.PRODUCT_5 };

					List<Purchase> purchases = new ArrayList<Purchase>();

					for (String sku : products) {
						Purchase purchase = inventory.getPurchase(sku);
						if (purchase != null) {
							purchases.add(purchase);
						}
					}

					// A single purchase uses the single-item consume. Otherwise the multi-item
					// consume runs, and each purchase and result pair, matched by position, is
					// handed to mConsumeFinishedListener so crediting works the same way.
					if (purchases.size() == 1) {
						mHelper.consumeAsync(purchases.get(0),
								mConsumeFinishedListener);
					} else {
						mHelper.consumeAsync(purchases,
								new IabHelper.OnConsumeMultiFinishedListener() {

									@Override
									public void onConsumeMultiFinished(
											List<Purchase> purchases,
											List<IabResult> results) {

										for (int i = 0; i < results.size(); i++) {
											mConsumeFinishedListener
													.onConsumeFinished(
															purchases.get(i),
															results.get(i));
										}

									}
								});

					}

					Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				}

			}
		};

		// Called when consumption is complete
		private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);

				Log.i(TAG, "sku == " + purchase.getSku());
				// Hearts are credited only after consumption succeeds, so a failed consume leaves
				// the balance unchanged.
				if (result.isSuccess()) {
					// successfully consumed, so add the purchased hearts
					UserInfo userInfo = new UserInfo(ShopActivity.this);

					Log.d(TAG, "Consumption successful. Provisioning.");
					// PRODUCT_1 to PRODUCT_5 add 5, 10, 40, 130 and 250 hearts, matching the
					// products table. Any other SKU adds nothing, though the balance is still
					// redrawn.
					if (purchase.getSku().equals(IabUtil.PRODUCT_1)) {
						userInfo.setHeart(userInfo.getHeart() + 5);
					} else if (purchase.getSku().equals(IabUtil.PRODUCT_2)) {
						userInfo.setHeart(userInfo.getHeart() + 10);
					} else if (purchase.getSku().equals(IabUtil.PRODUCT_3)) {
						userInfo.setHeart(userInfo.getHeart() + 40);
					} else if (purchase.getSku().equals(IabUtil.PRODUCT_4)) {
						userInfo.setHeart(userInfo.getHeart() + 130);
					} else if (purchase.getSku().equals(IabUtil.PRODUCT_5)) {
						userInfo.setHeart(userInfo.getHeart() + 250);
					}
					refreshCurrentHeart();
				} else {
					complain("Error while consuming: " + result);
				}
				Log.d(TAG, "End consumption flow.");
			}
		};
		// Callback for when a purchase is finished
		private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ purchase);

				// A failed purchase is only logged, and nothing is credited.
				if (result.isFailure()) {
					complain("Error purchasing: " + result);
					return;
				}

				Log.d(TAG, "Purchase successful.");

				// Only heart SKUs are consumed here; the hearts themselves are added later, in
				// mConsumeFinishedListener.
				if (purchase.getSku().equals(IabUtil.PRODUCT_1)
						|| (purchase.getSku().equals(IabUtil.PRODUCT_2))
						|| (purchase.getSku().equals(IabUtil.PRODUCT_3))
						|| (purchase.getSku().equals(IabUtil.PRODUCT_4))
						|| (purchase.getSku().equals(IabUtil.PRODUCT_5))) {
					// bought hearts, so consume them.
					Log.d(TAG, "Purchase is gas. Starting gas consumption.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		};

		/**
		 * Errors are only written to the log at info level; nothing is shown on screen.
		 */
		private void complain(String message) {
			Log.i(TAG, "Error : " + message);
		}

	}
}
