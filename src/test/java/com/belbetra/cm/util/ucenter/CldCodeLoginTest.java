/*
 * Runs a verification-code login under Robolectric. It opens the login mode directly, switches to
 * phone login and requests a code for a number the server does not know, then reads that code back
 * from the in-process server as the phone would receive it. It checks that a different code is
 * refused and that the sent code logs the number in. enterCode and click advance the device clock
 * so each server round trip and toast is finished before the assertions.
 */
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

import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Code login: the code the login screen asks for reaches the phone; another code is refused
 * with the program's message, the one sent logs a new number in.
 */
@RunWith(RobolectricTestRunner.class)
public class CldCodeLoginTest {

    @Test
    public void onlyTheCodeSentLogsIn() {
        NaviDevice device = NaviDevice.startToMainMap();
        // Opening the login mode this way skips the More page; the 500 ms idle lets the mode
        // switch finish.
        CldKAccountUtil.getInstance().turnLoginMode(null);
        device.idleFor(500);
        HFModeWidget login = HFModesManager.getCurrentMode();
        assertTrue("current mode " + login, login instanceof CldModeL2);

        click(device, login, "btnPhone");
        click(device, login, "btnAgreement");
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtNumber")).setText("13700137000");
        click(device, login, "btnGain");
        device.idleFor(2000);
        assertEquals(string(R.string.kaccount_get_vericode_success), ShadowToast.getTextOfLatestToast());
        OlsAccounts accounts = OlsServer.get().accounts();
        // The server keeps the last code it issued per number; this is the one the app just
        // requested.
        String code = accounts.code("13700137000");

        // Builds a code that always differs from the real one: add one, wrap at a million, pad to
        // six digits. '123456' gives '123457' and '999999' gives '000000'. The code must be
        // numeric or parseInt throws.
        enterCode(device, login, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        assertEquals(string(R.string.kaccount_vericode_err_l2), ShadowToast.getTextOfLatestToast());
        assertFalse(CldKAccountAPI.getInstance().isLogined());

        enterCode(device, login, code);
        assertTrue(CldKAccountAPI.getInstance().isLogined());
        // The code login created an account for the new number; its kuid on the server must match
        // the client's.
        assertEquals(accounts.byName("13700137000").kuid, CldKAccountAPI.getInstance().getKuid());
        assertEquals("13700137000", CldKAccountAPI.getInstance().getBindMobile());
    }

    private static void enterCode(NaviDevice device, HFModeWidget login, String code) {
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtValidation")).setText(code);
        click(device, login, "btnLogin");
        // 3000 ms lets the verification round trip and the resulting toast or login finish.
        device.idleFor(3000);
    }

    private static void click(NaviDevice device, HFModeWidget mode, String name) {
        CldModeUtils.findWidgetByName(mode, name).getObject().performClick();
        device.idleFor(600);
    }

    private static String string(int id) {
        return NaviDevice.app().getString(id);
    }
}
