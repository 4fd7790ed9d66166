/*
 * Implements the TMC listener with empty callbacks, so data changes, network status changes and
 * update results are received but cause no action.
 */
package com.belbetra.test.listener;

import com.belbetra.nv.kclan.CldKNvTmc;

public class CldKNvTmcListener implements CldKNvTmc.ICldKNvTmcListener {

    @Override
    public void OnTMCDataChanged() {
       
        
    }

    @Override
    public void onNetStatusExcept() {
     
        
    }

    @Override
    public void onNetStatusNormal() {
       
        
    }

    @Override
    public void onUpdateSucessToUpdateMap() {
      
        
    }

    /**
     * The TMC and UTmc failure callbacks ignore the event; no retry or error reporting happens
     * here.
     */
    @Override
    public void onUpdateTmcFailed() {
      
        
    }

    @Override
    public void onUpdateUTmcFailed() {
       
        
    }

    @Override
    public void onUpdateUTmcSuccess() {
       
        
    }

}
