package com.belbetra.cm.hud;

import com.belbetra.cm.hud.protocol.HUDPacker;
import com.belbetra.nv.guide.CldHudInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands guidance status changes (HUDProtocol.GuideStatus) and guidance data to the connected
 * HUDs that have authorised the protocol.
 */
public class HUDObservable {

    private static final List<IHUDObserver> mObservers = new ArrayList<IHUDObserver>();

    public static void notifyObservers(int status) {
        byte[] data = HUDPacker.pack(status);
        synchronized (mObservers) {
            for (IHUDObserver observer : mObservers) {
                if (observer.isAuth()) {
                    observer.send(data);
                }
            }
        }
    }

    /** Guidance data: packed per observer, in the data type that observer asks for. */
    public static void notifyObservers(CldHudInfo info) {
        if (info == null) {
            return;
        }
        synchronized (mObservers) {
            for (IHUDObserver observer : mObservers) {
                if (observer.isAuth()) {
                    byte[] data = HUDPacker.pack(observer.getType(), info);
                    if (data != null) {
                        observer.send(data);
                    }
                }
            }
        }
    }
}
