// Stands in for the Baidu map SDK 2.x's MKTransitRouteResult (com.baidu.mapapi.search); the stand-in makes no such
// search, so the callers only name it in their listeners.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
