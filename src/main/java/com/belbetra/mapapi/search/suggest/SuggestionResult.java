/*
 * Suggestion result: an error message and a POI list. setSuggestions stores the caller's list
 * itself, so later changes on either side are shared.
 */
package com.belbetra.mapapi.search.suggest;

import com.belbetra.mapapi.model.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想结果
 */
public class SuggestionResult {

    public String errorMsg = "";

    private List<PoiInfo> suggestions = new ArrayList<PoiInfo>();

    public List<PoiInfo> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<PoiInfo> suggestions) {
        this.suggestions = suggestions;
    }
}
