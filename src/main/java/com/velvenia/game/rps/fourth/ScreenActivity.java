/*
 * Shows the chosen character as a stack of up to five sprites and lets the player drag one of them
 * off. onLoadResources reads the character index from the launching intent, raises that
 * character's stored level and loads five minus level sprites. onLoadScene adds the buttons and
 * places the sprites, and onSceneTouchEvent moves the highest loaded sprite at or above BODY with
 * the finger, then fades it out on release. The animated flag is shared by the touch handler and
 * the fade listener. Leaving through either back route reopens ChooseActivity with the same index.
 */
package com.velvenia.game.rps.fourth;

import android.content.Intent;
import android.view.MotionEvent;

import kr.valdarix.andro2d.Andro2D;
import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.Background;
import kr.valdarix.andro2d.drawable.Button;
import kr.valdarix.andro2d.drawable.Layer;
import kr.valdarix.andro2d.drawable.Shape;
import kr.valdarix.andro2d.drawable.Sprite;
import kr.valdarix.andro2d.drawable.modifier.AlphaModifier;
import kr.valdarix.andro2d.drawable.modifier.ProgressModifier;
import kr.valdarix.andro2d.drawable.modifier.ShapeModifier;
import kr.valdarix.andro2d.drawable.modifier.function.Linear;
import kr.valdarix.andro2d.drawable.texture.AssetTexture;
import kr.valdarix.andro2d.event.ButtonEventListener;
import kr.valdarix.andro2d.event.ModifierEventListener;
import kr.valdarix.andro2d.media.MediaPlayer;
import kr.valdarix.andro2d.opengl.Camera;

public final class ScreenActivity extends Andro2D {

	/**
	 * Intent extra key for the character index; read here and passed back to ChooseActivity.
	 */
	public static String CHARACTER_INDEX = "characterIndex";
	public static String RETRY = "retry";

	private static final int BODY = 2;

	/**
	 * Set true when a fade-out starts and never cleared in this class, so after the first release
	 * every later touch returns false.
	 */
	private boolean animated = false;
	/**
	 * Five slots, filled from index 0; slots at or past five minus level stay null, and both
	 * loadCharacter and the touch loop skip them.
	 */
	private Sprite[] characters = new Sprite[5];

	private int level;

	@Override
	protected Camera onLoadCamera() {
		// Scene coordinates use a 720 by 1280 space; the button positions and the top-bar touch
		// check rely on it.
		return new Camera(720, 1280);
	}

	@Override
	protected void onLoadResources() {
		super.onLoadResources();

		MediaPlayer s = MediaPlayer.getInstance();
		// All five effects are preloaded because the release handler picks one of effect_1 to
		// effect_5 at random.
		s.preloadEffect(getApplicationContext(), R.raw.effect_1);
		s.preloadEffect(getApplicationContext(), R.raw.effect_2);
		s.preloadEffect(getApplicationContext(), R.raw.effect_3);
		s.preloadEffect(getApplicationContext(), R.raw.effect_4);
		s.preloadEffect(getApplicationContext(), R.raw.effect_5);

		int index = getIntent().getIntExtra(CHARACTER_INDEX, 0);

		UserInfo userInfo = new UserInfo(this);
		level = userInfo.getCharLevel(index);
		// The raised level is saved before the strip-mode adjustment below, so that adjustment
		// changes only what is shown now, not what is stored.
		userInfo.setCharLevel(getIntent().getIntExtra(CHARACTER_INDEX, 0),
				level + 1);

		// Strip mode skips one further layer at the top level, leaving one sprite instead of two.
		if (level == UserInfo.MAX_LEVEL && userInfo.isStripMode()) {
			level++;
		}

		StringBuilder assetName;
		// Example: index 1 at level 2 loads three sprites, screen/char/b1.a2 to b3.a2, into slots
		// 0 to 2; an index outside 1 to 7 falls back to the a prefix.
		for (int i = 0; i < 5 - level; i++) {
			switch (index) {
			case 1:
				assetName = new StringBuilder("b").append(i + 1);
				break;
			case 2:
				assetName = new StringBuilder("c").append(i + 1);
				break;
			case 3:
				assetName = new StringBuilder("d").append(i + 1);
				break;
			case 4:
				assetName = new StringBuilder("e").append(i + 1);
				break;
			case 5:
				assetName = new StringBuilder("f").append(i + 1);
				break;
			case 6:
				assetName = new StringBuilder("g").append(i + 1);
				break;
			case 7:
				assetName = new StringBuilder("h").append(i + 1);
				break;
			default:
				assetName = new StringBuilder("a").append(i + 1);
				break;
			}
			characters[i] = new Sprite(new A2Texture(this, "screen/char/"
					+ assetName.toString() + ".a2", 480, 800));
		}

	}

	private void loadCharacter(Layer layer) {

		// The first sprite's width centres every sprite horizontally, so all slots share one x;
		// each is placed at y 185 and added in slot order.
		int x = getWidth() / 2 - characters[0].getWidth() / 2;

		for (int i = 0; i < characters.length; i++) {
			if (characters[i] != null) {
				characters[i].move(x, 185);
				layer.add(characters[i]);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		MediaPlayer s = MediaPlayer.getInstance();
		s.playMedia(getApplicationContext(), R.raw.night_magic, true);
	}

	@Override
	protected Scene onLoadScene() {
		Scene scene = new Scene();
		scene.addEventListener(this);

		Background bg = new Background(new AssetTexture(this,
				"screen/dd_bg"));
		scene.getBackgroundLayer().add(bg);

		Button.Builder back = new Button.Builder(new AssetTexture(this,
				"screen/btn_back.png"))
				.setSelectedTexture(new AssetTexture(this,
						"screen/btn_back_over.png"));

		back.setX(60);
		back.setY(8);
		back.setEventListener(new ButtonEventListener() {

			@Override
			public void onClick(Scene scene, Button button) {
				back();
			}
		});
		scene.getBackgroundLayer().add(back.build());

		// shop
		Button.Builder shop = new Button.Builder(new AssetTexture(this,
				"btn_shop.png")).setFocusedTexture(new AssetTexture(this,
				"btn_shop_over.png"));
		shop.setX(510);
		shop.setY(8);
		shop.setEventListener(new ButtonEventListener() {

			@Override
			public void onClick(Scene scene, Button button) {
				Intent intent = new Intent(getApplicationContext(),
						ShopActivity.class);
				startActivity(intent);
			}
		});
		scene.getBackgroundLayer().add(shop.build());

		loadCharacter(scene.getTopLayer());

		return scene;
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, MotionEvent event) {
		if (animated) {
			return false;
		}

		// the last loaded sprite from BODY on is the one the user drags
		Sprite shape = null;
		// The loop stops at the first null slot and keeps the last sprite it saw, so with three
		// sprites it picks slot 2; with BODY or fewer sprites nothing is picked and the touch is
		// ignored.
		for (int i = BODY; i < characters.length && characters[i] != null; i++) {
			try {
				shape = characters[i];
			} catch (Exception e) {
				continue;
			}
		}

		if (shape == null) {
			return false;
		}

		int x = getTouchEventX(scene, event);
		int y = getTouchEventY(scene, event);

		// ignore touches on the top button bar
		if ((x > 0) && (x < 720) && (y > 0) && (y < 180)) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			// The sprite is moved so its centre sits under the finger.
			shape.move(x - shape.getWidth() / 2, y - shape.getHeight() / 2);
			return true;
		case MotionEvent.ACTION_UP:
			// Release fades the sprite out over a duration of 2000 on a linear curve; the listener
			// below locks out further touches as soon as the fade starts.
			ProgressModifier modifier = new ProgressModifier(AlphaModifier
					.getFadeOutModifier(1.f), 2000, Linear.getInstance());

			modifier.setEventListener(new ModifierEventListener() {

				@Override
				public void onModifierStart(ShapeModifier modifier, Shape shape) {
					animated = true;
				}

				@Override
				public void onModifierFinished(ShapeModifier modifier,
						Shape shape) {

				}
			});
			shape.addModifier(modifier);

			// sound
			MediaPlayer s = MediaPlayer.getInstance();

			// Math.random() times 5 plus 1, truncated to int, gives 1 to 5, so the name is always
			// one of the five preloaded effects, resolved by name at run time.
			int soundId = getResources().getIdentifier(
					"effect_" + ((int) (Math.random() * 5 + 1)), "raw",
					getPackageName());

			s.playEffect(getApplicationContext(), soundId);

			break;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// back() starts ChooseActivity before super finishes this activity.
		back();
		super.onBackPressed();
	}

	private void back() {
		Intent i = new Intent(this, ChooseActivity.class);
		// The flags clear the existing task so ChooseActivity starts alone, carrying the same
		// index with RETRY set true.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int index = getIntent().getIntExtra(CHARACTER_INDEX, 0);
		i.putExtra(CHARACTER_INDEX, index);
		i.putExtra(RETRY, true);

		startActivity(i);

	}

}
