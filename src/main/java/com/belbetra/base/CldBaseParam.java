package com.belbetra.base;

import android.content.Context;

/** Parameters of {@link CldBase#init}. */
public class CldBaseParam {
	/** Context of the application (or of the caller, which is then kept as given). */
	public Context ctx;
}
