/*
 * Callback for suggestion search that receives an error code and the suggestion result.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSuggestionResult;

/**
 * 联想结果回调
 */
public interface CldOnSuggestSearchResultListener {

    void onSuggestResult(int errorCode, CldSuggestionResult result);
}
