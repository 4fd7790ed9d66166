/*
 * Shows one of two pop-up layers chosen by the boolean "Y7" intent extra: a dial prompt showing
 * the phone number, or a prompt asking whether to delete the authorization for that number. All
 * five widgets share one click listener. Dial asks for CALL_PHONE permission, opens the dialer and
 * returns to mode "Y6". Delete checks the network and the id, shows a progress dialog and calls
 * delMonitorAuth, whose result listener returns to mode "Y5" on success. onInit must bind the
 * widgets before reading the intent, because initIntent writes to the labels and layers.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class CldModeY7 extends BaseHFModeFragment {
    /**
     * Local ids handed to bindControl and matched again in the listener's switch, so each must be
     * distinct.
     */
    private static final int WIDGET_ID_BTN_RENAME = 1;
    private static final int WIDGET_ID_BTN_CANCEL = 2;
    private static final int WIDGET_ID_BTN_DELETE = 3;
    private static final int WIDGET_ID_BTN_CANCEL1 = 4;
    private static final int WIDGET_ID_IMG_ASHES = 5;

    private HFLabelWidget lblNumber;
    private HFLabelWidget lblDelete;
    private HFLayerWidget layDelete;
    private HFLayerWidget layPopUp;
    /**
     * Filled from intent extras in initIntent; either stays null if its extra is absent.
     */
    private String mobile;
    private String id;
    /**
     * True selects the dial layer and false the delete layer; it defaults to false when the extra
     * is missing.
     */
    private boolean phoneOrDelete;
    private HMIOnCtrlClickListener mListener;

    @Override
    protected boolean onInit() {
        // Must run first: initIntent dereferences lblNumber, lblDelete and both layers, which are
        // only set here.
        initControls();
        initIntent();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "Y7.lay";
    }

    @Override
    protected boolean initControls() {
        // The listener is created inside this first call, stored in mListener and reused for the
        // other four bindings.
        bindControl(WIDGET_ID_BTN_RENAME, "btnRename",
                mListener = new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
        bindControl(WIDGET_ID_BTN_DELETE, "btnDelete", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL1, "btnCancel1", mListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mListener);
        lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblNumber");
        lblDelete = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblDelete");
        layDelete = getLayer("layDelete");
        layPopUp = getLayer("layPopUp");
        return true;
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Without an intent, neither layer's visibility is changed, so the layout's own settings
        // stay in force.
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            id = intent.getStringExtra("id");
            CldLog.i("czy", "y7=mobile=" + mobile +"=id="+id);
            phoneOrDelete = intent.getBooleanExtra("Y7", false);
            if (phoneOrDelete) {
                lblNumber.setText(mobile);
                layPopUp.setVisible(true);
                layDelete.setVisible(false);
            } else {
                // Guards the concatenation, which for a null mobile would otherwise show the
                // literal text null inside the question.
                if (!TextUtils.isEmpty(mobile)) {
                    lblDelete.setText("删除对"+mobile+"的授权？");
                } else {
                    lblDelete.setText("");
                }
                layPopUp.setVisible(false);
                layDelete.setVisible(true);
            }

        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget baseWidget) {
            // Both cancel buttons and the imgAshes image do the same thing, popping back to the
            // previous mode.
            switch (baseWidget.getId()) {
            case WIDGET_ID_BTN_RENAME:
                dialPhone();
                break;
            case WIDGET_ID_BTN_CANCEL:
            case WIDGET_ID_BTN_CANCEL1:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_DELETE:
                deleteAccredit();
                break;
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
                break;
            default:
                break;
            }

        }
    }

    private void dialPhone() {
        RxPermissions rxPermissions = new RxPermissions(HFModesManager.getMapMode());
        // requestEach emits one Permission per requested name; only CALL_PHONE is asked for, so
        // accept runs once per request.
        rxPermissions.requestEach(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // With mobile "12345" the uri is "tel:12345"; ACTION_DIAL only fills in
                        // the dialer, and this mode then jumps to Y6.
                        if (permission.granted) {
                            Uri uri = Uri.parse("tel:" + mobile);
                            CldLog.i("czy", "dialPhone=" + uri);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                            HFModesManager.returnToMode("Y6");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Oups permission denied
                            CldModeUtils.showToast(R.string.perm_need_phone);
                        }
                    }
                });

    }

    private void deleteAccredit() {
        CldLog.i("deleteAccredit==" + id);
        // The network check comes before the id check, so when offline the toast and return happen
        // even with an empty id.
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
            HFModesManager.returnMode(4);
            return;
        }
        // A null or empty id leaves quietly before any progress dialog is shown or request sent.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The progress dialog opens before the request; both result branches in listener close it.
        showProgress(getResources().getString(
                R.string.delete_accredit_show_progress_name));
        CldKDeliveryAPI.getInstance().delMonitorAuth(id, listener);

    }

    /**
     * Shared callback for delMonitorAuth; only a result code of 0 counts as success.
     */
    ICldResultListener listener = new ICldResultListener() {

        @Override
        public void onGetResult(int ret) {
            // A result of 0 completes the delete; any other code closes the progress and shows
            // a toast.
            if (ret == 0) {
                deleteAccreditState();
            } else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(R.string.common_network_abnormal);
            }

        }
    };

    private void showProgress(String showname) {
        // The cancel callback does nothing, so dismissing the dialog does not stop the pending
        // request or its listener.
        CldProgress.showProgress(showname, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Closes the progress dialog before the toast and the jump to mode Y5.
     */
    private void deleteAccreditState() {
        CldProgress.cancelProgress();
        CldModeUtils.showToast(getResources().getString(
                R.string.delete_accredit_name_state));
        HFModesManager.returnToMode("Y5");
    }
}
