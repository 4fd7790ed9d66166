/*
 * Wraps the CldKCallNaviAPI singleton behind one lazily created helper. The public methods pass
 * requests straight to the API, and results come back through the private MyMsgListener that the
 * constructor registers. Only the register, verification-code and rebind results are passed on,
 * each as a numeric code for a CldAkeyCallListener; the other callbacks do nothing. Because
 * registration happens in the constructor, no result codes are produced until getInstance has been
 * called once.
 */
package com.belbetra.navicm.message;

import android.content.Context;

import cnv.hf.widgets.HFModeWidget;

import com.belbetra.navicm.msg_listener.CldAkeyCallListener;
import com.belbetra.ols.api.CldKCallNaviAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import java.util.List;

public class CldAkeyCallHelper {

    /**
     * Created once, inside the objLock block of getInstance, and returned to every later caller.
     */
    private static CldAkeyCallHelper cldMsgHelper;
    private static volatile Object objLock = new Object();
    private Context context;
    /**
     * Receives the translated result codes; each helper creates its own.
     */
    private CldAkeyCallListener cldMsgListener;

    private CldAkeyCallHelper(Context con) {
        this.context = con;
        cldMsgListener = new CldAkeyCallListener();
        // Creating the helper is what connects API results to cldMsgListener; without this call
        // none of the codes below are ever sent.
        CldKCallNaviAPI.getInstance().setCldKCallNaviListener(new MyMsgListener());
    }

    private CldAkeyCallHelper(HFModeWidget modeWidget) {
        // Delegates to the Context constructor, using the widget's application as the context.
        this(modeWidget.getApplication());
    }

    /**
     * The context is used only on the first call; later calls return the existing helper and
     * ignore what they pass.
     */
    public static CldAkeyCallHelper getInstance(Context con) {
        synchronized(objLock) {
            if (cldMsgHelper == null) cldMsgHelper = new CldAkeyCallHelper(con);
        }
        return cldMsgHelper;
    }

    public void getBindMobileNum() {
        // The result arrives in onGetBindMobileResult, which discards it.
        CldKCallNaviAPI.getInstance().getBindMobile();
    }

    public void getIdentifyCode(String mobile) {
        // The outcome returns through onGetIdentifycodeResult as code 5 or 6.
        CldKCallNaviAPI.getInstance().getIdentifycode(mobile);
    }

    public void bindToOtherMobile(String identifycode, String mobile, String replacemobile) {
        // The outcome returns through onBindToMobileResult as code 7 or 8.
        CldKCallNaviAPI.getInstance().bindToMobile(identifycode, mobile, replacemobile);
    }

    public void upLoc(String mobile, double longitude, double latitude) {
        CldKCallNaviAPI.getInstance().upLocation(mobile, longitude, latitude);
    }

    public void recAkeyMsg(String mobile, double longitude, double latitude) {
        CldKCallNaviAPI.getInstance().recPptMsg(mobile, longitude, latitude);
    }

    private class MyMsgListener implements CldKCallNaviAPI.CldKCallNaviListener {

        @Override
        public void onGetBindMobileResult(int errCode) {
        }

        @Override
        public void onRregisterResult(int errCode) {
            // Only errCode 0 counts as success and gives code 1; any other value, negative
            // included, gives 2.
            if (errCode == 0) {
                cldMsgListener.onCallBack(1);
            } else {
                cldMsgListener.onCallBack(2);
            }
        }

        @Override
        public void onDelMobileResult(int errCode) {
        }

        @Override
        public void onRecPptMsgResult(
                int errCode, List<CldSapKMParm.ShareAKeyCallParm> list) {
        }

        @Override
        public void onGetIdentifycodeResult(int errCode) {
            if (errCode == 0) {
                cldMsgListener.onCallBack(5);
            } else {
                cldMsgListener.onCallBack(6);
            }
        }

        @Override
        public void onBindToMobileResult(int errCode) {
            if (errCode == 0) {
                cldMsgListener.onCallBack(7);
            } else {
                cldMsgListener.onCallBack(8);
            }
        }

        @Override
        public void onUpLocationResult(int errCode) {
        }

        public void onUpLocationOEMResult(int errCode) {
        }

        public void onRecPptMsgOEMResult(int errCode,
                List<CldSapKMParm.ShareAKeyCallParm> list) {
        }

    }
}
