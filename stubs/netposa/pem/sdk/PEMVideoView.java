// Stands in for the netposa video SDK's PEMVideoView (netposa.pem.sdk), a traffic-camera video
// player. The player is not available: the view shows nothing and no listener is ever called.
package netposa.pem.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PEMVideoView extends View {
	public PEMVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnErrorListener(PEMSDK.OnErrorListener listener) {
	}

	public void setOnVideoSizeChangedListener(PEMSDK.OnVideoSizeChangedListener listener) {
	}

	public void setOnPreparedListener(PEMSDK.OnPreparedListener listener) {
	}

	public void setOnCompletionListener(PEMSDK.OnCompletionListener listener) {
	}

	public void setOnFrameUpdateListener(PEMSDK.OnFrameUpdateListener listener) {
	}

	public void stop() {
	}
}
