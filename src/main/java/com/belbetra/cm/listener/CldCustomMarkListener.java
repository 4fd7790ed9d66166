/*
 * Handles taps on map overlays by comparing each tapped overlay with the start, destination and
 * pass markers that CldMapSurround returns, and posting message 2074, 2076 or 2075 to
 * HFModesManager for the one it equals. Long clicks are declined and drags do nothing.
 */
package com.belbetra.cm.listener;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;
import java.util.Iterator;

public class CldCustomMarkListener implements IOverlayListener{

    @Override
    public boolean onClick(ArrayList<Overlay> overlays) {
        Iterator<Overlay> iterator = overlays.iterator();
        // Every overlay in the list is checked, so a tap that hits several markers posts one
        // message per match, and overlays that match no marker are skipped.
        while(iterator.hasNext()){
            Overlay overlay = iterator.next();
            if(overlay.equals(CldMapSurround.getStartMarker())){
                CldLog.i("CO","start");
                HFModesManager.sendMessage(null, 2074,null, null);
            } else if (overlay.equals(CldMapSurround.getDestinationMarker())) {
                CldLog.i("CO","dest");
                HFModesManager.sendMessage(null, 2076,null, null);
            } else if (overlay.equals(CldMapSurround.getPassMarker())) {
                CldLog.i("CO","pass");
                HFModesManager.sendMessage(null, 2075,null, null);
            }
        }
        
        // The click counts as handled even when no marker matched.
        return true;
    }

    @Override
    public void onDrag(Overlay overlay) {
        
    }

    @Override
    public boolean onLongClick(ArrayList<Overlay> overlays) {
        return false;
    }

}
