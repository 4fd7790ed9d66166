// Stands in for the native navigation engine's Java binding (HPMapWarperFactory); the native
// engine itself is not available.
package hmi.packages;

import android.content.Context;

public class HPMapWarperFactory {
	public static HPMapWarperNR getInstance(Context context) {
		return HPMapWarperNR.getInstance(context);
	}
}
