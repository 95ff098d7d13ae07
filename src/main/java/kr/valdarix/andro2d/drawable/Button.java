package kr.valdarix.andro2d.drawable;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import kr.valdarix.andro2d.Scene;
import kr.valdarix.andro2d.drawable.texture.Texture;
import kr.valdarix.andro2d.event.ButtonEventListener;

/**
 * A shape that is clicked by a press and release inside it. While pressed it shows its selected
 * texture, else its focused one, else its normal one. Built through Button.Builder.
 */
public class Button extends Shape {

	private final Texture focusedTexture;
	private final Texture selectedTexture;
	private final ButtonEventListener listener;
	// tracking: the press began inside; pressed: it is still inside.
	private boolean tracking, pressed;

	private Button(Builder builder) {
		super(builder.texture);
		this.focusedTexture = builder.focusedTexture;
		this.selectedTexture = builder.selectedTexture;
		this.listener = builder.listener;
		// Unset builder coordinates leave the button at (0, 0).
		move(builder.x, builder.y);
	}

	@Override
	public Texture getTexture() {
		// Pressed shows the selected texture, falling back to the focused one; unpressed always
		// shows the normal one.
		if (pressed && selectedTexture != null) {
			return selectedTexture;
		}
		if (pressed && focusedTexture != null) {
			return focusedTexture;
		}
		return super.getTexture();
	}

	@Override
	public List<Texture> getTextures() {
		List<Texture> textures = new ArrayList<Texture>(super.getTextures());
		// Every state's texture is listed so the renderer loads them all at surface creation.
		if (focusedTexture != null) {
			textures.add(focusedTexture);
		}
		if (selectedTexture != null) {
			textures.add(selectedTexture);
		}
		return textures;
	}

	/**
	 * Takes a touch at (x, y) in camera coordinates. Returns true for the touches of a press that
	 * began inside the button; a release inside it calls the listener's onClick.
	 */
	public boolean onTouchEvent(Scene scene, MotionEvent event, int x, int y) {
		boolean inside = contains(x, y);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside clears whatever state an earlier gesture left.
			tracking = pressed = inside;
			return inside;
		case MotionEvent.ACTION_MOVE:
			// Sliding off restores the normal look but keeps tracking; sliding back shows it
			// pressed again.
			pressed = tracking && inside;
			return tracking;
		case MotionEvent.ACTION_UP:
			boolean wasTracking = tracking;
			tracking = pressed = false;
			// A click needs both the press and the release inside the button.
			if (wasTracking && inside && listener != null) {
				listener.onClick(scene, this);
			}
			return wasTracking;
		case MotionEvent.ACTION_CANCEL:
			wasTracking = tracking;
			tracking = pressed = false;
			return wasTracking;
		}
		// Other actions, such as a second finger, are claimed only while a press is tracked.
		return tracking;
	}

	public static class Builder {
		private final Texture texture;
		private Texture focusedTexture;
		private Texture selectedTexture;
		private ButtonEventListener listener;
		private int x, y;

		public Builder(Texture texture) {
			this.texture = texture;
		}

		public Builder setFocusedTexture(Texture texture) {
			this.focusedTexture = texture;
			return this;
		}

		public Builder setSelectedTexture(Texture texture) {
			this.selectedTexture = texture;
			return this;
		}

		public Builder setX(int x) {
			this.x = x;
			return this;
		}

		public Builder setY(int y) {
			this.y = y;
			return this;
		}

		public Builder setEventListener(ButtonEventListener listener) {
			this.listener = listener;
			return this;
		}

		public Button build() {
			return new Button(this);
		}
	}
}
