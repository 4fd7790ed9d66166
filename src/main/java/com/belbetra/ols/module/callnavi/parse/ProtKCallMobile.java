/*
 * Parse result that adds a list of strings to the ProtBase fields; the list starts empty rather
 * than null.
 */
package com.belbetra.ols.module.callnavi.parse;

import com.belbetra.ols.tools.base.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

public class ProtKCallMobile extends ProtBase {

	public List<String> data = new ArrayList<String>();
	
}
