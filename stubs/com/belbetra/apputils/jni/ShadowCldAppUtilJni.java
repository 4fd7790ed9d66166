// Stands in (under Robolectric) for the native app-utility library behind CldAppUtilJni: the
// build's project code, build type, version number and update permission, which the library has
// compiled in.
package com.belbetra.apputils.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CldAppUtilJni.class)
public class ShadowCldAppUtilJni {

	/** Project code of the car (CM) build: 12 characters, "-D" marking the car product. */
	@Implementation
	protected static String getProjectInfo() {
		return "NAVIONE-CM-D";
	}

	/** Build type: 0 is a test build; every variant ships as a release build (1). */
	@Implementation
	protected static int getVersionType() {
		return 1;
	}

	/** The build's version number, the manifest's versionCode. */
	@Implementation
	protected static int getIntVersion() {
		return 1;
	}

	/** 1: the build updates itself from the update server. */
	@Implementation
	protected static int isAllowUpdate() {
		return 1;
	}
}
