/*
 * Callback receiving a suggestion search's error code and result.
 */
package com.belbetra.mapapi.search.suggest;

/**
 * 联想结果回调
 */
public interface OnSuggestSearchResultListener {

    void onSuggestResult(int errorCode, SuggestionResult result);
}
