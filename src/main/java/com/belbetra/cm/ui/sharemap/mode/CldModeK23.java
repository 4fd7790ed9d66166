/*
 * After a share map is created, offers back, complete and share; back and complete both return to
 * mode K11. Share goes straight to K11 and CldModeG3Util.shareMapOnG3 with the map's mid and
 * category when CldShareMapCreateUtil.mMapDetail.pub is nonzero. When pub is 0, the user is first
 * asked whether to make the map visible to all, and on confirmation updateShareMap is sent. A
 * result of 0 leads to K11 and the share, and any other result shows a toast.
 */
package com.belbetra.cm.ui.sharemap.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.travel.util.CldModeG3Util;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

/**
 * 创建成功
 */
public class CldModeK23 extends BaseHFModeFragment {

    /**
     * These ids are bound to layout names in initControls, and HMIOnclickListener switches on
     * them.
     */
    private final int WIDGET_ID_BTN_LEFT     = 1;
    private final int WIDGET_ID_BTN_COMPLETE = 2;
    private final int WIDGET_ID_BTN_SHARE    = 3;

    @Override
    protected boolean onInit() {
        initControls();
        initLayers();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {

        setListener(new HMIOnclickListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        return true;
    }

    @Override
    protected String getModeName() {
        return "K23.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                case WIDGET_ID_BTN_COMPLETE:
                    HFModesManager.returnToMode("K11");
                    break;
                case WIDGET_ID_BTN_SHARE:
                    if (CldShareMapCreateUtil.mMapDetail.pub == 0) {
                        // pub is set before the prompt, so updateShareMap sends the map as public;
                        // both cancel and a nonzero result put it back to 0, so mMapDetail does
                        // not stay marked public.
                        CldShareMapCreateUtil.mMapDetail.pub = 1;
                        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, "当前内容仅自己可见,是否设为所有人可见并分享?", "设置并分享", "取消", new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldKShareMapAPI.getInstance().updateShareMap(CldShareMapCreateUtil.mMapDetail,
                                        new ICldResultListener() {

                                            @Override
                                            public void onGetResult(int arg0) {
                                                if (arg0 == 0) {
                                                    HFModesManager.returnToMode("K11");
                                                    CldModeG3Util.shareMapOnG3(CldShareMapCreateUtil.mMapDetail.mid,
                                                            CldShareMapCreateUtil.mMapDetail.category);
                                                } else {
                                                    CldShareMapCreateUtil.mMapDetail.pub = 0;
                                                    ToastDialog.showToast("设置失败");
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onCancel() {
                                CldShareMapCreateUtil.mMapDetail.pub = 0;
                            }
                        }, false);

                    } else {
                        // The map is already public, so it is shared without an update request.
                        HFModesManager.returnToMode("K11");
                        CldModeG3Util.shareMapOnG3(CldShareMapCreateUtil.mMapDetail.mid,
                                CldShareMapCreateUtil.mMapDetail.category);
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
