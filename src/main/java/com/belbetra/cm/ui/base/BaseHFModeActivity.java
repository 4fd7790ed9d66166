/*
 * Base for HF mode screens. It records page entry and session events, keeps the screen on while
 * shown when the m2_is_checked setting is true, and wraps widget lookup so missing resources
 * rarely give null. The overridden find methods log and toast misses only in test builds, and the
 * typed getters then swap a null for a shared placeholder from BaseHFEmptyObject. bindControl and
 * bindLayer call the superclass lookup directly and skip configuration when the widget is missing.
 * setListener must run before the two-argument bindControl for that overload to attach a listener.
 */
package com.belbetra.cm.ui.base;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

public abstract class BaseHFModeActivity extends HFModeActivity{
	//界面控制按钮的临时监听器，用于在bindControl中简化参数
	private HFBaseWidget.HFOnWidgetClickInterface mListener = null;

	/**
	 * The statistics calls run before super.onInit and use getModeName, which is null unless a
	 * subclass overrides it.
	 */
	@Override
	protected boolean onInit()  {
		SmartBarUtils.hide(this); // 隐藏虚拟按键
		CldNvStatistics.enterPage(getModeName());
		CldNvStatistics.sessionAction(getName());
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keep-screen-on is added only while resumed; onPause clears it under the same setting
		// check.
		if (CldSetting.getBoolean("m2_is_checked")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		CldNvStatistics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (CldSetting.getBoolean("m2_is_checked")) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		CldNvStatistics.onPause(this);
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************some tol method******************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 根据名称查找各类型控件。
	 * 当对于控件不需要做很复杂的初始化
	 * @param widgetName
	 * @return
	 */
	@Override
	public HFLayerWidget findLayerByName(String widgetName) {
		// A null or empty name returns null without a lookup; only a non-empty name that misses
		// falls back to the shared empty layer.
		HFLayerWidget layerWidget = null;
		if (!TextUtils.isEmpty(widgetName)) {
			layerWidget = super.findLayerByName(widgetName);
			if(layerWidget != null){
				return layerWidget;
			}
			// In test builds a miss is logged and toasted; in other builds it is silent.
			if(CldNaviUtil.isTestVerson()) {
				String message = "findLayerByName resource error: " + widgetName;
				CldLog.e(message);
				Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
			}
			layerWidget = BaseHFEmptyObject.getEmptyLayerWidget();
		}
		return layerWidget;
	}
	
	/**
	 * 根据ID查找各类型控件。
	 * 注意
	 * 当对于控件不需要做很复杂的初始化
	 * @param widgetId
	 * @return
	 */
	@Override
	public HFLayerWidget findLayerById(int widgetId) {
		// Unlike the name lookup, every id is looked up, and a miss always returns the shared
		// empty layer, never null.
		HFLayerWidget layerWidget = super.findLayerById(widgetId);
		if(layerWidget != null){
			return layerWidget;
		}
		if(CldNaviUtil.isTestVerson()) {
			String message = "findLayerById resource error, id: " + widgetId;
			CldLog.e(message);
			Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
		}
		layerWidget = BaseHFEmptyObject.getEmptyLayerWidget();
		return layerWidget;
	}

	/**
	 * 根据名称查找各类型控件。
	 * 当对于控件不需要做很复杂的初始化
	 * @param widgetName
	 * @return
	 */
	@Override
	public HFBaseWidget findWidgetByName(String widgetName) {
		// Returns null for an empty name or a miss; this method has no placeholder, and the typed
		// getters below substitute one.
		HFBaseWidget widget = null;
		if (!TextUtils.isEmpty(widgetName)) {
			widget = super.findWidgetByName(widgetName);
			if(widget != null){
				return widget;
			}
			if(CldNaviUtil.isTestVerson()) {
				String message = "findWidgetByName resource error: " + widgetName;
				CldLog.e(message);
				Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
		return widget;
	}

	/**
	 * 根据ID查找各类型控件。
	 * 注意
	 * 当对于控件不需要做很复杂的初始化
	 * @param widgetId
	 * @return
	 */
	@Override
	public HFBaseWidget findWidgetById(int widgetId) {
		// Same as findWidgetByName but by id: a miss logs in test builds and returns null.
		HFBaseWidget widget = super.findWidgetById(widgetId);
		if(widget != null){
			return widget;
		}
		if(CldNaviUtil.isTestVerson()) {
			String message = "findWidgetById resource error, id: " + widgetId;
			CldLog.e(message);
			Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
		}
		return widget;
	}

	/**********************************************************************************
	 **********************************************************************************
	 *************************************Image****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 根据Name控件名称查找图片
	 */
	public HFImageWidget getImage(String name){
		// The cast throws ClassCastException if the named widget exists but is not an image; only
		// a missing widget falls back to the placeholder.
		HFImageWidget iw = (HFImageWidget) findWidgetByName(name);
		if(iw == null){
			return BaseHFEmptyObject.getEmptyImageWidget();
		}
		return iw;
	}
	
	/**
	 * 根据ID控件查找图片
	 */
	public HFImageWidget getImage(int id){
		// Id variant: a miss, already logged by findWidgetById in test builds, returns the shared
		// empty image.
		HFImageWidget iw = (HFImageWidget) findWidgetById(id);
		if(iw == null){
			return BaseHFEmptyObject.getEmptyImageWidget();
		}
		return iw;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************ImageList****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	public HFImageListWidget getImageList(String name){
		// Same lookup-then-placeholder pattern for image lists.
		HFImageListWidget iw = (HFImageListWidget) findWidgetByName(name);
		if(iw == null){
			return BaseHFEmptyObject.getEmptyImageListWidget();
		}
		return iw;
	}
	
	public HFImageListWidget getImageList(int id){
		HFImageListWidget iw = (HFImageListWidget) findWidgetById(id);
		if(iw == null){
			return BaseHFEmptyObject.getEmptyImageListWidget();
		}
		return iw;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************Button****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 根据Name控件名查找按钮
	 */
	public HFButtonWidget getButton(String name){
		// A missing button yields the shared placeholder, so calls on it change no real widget.
		HFButtonWidget bw = (HFButtonWidget) findWidgetByName(name);
		if(bw == null){
			return BaseHFEmptyObject.getEmptyButtonWidget();
		}
		return bw;
	}
	
	 /**
	  * 根据ID查找按钮
	  */
	public HFButtonWidget getButton(int id){
		HFButtonWidget bw = (HFButtonWidget) findWidgetById(id);
		if(bw == null){
			return BaseHFEmptyObject.getEmptyButtonWidget();
		}
		return bw;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************Label****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 根据Name控件名查找Label
	 */
	public HFLabelWidget getLabel(String name){
		// Label lookups follow the same pattern; text written to the placeholder is shared by all
		// callers that missed.
		HFLabelWidget bw = (HFLabelWidget) findWidgetByName(name);
		if(bw == null){
			return BaseHFEmptyObject.getEmptyLabelWidget();
		}
		return bw;
	}
	
	 /**
	  * 根据ID查找Label
	  */
	public HFLabelWidget getLabel(int id){
		HFLabelWidget bw = (HFLabelWidget) findWidgetById(id);
		if(bw == null){
			return BaseHFEmptyObject.getEmptyLabelWidget();
		}
		return bw;
	}

	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************Layer****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 根据Name控件名查找Layer
	 */
	public HFLayerWidget getLayer(String name){
		// Delegates to the overridden findLayerByName, so an empty name still returns null here.
		return findLayerByName(name);
	}
	
	 /**
	  * 根据ID查找Layer
	  */
	public HFLayerWidget getLayer(int id){
		// Never null: a miss gives the shared empty layer.
		return findLayerById(id);
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************************************Widget*****************************************
	 **********************************************************************************
	 **********************************************************************************
	 */
	/**
	 * 主要用于绑定、修改界面上面的控件，而不一定需要获取。
	 * @param id
	 * @param widgetName
	 */
	protected void bindControl(int id, String widgetName, HFBaseWidget.HFOnWidgetClickInterface listener, boolean visible, boolean enable) {
		// An empty name is ignored with no test-build message.
		if (!TextUtils.isEmpty(widgetName)) {
			// Calls the superclass lookup directly, bypassing the override above, so a miss is
			// reported once below and no placeholder gets configured.
			HFBaseWidget widget = super.findWidgetByName(widgetName);
			if (widget == null) {
				if(CldNaviUtil.isTestVerson()) {
					String message = "findWidgetByName resource error: " + widgetName;
					CldLog.e(message);
					Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
				}
			}else {
				// Id, visibility and enabled state are always overwritten, and an existing click
				// listener is kept when listener is null.
				widget.setId(id);
				widget.setVisible(visible);
				widget.setEnabled(enable);
				if (listener != null) {
					widget.setOnClickListener(listener);
				}
			}
		}
	}
	
	protected void bindControl(int id, String widgetName, HFBaseWidget.HFOnWidgetClickInterface listener) {
		bindControl(id, widgetName, listener, true, true);
	}
	protected void bindControl(int id, String widgetName) {
		// For example, after setListener(l), bindControl(1, "ok") equals bindControl(1, "ok", l,
		// true, true).
		bindControl(id, widgetName, mListener , true, true);
	}
	
	/**
	 * 建议使用setListener方法，这样后续在需要绑定多个控件的时候，bindControl(id, widget)即可。
	 * @param listener
	 */
	protected void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
		// Affects only later two-argument bindControl calls; widgets already bound keep their
		// listener.
		mListener = listener;
	}
	
	/**
	 * 绑定Layer
	 * @param id widget id
	 * @param widgetName widget name
	 * @param b layer 是否显示
	 */
	protected void bindLayer(int id ,String widgetName, boolean b){
		if (!TextUtils.isEmpty(widgetName)) {
			// Uses the superclass lookup again, so a missing layer is skipped rather than replaced
			// by the placeholder.
			HFLayerWidget layerWidget = super.findLayerByName(widgetName);
			if (layerWidget == null) {
				if(CldNaviUtil.isTestVerson()) {
					String message = "findLayerByName resource error: " + widgetName;
					CldLog.e(message);
					Toast.makeText(CldNaviCtx.getAppContext(), message, Toast.LENGTH_SHORT).show();
				}
			}else {
				layerWidget.setWidgetId(id);
				// false maps to View.INVISIBLE rather than View.GONE.
				layerWidget.setVisibility(b?View.VISIBLE:View.INVISIBLE);
			}
		}
	}
	
	
}
