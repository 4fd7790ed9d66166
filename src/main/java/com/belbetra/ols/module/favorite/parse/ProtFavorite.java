package com.belbetra.ols.module.favorite.parse;

import com.belbetra.ols.module.favorite.bean.CldOlsDestinationInfo;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 云端收藏夹 reply: one page of the list. */
public class ProtFavorite extends ProtBase {
	/** 总条数 */
	public int total;
	public List<CldOlsDestinationInfo> data;
}
