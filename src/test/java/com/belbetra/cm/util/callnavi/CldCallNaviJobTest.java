package com.belbetra.cm.util.callnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.callnavi.mode.CldModeC1;
import com.belbetra.cm.ui.more.mode.CldModeM;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.share.mode.CldModeF12;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.route.CldRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import olsserver.KCloudModule;
import olsserver.OlsServer;

/**
 * The user calls the service desk with the one-key call; the service desk sends a destination
 * to the account on the cloud server; when the call ends the program's cloud sync brings it into
 * the engine's history store, the map shows it and the user starts navigating to it.
 */
@RunWith(RobolectricTestRunner.class)
public class CldCallNaviJobTest {

    @Test
    public void destinationFromTheServiceDeskIsShownAndPlannedTo() throws InterruptedException {
        NaviDevice device = NaviDevice.startToMainMap();
        callTheServiceDesk(device);
        // While the user is on the call, the service desk sets the account a destination on the
        // cloud server; only a modify time in the past counts as a new destination.
        KCloudModule cloud = OlsServer.get().module("kc");
        cloud.setDestination(OlsServer.get().accounts().byName("13800138000").kuid, "首都国际机场", 419900000,
                144350000);
        Thread.sleep(1000);
        // The call ends: the program syncs its cloud destinations and the desk's one arrives.
        TelephonyManager phone = (TelephonyManager) NaviDevice.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        device.idleFor(5000);

        HFModeWidget shown = HFModesManager.getCurrentMode();
        assertTrue("current mode " + shown, shown instanceof CldModeF12);
        CldModeUtils.findWidgetByName(shown, "btnStart").getObject().performClick();
        device.idleFor(3000);

        assertTrue(CldRoute.isPlannedRoute());
        assertEquals("首都国际机场", CldRoute.getDestination().uiName);
        assertEquals(419900000L, CldRoute.getDestination().getPoint().x);
    }

    /**
     * The one-key call from the More page: the user logs in (the account's mobile is bound), the
     * call screen C1 offers the call, the hotline prompt shows the service desk's number that the
     * config gives, and "呼叫" places the call with the phone's dialer.
     */
    private static void callTheServiceDesk(NaviDevice device) {
        OlsServer.get().accounts().add("13800138000", "abc123");
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowPackageManager pm = shadowOf(NaviDevice.app().getPackageManager());
        ComponentName dialer = new ComponentName("com.android.phone", "com.android.phone.Dialer");
        pm.addActivityIfNotPresent(dialer);
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, calls);

        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        oneKeyCall(device);
        HFModeWidget login = HFModesManager.getCurrentMode();
        assertTrue("current mode " + login, login instanceof CldModeL2);
        device.logIn(login, "13800138000", "abc123");
        // Logged in, the map brings the More page back; its one-key call opens the call screen.
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeM);
        oneKeyCall(device);
        HFModeWidget c1 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + c1, c1 instanceof CldModeC1);

        device.tap(c1, "btnCall");
        device.idleFor(1000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("为您接通人工导航热线", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        TextView number = (TextView) ((ViewGroup) prompt.findViewById(R.id.content)).getChildAt(0);
        assertEquals("400-123-4567", number.getText().toString());
        prompt.findViewById(R.id.btn_sure).performClick();
        device.idleFor(1000);
        Intent placed = device.otherApps().get(device.otherApps().size() - 1);
        assertEquals(Intent.ACTION_CALL, placed.getAction());
        assertEquals("tel:4001234567", placed.getDataString());
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
    }

    /** The More page's first function, 一键通. */
    private static void oneKeyCall(NaviDevice device) {
        GridView grid = (GridView) ((Fragment) HFModesManager.getCurrentMode()).getView().findViewById(R.id.gridview);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("一键通", ((TextView) item.findViewById(R.id.f29_item_tv)).getText().toString());
        grid.performItemClick(null, 0, 0);
        device.idleFor(1000);
    }
}
