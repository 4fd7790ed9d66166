// Stands in for the Baidu map SDK 3.x's PoiDetailResult (com.baidu.mapapi.search.poi); no detail
// search is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
