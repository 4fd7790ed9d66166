/*
 * A callback with no arguments, signalling a location change; the new position is not passed with
 * it.
 */
package com.belbetra.nv.location;

/**
 * 位置变化通知
 */
public interface ILocationListener {
    void onLocationChanged();
}
