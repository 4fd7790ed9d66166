package com.belbetra.cm.ui.scan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldActivity2FragmentReceiver;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.share.CldPositionBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;

/**
 * What the QR scanner does with a recognised code. Positions go to the home map as message 2155;
 * route, team and share links are handed to the map activity (CldActivity2FragmentReceiver), which
 * runs them like a link that opened the app.
 */
public class CldQrScanShare {

    /** Shows the position on the home map; false when the code holds no usable position. */
    public static boolean QRLocation(Activity activity, CldPositionBean bean) {
        if (bean == null || CldShareParse.Postion2Point(bean) == null) {
            return false;
        }
        HFModesManager.sendMessage2TargetMode(2155, bean, "A");
        activity.finish();
        return true;
    }

    /** False when the code holds no start or destination. */
    public static boolean QRPlanRoute(Activity activity, String url) {
        if (CldShareParse.parseHTTPLocation(url) == null) {
            return false;
        }
        sendToMap(activity, url);
        return true;
    }

    public static void QrJoinTeam(Activity activity, String url) {
        sendToMap(activity, url);
    }

    public static void QrJoinShareTrip(Activity activity, String url) {
        sendToMap(activity, url);
    }

    public static void QrJoinShareLocation(Activity activity, String url) {
        sendToMap(activity, url);
    }

    public static void QrJumpToMapDetail(Activity activity, String url) {
        sendToMap(activity, url);
    }

    public static void QrCarUpgrade(Activity activity, String url) {
        sendToMap(activity, url);
    }

    public static void QrBTService(Activity activity, String url) {
        sendToMap(activity, url);
    }

    /** A web address opens in the browser; any other text is shown. */
    public static void QrUnknow(Activity activity, String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            CldModeUtils.openOutWebView(activity, url);
        } else {
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    /** Confirms a web login shown as a QR code, for the account logged in here. */
    public static void QrLogin(final Activity activity, String url) {
        if (!CldKAccountAPI.getInstance().isLogined()) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String guid = CldIntentShare.parseParam(url, "guid");
        if (TextUtils.isEmpty(guid)) {
            Toast.makeText(activity, "二维码无效", Toast.LENGTH_SHORT).show();
            return;
        }
        CldKAccountAPI.getInstance().loginByQRcode(guid, new CldKAccountAPI.IQRLoginResultListener() {
            @Override
            public void onLoginByQRcodeResult(final int errCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, errCode == 0 ? "登录成功" : "登录失败", Toast.LENGTH_SHORT).show();
                        if (errCode == 0) {
                            activity.finish();
                        }
                    }
                });
            }
        });
    }

    /** A map package upgrade link opens in the web page. */
    public static void QRUpgrade(Activity activity, String url) {
        CldModeUtils.enterWebBrowse(activity, url.trim(), "版本信息");
        activity.finish();
    }

    private static void sendToMap(Activity activity, String url) {
        Intent intent = new Intent(CldActivity2FragmentReceiver.ACTION_QRSCAN_RESULT);
        intent.putExtra(CldActivity2FragmentReceiver.EXTRA_QRSCAN_RESULT, url);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    /** Runs a scanned link in the map like a link that opened the app. */
    public static void startPlanRoute(Context context, String url) {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (TextUtils.isEmpty(url) || !(mode instanceof HFModeFragment)) {
            return;
        }
        CldNaviCtx.setAppIntentData(url);
        CldIntentShare.isQRScanIntent = true;
        CldIntentShare.intentCall(CldNvBaseEnv.getHpSysEnv(), url, (HFModeFragment) mode);
        CldIntentShare.isQRScanIntent = false;
    }
}
