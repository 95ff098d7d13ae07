package com.velvenia.game.rps.fourth;

import android.content.Intent;
import android.os.Bundle;

import kr.valdarix.andro2d.Andro2D;
import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Background;
import kr.valdarix.andro2d.drawable.Button;
import kr.valdarix.andro2d.drawable.texture.AssetTexture;
import kr.valdarix.andro2d.event.ButtonEventListener;
import kr.valdarix.andro2d.media.MediaPlayer;
import kr.valdarix.andro2d.opengl.Camera;

/**
 * The chooser: eight characters (closed ones dimmed) and the shop button. A tapped character is
 * confirmed in DialogActivity; a confirmed closed one is first opened for PRICE hearts.
 */
public final class ChooseActivity extends Andro2D {

	/** Hearts that open a closed character. */
	private static final int PRICE = 10;
	/**
	 * Matched in onActivityResult, so only the character dialog's result leads to a purchase or
	 * the reveal screen.
	 */
	private static final int REQUEST_CHARACTER = 1;
	/** Alpha of a closed character's thumbnail. */
	private static final float DIMMED = 0.4f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Back from the reveal screen: the dialog for the character just shown comes up at once.
		if (getIntent().getBooleanExtra(ScreenActivity.RETRY, false)) {
			// With no index extra the dialog comes up for the first character, index 0.
			choose(getIntent().getIntExtra(ScreenActivity.CHARACTER_INDEX, 0));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		MediaPlayer.getInstance().playMedia(getApplicationContext(), R.raw.game_bgm, true);
	}

	@Override
	protected Camera onLoadCamera() {
		// Every position set in onLoadScene is in these 720x1280 camera units.
		return new Camera(720, 1280);
	}

	@Override
	protected Scene onLoadScene() {
		Scene scene = new Scene();

		scene.getBackgroundLayer().add(new Background(new AssetTexture(this, "choose_bg.png")));

		Button.Builder shop = new Button.Builder(new AssetTexture(this, "btn_shop.png"))
				.setFocusedTexture(new AssetTexture(this, "btn_shop_over.png"));
		shop.setX(510);
		shop.setY(8);
		shop.setEventListener(new ButtonEventListener() {
			@Override
			public void onClick(Scene scene, Button button) {
				startActivity(new Intent(ChooseActivity.this, ShopActivity.class));
			}
		});
		scene.getBackgroundLayer().add(shop.build());

		// Two columns of four 200x200 thumbnails below the button bar; character i is cas_(i+1).
		UserInfo userInfo = new UserInfo(this);
		for (int i = 0; i < 8; i++) {
			final int index = i;
			Button.Builder character = new Button.Builder(new AssetTexture(this,
					"thumb/cas_" + (i + 1) + ".png"));
			// Column from i % 2 and row from i / 2: i = 0 is at (110, 220), i = 1 at (410, 220), i
			// = 7 at (410, 1000).
			character.setX(110 + i % 2 * 300);
			character.setY(220 + i / 2 * 260);
			character.setEventListener(new ButtonEventListener() {
				@Override
				public void onClick(Scene scene, Button button) {
					choose(index);
				}
			});
			Button button = character.build();
			// Only the look changes: a closed character stays tappable, and its price is checked
			// after the dialog confirms it.
			if (!userInfo.getCharOpened(i)) {
				button.setAlpha(DIMMED);
			}
			scene.getTopLayer().add(button);
		}

		return scene;
	}

	/**
	 * Asks DialogActivity to confirm character index (0..7).
	 */
	private void choose(int index) {
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra(DialogActivity.ACTION, 1);
		// onActivityResult reads the character back from this same "id" key of the result data.
		intent.putExtra("id", index);
		startActivityForResult(intent, REQUEST_CHARACTER);
	}

	/**
	 * A confirmed open character is shown; a closed one is opened for PRICE hearts first, or the
	 * shop opens when there are fewer (nothing is spent). setHeart is called right here because
	 * UserInfo keeps the value only for ChooseActivity itself as the direct caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result, such as a cancelled dialog, leaves hearts and characters
		// untouched.
		if (requestCode != REQUEST_CHARACTER || resultCode != RESULT_OK) {
			return;
		}

		int id = data.getIntExtra("id", 0);
		UserInfo userInfo = new UserInfo(this);
		if (!userInfo.getCharOpened(id)) {
			// With too few hearts nothing is spent and the character stays closed.
			if (userInfo.getHeart() < PRICE) {
				startActivity(new Intent(this, ShopActivity.class));
				return;
			}
			// Hearts are taken before the character is opened; 23 hearts leave 13.
			userInfo.setHeart(userInfo.getHeart() - PRICE);
			userInfo.setCharOpen(id);
		}

		Intent intent = new Intent(this, ScreenActivity.class);
		intent.putExtra(ScreenActivity.CHARACTER_INDEX, id);
		startActivity(intent);
	}
}
