package com.belbetra.ols.tools.parse;

/** Reply heads under the names the older parse classes use. */
public class CldKBaseParse {

	public static class ProtBase extends com.belbetra.olsbase.parse.ProtBase {
	}

	public static class ProtBaseSpec extends com.belbetra.olsbase.parse.ProtBaseSpec {
	}

	public static class ProtKeyCode extends com.belbetra.olsbase.parse.ProtKeyCode {
	}
}
