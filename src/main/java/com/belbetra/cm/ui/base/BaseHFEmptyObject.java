/*
 * Holds one lazily created placeholder widget per HF widget type, which BaseHFModeActivity returns
 * in place of a missing widget so callers can use setters without null checks. Each getter builds
 * its widget on the first call, using the context from CldNaviCtx.getAppContext and a default
 * storage object. After that it returns the same instance to every caller in any activity. Because
 * the instance is shared, any state one caller sets on it is still there for the next caller.
 */
package com.belbetra.cm.ui.base;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFWidgetStorage;

import com.belbetra.cm.frame.CldNaviCtx;

public class BaseHFEmptyObject {

	/**
	 * Static caches that stay null until the matching getter first runs, and then keep their
	 * widget for as long as the class is loaded.
	 */
	private static HFLayerWidget mEmptyLayerWidget;
	private static HFImageWidget mEmptyImageWidget;
	private static HFImageListWidget mEmptyImageListWidget;
	private static HFButtonWidget mEmptyButtonWidget;
	private static HFLabelWidget mEmptyLabelWidget;
	
	/**********************************************************************************
	 **********************************************************************************
	 ************************************Layer*****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
    static HFLayerWidget getEmptyLayerWidget() {
    	// Created on first use; later calls return the cached layer.
    	if(mEmptyLayerWidget == null){
    		mEmptyLayerWidget = new HFLayerWidget(CldNaviCtx.getAppContext());
    	}
        return mEmptyLayerWidget;
    }
	
	/**********************************************************************************
	 **********************************************************************************
	 ************************************Image*****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
    static HFImageWidget getEmptyImageWidget() {
    	if(mEmptyImageWidget == null){
			// A default-constructed storage backs the placeholder, so it carries no data from any
			// real widget.
			HFWidgetStorage.HFImageStorage is = new HFWidgetStorage.HFImageStorage();
			mEmptyImageWidget = new HFImageWidget(CldNaviCtx.getAppContext(),is);
    	}
        return mEmptyImageWidget;
    }
    
    /**********************************************************************************
	 **********************************************************************************
	 *********************************ImageList*****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
    static HFImageListWidget getEmptyImageListWidget() {
    	if(mEmptyImageListWidget == null){
			// Same pattern as the image placeholder, using list storage.
			HFWidgetStorage.HFImageListStorage is = new HFWidgetStorage.HFImageListStorage();
			mEmptyImageListWidget = new HFImageListWidget(CldNaviCtx.getAppContext(),is);			
    	}
        return mEmptyImageListWidget;
    }
    
    /**********************************************************************************
	 **********************************************************************************
	 ************************************Button****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
    static HFButtonWidget getEmptyButtonWidget() {
    	if(mEmptyButtonWidget == null){
    		// Button placeholder; a click listener that one caller sets on it stays attached for
    		// every later caller.
    		HFWidgetStorage.HFButtonStorage is = new HFWidgetStorage.HFButtonStorage();
    		mEmptyButtonWidget = new HFButtonWidget(CldNaviCtx.getAppContext(), is);
    	}
    	return mEmptyButtonWidget;
    }
    
    /**********************************************************************************
	 **********************************************************************************
	 ************************************Label****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
    static HFLabelWidget getEmptyLabelWidget() {
    	if(mEmptyLabelWidget == null){
    		// Label placeholder built the same way; text set on it is shared by every caller that
    		// received the placeholder.
    		HFWidgetStorage.HFLabelStorage is = new HFWidgetStorage.HFLabelStorage();
    		mEmptyLabelWidget = new HFLabelWidget(CldNaviCtx.getAppContext(), is);
    	}
    	return mEmptyLabelWidget;
    }
}
