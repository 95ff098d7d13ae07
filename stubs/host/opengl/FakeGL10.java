/*
 * Stand-in for the device's OpenGL ES renderer (there is no GPU under Robolectric). It hands out
 * texture ids, answers GL_MAX_TEXTURE_SIZE with a size that a caller can set, remembers the texture
 * last bound, and does nothing else.
 */
package host.opengl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class FakeGL10 implements InvocationHandler {

	public int maxTextureSize = 2048;
	public int boundTexture;
	private int nextTextureId = 1;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);

	public GL10 gl() {
		return gl;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int n = (Integer) args[0];
			for (int i = 0; i < n; i++) {
				if (args[1] instanceof int[]) {
					((int[]) args[1])[(Integer) args[2] + i] = nextTextureId++;
				} else {
					((IntBuffer) args[1]).put(nextTextureId++);
				}
			}
		} else if (name.equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
			if (args[1] instanceof int[]) {
				((int[]) args[1])[(Integer) args[2]] = maxTextureSize;
			} else {
				((IntBuffer) args[1]).put(0, maxTextureSize);
			}
		} else if (name.equals("glBindTexture")) {
			boundTexture = (Integer) args[1];
		} else if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("toString")) {
			return "FakeGL10";
		} else if (method.getReturnType() == int.class) {
			return 0;
		} else if (method.getReturnType() == boolean.class) {
			return false;
		}
		return null;
	}
}
