/*
 * Holds suggestion results as a list of POI entries, empty until filled.
 */
package com.belbetra.mapapi.search.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 联想结果
 */
public class CldSuggestionResult {

    public List<CldSearchSpec.CldPoiInfo> pois = new ArrayList<CldSearchSpec.CldPoiInfo>();
}
