// Stands in for the native navigation engine's Java binding (HPMapWarperFactory): the map surface
// of the engine's drawing mode, the OpenGL one (HPMapWarperGL) unless the mode is 0.
package hmi.packages;

import android.content.Context;

public class HPMapWarperFactory {
	public static HPMapWarperNR getInstance(Context context) {
		if (HPAppEnv.getSysEnv().getDrawingMode() != 0) {
			return HPMapWarperGL.getInstance(context);
		}
		return HPMapWarperNR.getInstance(context);
	}
}
