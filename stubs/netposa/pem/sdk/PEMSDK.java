// Stands in for the netposa video SDK's PEMSDK (netposa.pem.sdk), the player behind PEMVideoView, and
// its listener interfaces. No stream is ever played.
package netposa.pem.sdk;

public class PEMSDK {
	public interface OnErrorListener {
		void onError(PEMSDK sdk, int what, Exception e);
	}

	public interface OnVideoSizeChangedListener {
		void onRectUpdate(PEMSDK sdk, int width, int height);
	}

	public interface OnPreparedListener {
		void onPrepared(PEMSDK sdk);
	}

	public interface OnCompletionListener {
		void onCompletion(PEMSDK sdk);
	}

	public interface OnFrameUpdateListener {
		void onFrameUpdate(PEMSDK sdk, byte[] data);
	}

	/** Nothing is received, so the speed is 0. */
	public double getNetSpeed() {
		return 0;
	}
}
