package com.belbetra.cm.util.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J18: logging in from the login screen; without the account server it ends in the network error. */
@RunWith(RobolectricTestRunner.class)
public class CldAccountJobTest {

    @Test
    public void passwordLoginEndsInNetworkErrorAndQqLoginIsNotAvailable() {
        NaviDevice device = NaviDevice.startToMainMap();
        CldKAccountUtil.getInstance().turnLoginMode(null);
        device.idleFor(500);
        HFModeWidget login = HFModesManager.getCurrentMode();
        assertTrue("current mode " + login, login instanceof CldModeL2);

        click(device, login, "btnAccount");
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtImport")).setText("13800138000");
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtPassword")).setText("abc123");
        click(device, login, "btnLogin1");
        assertEquals(string(R.string.kaccount_login_mobile_agree), ShadowToast.getTextOfLatestToast());

        click(device, login, "btnAgreement1");
        click(device, login, "btnLogin1");
        device.idleFor(5000);
        assertEquals(string(R.string.common_network_abnormal), ShadowToast.getTextOfLatestToast());
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeL2);

        click(device, login, "btnQQ");
        assertEquals(string(R.string.kaccount_no_install_qq), ShadowToast.getTextOfLatestToast());
        assertFalse(CldKAccountAPI.getInstance().isLogined());
    }

    private static void click(NaviDevice device, HFModeWidget mode, String name) {
        CldModeUtils.findWidgetByName(mode, name).getObject().performClick();
        device.idleFor(600);
    }

    private static String string(int id) {
        return NaviDevice.app().getString(id);
    }
}
