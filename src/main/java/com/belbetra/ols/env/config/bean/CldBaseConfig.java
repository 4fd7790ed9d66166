package com.belbetra.ols.env.config.bean;

import com.belbetra.ols.env.config.parse.ProtGetConfig;

/** One configuration class as received and cached: its version and values. */
public class CldBaseConfig {
	public int version = 0;
	public ProtGetConfig.ProtConfigItem.ProtItem configitem = new ProtGetConfig.ProtConfigItem.ProtItem();

	public void protParse(ProtGetConfig.ProtConfigItem item) {
		version = item.version;
		if (item.configitem != null) {
			configitem = item.configitem;
		}
	}
}
