// Stands in for the native navigation engine's facade HWOpenGLFactory (the OpenGL environment of
// the map renderer); nothing is rendered, so there is nothing to set up.
package hmi.facades;

public class HWOpenGLFactory {
	public static int initOpenGL(Object gl, int type) {
		return 0;
	}

	public static int UninitOpenGL() {
		return 0;
	}
}
