// Stands in for the native navigation engine's Java binding (HPMapWarperGL, the OpenGL map
// surface); it draws nothing and behaves as the plain map surface.
package hmi.packages;

import android.content.Context;

public class HPMapWarperGL extends HPMapWarperNR {
	public HPMapWarperGL(Context context) {
		super(context);
	}
}
