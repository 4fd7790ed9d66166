/*
 * Fills Robolectric's telephony manager with two GSM cells, one registered and one not. The test
 * checks that three phone managers each report the unregistered cell's id and signal as the
 * neighbouring cell. The application context is passed to CldBase before any manager is queried.
 */
package com.belbetra.navicm.util.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import cld.navi.mainframe.KldPhoneManager;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

@RunWith(RobolectricTestRunner.class)
public class CldPhoneManagerTest {

    /** The neighbouring cell is the phone's unregistered GSM cell, in every generation. */
    @Test
    public void neighbourCellIsTheUnregisteredOne() {
        Application app = RuntimeEnvironment.getApplication();
        // On Android, reading cell information requires fine location permission, so it is granted
        // before any manager reads the cells.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(
                Arrays.<CellInfo>asList(cell(true, 1001, -71), cell(false, 4711, -91)));
        CldBaseParam param = new CldBaseParam();
        param.ctx = app;
        CldBase.init(param);

        CldPhoneManager navicm = new CldPhoneManager(app);
        assertEquals(4711, navicm.getGsmNBCid());
        // 11 is the unregistered cell's -91 dBm expressed in GSM ASU: (-91 + 113) / 2 = 11.
        assertEquals(11, navicm.getGsmNBRssi());
        // The device-level manager is called statically and must agree with the instance above.
        assertEquals(4711, com.belbetra.device.CldPhoneManager.getGsmNBCid());
        assertEquals(11, com.belbetra.device.CldPhoneManager.getGsmNBRssi());
        KldPhoneManager first = new KldPhoneManager(app);
        assertEquals(4711, first.getGsmNBCid());
        assertEquals(11, first.getGsmNBRssi());
    }

    /**
     * Builds a GSM cell with a fixed area code of 20, the given cell id, and the given dBm as its
     * signal strength.
     */
    private static CellInfo cell(boolean registered, int cid, int dbm) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(20).setCid(cid).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build();
    }
}
