/*
 * Parsed reply of the cloud destination list, adding the entries in data to ProtBase.
 */
package com.belbetra.ols.module.favorite.parse;

import com.belbetra.ols.module.favorite.bean.CldOlsDestinationInfo;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 云端目的地列表 reply */
public class ProtDestination extends ProtBase {
	public List<CldOlsDestinationInfo> data;
}
