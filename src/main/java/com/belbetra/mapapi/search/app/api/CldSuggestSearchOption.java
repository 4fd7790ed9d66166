package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.suggest.SuggestSearchOption;

/**
 * 联想搜索参数
 */
public class CldSuggestSearchOption extends SuggestSearchOption {

    /** 搜索范围，设置后不按城市搜索 */
    public LatLngBounds latLngBounds;

    /** 是否打开精拼 */
    public boolean isFastPinyin = false;
}
