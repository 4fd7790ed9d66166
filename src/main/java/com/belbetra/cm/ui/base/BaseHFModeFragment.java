/*
 * Base fragment for HF modes that records page statistics on init and re-entry, sets or clears the
 * window's keep-screen-on flag according to the "m2_is_checked" setting, and wraps widget and
 * layer lookup. A failed lookup logs an error and shows a toast in test builds. Layer lookups with
 * a non-empty name, and the typed getters such as getImage, getButton and getLabel, return
 * placeholder objects from BaseHFEmptyObject instead of null. findWidgetByName and findWidgetById
 * themselves can still return null. bindControl and bindLayer look widgets up by name and assign
 * an id, visibility, enabled state and click listener. The two-argument bindControl uses the
 * listener stored by setListener, so setListener must be called before it.
 */
package com.belbetra.cm.ui.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

/**
 * 统一处理HFModeFragment的控件
 *
 */

public abstract class BaseHFModeFragment extends HFModeFragment {
    /**
     * 导航控件点击事件监听器
     */
    private HFOnWidgetClickInterface mListener = null;

    /**
     * 功能初始化
     */
    @Override
    protected boolean onInit() {
        SmartBarUtils.hide(getActivity());
        // getModeName returns null here unless a subclass overrides it, so in that case the page
        // is recorded under a null name.
        CldNvStatistics.enterPage(getModeName());
        CldNvStatistics.sessionAction(getName());
        if (CldNaviUtil.isTestVerson()) {
            CldLog.i("clp", "modeName=" + getModeName() + ";class=" + getClass().getSimpleName());
        }
        return super.onInit();
    }

    /**
     * Subclasses override this to give the statistics calls in onInit and onReEnter a page name.
     */
    @Override
    protected String getModeName() {
        return null;
    }

    /**
     * 界面再返回激活时执行的动作，一般为刷新界面等
     */
    @Override
    protected boolean onReEnter() {
        // Returning to this mode records the page visit again, just as onInit does.
        CldNvStatistics.enterPage(getModeName());
        CldNvStatistics.sessionAction(getName());
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set on the activity's window, so it stays in effect for every fragment in
        // that activity until onStop clears it.
        if (CldSetting.getBoolean("m2_is_checked")) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        CldNvStatistics.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        CldNvStatistics.onPause(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (CldSetting.getBoolean("m2_is_checked")) {
            // The flag is cleared only when this fragment is the sole fragment in the manager and
            // that fragment has this fragment's name. While any other fragment is present the
            // screen stays on.
            if (getFragmentManager().getFragments().size() == 1
                    && ((HFModeFragment) getFragmentManager().getFragments().get(0)).getName().equals(getName())) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 功能初始化时实例化控件，摆控件，绑定控件事件
     */
    protected abstract boolean initControls();

    /**
     * 初始化控件
     */
    protected abstract boolean initLayers();

    @Override
    public HFLayerWidget findLayerByName(String name) {
        HFLayerWidget layerWidget = null;
        // A null or empty name skips the lookup and returns null, not the placeholder, unlike
        // findLayerById.
        if (!TextUtils.isEmpty(name)) {
            layerWidget = super.findLayerByName(name);
            if (layerWidget == null) {
                if (CldNaviUtil.isTestVerson()) {
                    name = "findLayerByName resource error: " + name;
                    CldLog.e(name);
                    toast(name);
                }
                // The placeholder is returned in every build, so callers can chain calls on the
                // result without checking for null.
                layerWidget = BaseHFEmptyObject.getEmptyLayerWidget();
            }
        }
        return layerWidget;
    }


    @Override
    public HFLayerWidget findLayerById(int iWidgetId) {
        HFLayerWidget layerWidget = super.findLayerById(iWidgetId);
        if (layerWidget == null) {
            if (CldNaviUtil.isTestVerson()) {
                String name = "findLayerById resource error, id: " + iWidgetId;
                CldLog.e(name);
                toast(name);
            }
            layerWidget = BaseHFEmptyObject.getEmptyLayerWidget();
        }
        return layerWidget;
    }

    @Override
    public HFBaseWidget findWidgetByName(String name) {
        HFBaseWidget filledWidget = null;
        if (!TextUtils.isEmpty(name)) {
            filledWidget = super.findWidgetByName(name);
            // No placeholder is substituted here, so a miss returns null. The typed getters below
            // add the placeholder.
            if (filledWidget == null && CldNaviUtil.isTestVerson()) {
                name = "findWidgetByName resource error: " + name;
                CldLog.e(name);
                toast(name);
            }
        }
        return filledWidget;
    }

    @Override
    public HFBaseWidget findWidgetById(int iWidgetId) {
        HFBaseWidget filledWidget = super.findWidgetById(iWidgetId);
        if (filledWidget == null && CldNaviUtil.isTestVerson()) {
            String name = "findWidgetById resource error, id: " + iWidgetId;
            CldLog.e(name);
            toast(name);
        }
        return filledWidget;
    }


    public HFImageWidget getImage(String widgetName) {
        // A widget found under this name must be an HFImageWidget, or the cast throws
        // ClassCastException. A missing widget becomes the empty image placeholder. The same
        // pattern holds for each typed getter below.
        HFImageWidget button = (HFImageWidget) findWidgetByName(widgetName);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyImageWidget();
        }
        return button;
    }

    public HFImageWidget getImage(int widgetId) {
        HFImageWidget button = (HFImageWidget) findWidgetById(widgetId);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyImageWidget();
        }
        return button;
    }

    public HFImageListWidget getImageList(String widgetName) {
        HFImageListWidget button = (HFImageListWidget) findWidgetByName(widgetName);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyImageListWidget();
        }
        return button;
    }

    public HFImageListWidget getImageList(int widgetId) {
        HFImageListWidget button = (HFImageListWidget) findWidgetById(widgetId);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyImageListWidget();
        }
        return button;
    }

    public HFButtonWidget getButton(String widgetName) {

        HFButtonWidget button = (HFButtonWidget) findWidgetByName(widgetName);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyButtonWidget();
        }
        return button;
    }

    public HFButtonWidget getButton(int iWidgetId) {
        HFButtonWidget button = (HFButtonWidget) findWidgetById(iWidgetId);
        if (button == null) {
            button = BaseHFEmptyObject.getEmptyButtonWidget();
        }

        return button;
    }

    public HFLabelWidget getLabel(String name) {
        HFLabelWidget widget = (HFLabelWidget) findWidgetByName(name);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyLabelWidget();
        }


        return widget;
    }

    public HFLabelWidget getLabel(int iWidgetId) {
        HFLabelWidget label = (HFLabelWidget) findWidgetById(iWidgetId);
        if (label == null) {
            label = BaseHFEmptyObject.getEmptyLabelWidget();
        }
        return label;
    }

    public HFLayerWidget getLayer(String layerName) {
        // Delegates to the overridden findLayerByName, so a missing layer yields the placeholder,
        // but an empty name yields null.
        return findLayerByName(layerName);
    }


    public HFLayerWidget getLayer(int iLayerId) {
        return findLayerById(iLayerId);
    }

    /**
     * 绑定赋值控件
     * @param widgetId    控件id
     * @param widgetName  控件名称
     * @param listener    控件事件集合，需要绑定到button控件
     * @param visible     是否显示控件
     * @param enabled     是否反应控件事件
     */
    protected void bindControl(int widgetId, String widgetName, HFOnWidgetClickInterface listener,
                               boolean visible, boolean enabled) {
        if (!TextUtils.isEmpty(widgetName)) {
            // Calls the superclass lookup directly rather than the override, so a miss is reported
            // once with this message and nothing is bound. An empty name does nothing at all.
            HFBaseWidget widget = super.findWidgetByName(widgetName);
            if (widget == null) {
                if (CldNaviUtil.isTestVerson()) {
                    widgetName = "findWidgetByName resource error: " + widgetName;
                    CldLog.e(widgetName);
                    toast(widgetName);
                }
            } else {
                widget.setId(widgetId);
                widget.setVisible(visible);
                widget.setEnabled(enabled);
                // A null listener leaves any click listener already on the widget unchanged.
                if (listener != null) {
                    widget.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 绑定赋值控件
     * @param widgetId    控件id
     * @param widgetName  控件名称
     * @param listener    控件事件集合，需要绑定到button控件
     */
    protected void bindControl(int widgetId, String widgetName, HFOnWidgetClickInterface listener) {
        bindControl(widgetId, widgetName, listener, true, true);
    }

    /**
     * 绑定赋值控件
     * @param widgetId    控件id
     * @param widgetName  控件名称
     */
    protected void bindControl(int widgetId, String widgetName) {
        // Uses mListener, which is null until setListener is called. In that case no click
        // listener is attached.
        bindControl(widgetId, widgetName, mListener, true, true);
    }

    protected void setListener(HFOnWidgetClickInterface listener) {
        mListener = listener;
    }

    /**
     * 获取控件点击事件监听器
     * @return 响应点击事件的集合
     */
    public HFOnWidgetClickInterface getWidgetClickListener() {
        return mListener;
    }

    /**
     * 绑定图层
     * @param layerId     图层id
     * @param widgetName  图层名称
     * @param visible     是否显示图层
     */
    protected void bindLayer(int layerId, String widgetName, boolean visible) {
        HFLayerWidget layerWidget = null;
        if (!TextUtils.isEmpty(widgetName)) {
            layerWidget = super.findLayerByName(widgetName);
            if (layerWidget == null) {
                if (CldNaviUtil.isTestVerson()) {
                    widgetName = "findLayerByName resource error: " + widgetName;
                    CldLog.e(widgetName);
                    toast(widgetName);
                }
            } else {
                layerWidget.setWidgetId(layerId);
                // false maps to INVISIBLE rather than GONE, so a hidden layer still takes up its
                // space.
                layerWidget.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    private void toast(final String strText) {
        // The toast is shown only when the HFModesManager context is an Activity. It is posted
        // through runOnUiThread so it appears on the UI thread whichever thread made the lookup.
        Context context = HFModesManager.getContext();
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

}
