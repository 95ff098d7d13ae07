package kr.valdarix.andro2d.opengl;

/**
 * The scene's coordinate space: the scene is laid out in this size and stretched to the surface.
 */
public class Camera {
	/**
	 * Fixed at construction; a new scene size needs a new Camera.
	 */
	private final int width, height;

	public Camera(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
