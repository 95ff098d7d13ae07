package kr.valdarix.andro2d.drawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.modifier.ProgressModifier;
import kr.valdarix.andro2d.drawable.modifier.ShapeModifier;
import kr.valdarix.andro2d.drawable.texture.Texture;

/**
 * Something a layer draws: a texture at a position in camera coordinates (upper left corner),
 * rotated and scaled about its centre, with an alpha. Its modifiers run around each draw.
 */
public abstract class Shape {

	/** Unit square as a triangle strip; draw scales it to the quad's size. */
	private static final FloatBuffer QUAD = floatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	/**
	 * Per shape and overwritten on every drawQuad; eight floats are four (s, t) pairs.
	 */
	private final FloatBuffer coords = floatBuffer(new float[8]);
	// Modifiers are added from the touch thread while the GL thread runs them.
	private final List<ShapeModifier> modifiers = new CopyOnWriteArrayList<ShapeModifier>();
	private final Texture texture;
	private float x, y;
	private float rotation;
	private float scaleX = 1f, scaleY = 1f;
	private float alpha = 1f;

	public Shape(Texture texture) {
		this.texture = texture;
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// 4 bytes per float in a direct, native-order buffer, as GL pointer calls require; 8
		// floats take 32 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public int getRealX() {
		return (int) x;
	}

	public int getRealY() {
		return (int) y;
	}

	public int getWidth() {
		return texture.getWidth();
	}

	public int getHeight() {
		return texture.getHeight();
	}

	/**
	 * Whether (x, y), in camera coordinates, lies on the shape.
	 */
	public boolean contains(int x, int y) {
		// Half-open: x = 110 with a width of 200 covers 110 to 309.
		return x >= getRealX() && x < getRealX() + getWidth() && y >= getRealY() && y < getRealY() + getHeight();
	}

	/**
	 * Sets the rotation in degrees (clockwise on screen) about the centre; it does not add up.
	 */
	public void rotate(float degree) {
		this.rotation = degree;
	}

	public float getRotation() {
		return rotation;
	}

	/**
	 * Sets the scale about the centre; 1 is the texture's size.
	 */
	public void scale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * The texture drawn now.
	 */
	public Texture getTexture() {
		return texture;
	}

	/**
	 * Every texture the shape may draw, for the renderer to load on surface creation.
	 */
	public List<Texture> getTextures() {
		// A null texture gives an empty list, so nothing is loaded for it.
		return texture == null ? Collections.<Texture>emptyList() : Collections.singletonList(texture);
	}

	public void addModifier(ShapeModifier modifier) {
		modifiers.add(modifier);
	}

	/**
	 * One frame: the modifiers' onBeforeUpdate, the drawing, then their onAfterUpdate; a finished
	 * ProgressModifier is dropped.
	 */
	public void onDraw(GL10 gl) {
		for (ShapeModifier modifier : modifiers) {
			modifier.onBeforeUpdate(this, gl);
		}
		draw(gl);
		// Removing while iterating is allowed because the list is copy-on-write.
		for (ShapeModifier modifier : modifiers) {
			modifier.onAfterUpdate(this, gl);
			if (modifier instanceof ProgressModifier && ((ProgressModifier) modifier).isFinished()) {
				modifiers.remove(modifier);
			}
		}
	}

	/**
	 * Draws the current texture at the shape's position and size.
	 */
	protected void draw(GL10 gl) {
		drawQuad(gl, getTexture(), x, y, getWidth(), getHeight());
	}

	/**
	 * Draws a texture over the rectangle (x, y, w, h) with the shape's rotation, scale and alpha,
	 * loading the texture first if it is not loaded yet.
	 */
	protected void drawQuad(GL10 gl, Texture texture, float x, float y, float w, float h) {
		// Textures not in a layer at surface creation load here, on their first draw.
		if (!texture.isLoaded()) {
			texture.loadTexture(gl, false);
		}
		// Corners listed in QUAD's vertex order: top-left, top-right, bottom-left, bottom-right.
		coords.put(0, texture.getCoordStartX()).put(1, texture.getCoordStartY());
		coords.put(2, texture.getCoordEndX()).put(3, texture.getCoordStartY());
		coords.put(4, texture.getCoordStartX()).put(5, texture.getCoordEndY());
		coords.put(6, texture.getCoordEndX()).put(7, texture.getCoordEndY());

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureID());
		// Bitmaps are uploaded premultiplied, so every channel carries the alpha.
		gl.glColor4f(alpha, alpha, alpha, alpha);
		gl.glPushMatrix();
		// Read bottom-up: the unit quad is stretched to w x h, centred on the origin, scaled,
		// rotated, then moved onto the rectangle's centre; a 200x200 quad at (110, 220) turns
		// about (210, 320).
		gl.glTranslatef(x + w / 2, y + h / 2, 0);
		gl.glRotatef(rotation, 0, 0, 1);
		gl.glScalef(scaleX, scaleY, 1);
		gl.glTranslatef(-w / 2, -h / 2, 0);
		gl.glScalef(w, h, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
