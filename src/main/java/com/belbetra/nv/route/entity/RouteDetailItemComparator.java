/*
 * Exposes RouteDetailItem's natural order as a Comparator; a null left item throws
 * NullPointerException.
 */
package com.belbetra.nv.route.entity;

import java.util.Comparator;

public class RouteDetailItemComparator implements Comparator<RouteDetailItem> {

    @Override
    public int compare(RouteDetailItem lhs, RouteDetailItem rhs) {
        return lhs.compareTo(rhs);
    }
}
