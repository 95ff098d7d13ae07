package kr.valdarix.andro2d.drawable;

import javax.microedition.khronos.opengles.GL10;

import kr.valdarix.andro2d.drawable.texture.Texture;

/**
 * A texture stretched over the whole camera, whatever its size.
 */
public class Background extends Shape {

	public Background(Texture texture) {
		super(texture);
	}

	@Override
	protected void draw(GL10 gl) {
		// A projection of the texture's own size maps it onto the whole viewport.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// Both matrices are pushed and popped, so the shapes drawn after it get the camera
		// projection back.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, getWidth(), getHeight(), 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The shape's position is ignored; alpha, rotation and scale still apply through drawQuad.
		drawQuad(gl, getTexture(), 0, 0, getWidth(), getHeight());
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
