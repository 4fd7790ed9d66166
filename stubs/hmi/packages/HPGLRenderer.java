// Stands in for the native navigation engine's Java binding (HPGLRenderer, the OpenGL map renderer):
// keeps the renderer switches and the lock that map updates share; it draws nothing.
package hmi.packages;

public class HPGLRenderer {
	/** Lock held by every call that changes the engine's map state. */
	public static final Object SynMapViewUpdate = new Object();

	private static volatile boolean sMapGLRenderer;
	private static volatile boolean sMapUpdateEnable = true;
	private static volatile boolean sMapUpdateInterrupt;
	private static volatile boolean sMapUISynchronized;

	public interface HPOnGLCompletedInterface {
		void onGLCreated();

		void onGLChanged(int width, int height);

		void onGLDestroyed();
	}

	public static boolean isMapGLRenderer() {
		return sMapGLRenderer;
	}

	public static void setMapGLRenderer(boolean enable) {
		sMapGLRenderer = enable;
	}

	public static boolean isMapUpdateEnable() {
		return sMapUpdateEnable;
	}

	public static void setMapUpdateEnable(boolean enable) {
		sMapUpdateEnable = enable;
	}

	public static boolean isMapUpdateInterrupt() {
		return sMapUpdateInterrupt;
	}

	public static void setMapUpdateInterrupt(boolean interrupt) {
		sMapUpdateInterrupt = interrupt;
	}

	public static boolean isMapUISynchronized() {
		return sMapUISynchronized;
	}

	public static void setMapUISynchronized(boolean synchronize) {
		sMapUISynchronized = synchronize;
	}

	/** The renderer would wait here for the map frame; nothing is rendered, so there is no wait. */
	public static void doMapUISynchronized() {
	}
}
