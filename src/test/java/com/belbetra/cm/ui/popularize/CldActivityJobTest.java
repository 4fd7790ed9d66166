package com.belbetra.cm.ui.popularize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "More" page shows the weather of the city the user is in, as the weather server has
 * it; the activity (advert) server lists no activities, so none is marked or listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CldActivityJobTest {

    @Test
    public void morePageShowsTheWeatherAndNoActivity() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // The locator takes no fix in the first 10 s of the device clock.
        device.idleFor(10000);
        // The user is in Shenzhen's Futian district (weather.csv: sunny, 22 °C).
        device.gpsFix(114.0583, 22.5431, 0, 0);

        click(device, R.id.img_userpic);
        assertEquals("M", HFModesManager.getCurrentMode().getName());
        device.idleFor(3000);
        assertEquals("深圳", ((TextView) view(R.id.tv_city)).getText().toString());
        assertEquals("22℃", ((TextView) view(R.id.tv_weather)).getText().toString());

        // The activity list, as the program asks for it at start: none, so the More page marks
        // none, and its activity page lists none.
        final AtomicInteger result = new AtomicInteger(-100);
        CldKLogoAPI.getInstance().requestWebActivity(new ICldResultListener() {
            @Override
            public void onGetResult(int errCode) {
                result.set(errCode);
            }
        });
        for (int i = 0; i < 50 && result.get() == -100; i++) {
            device.idleFor(100);
        }
        assertEquals(0, result.get());
        assertTrue(CldKLogoAPI.getInstance().getWebActivities(CldKLogoAPI.CldActivityPage.MOREPAGE).isEmpty());
        assertFalse(CldPopularizeUtil.isShowMHot());
        click(device, R.id.tv_action);
        assertEquals("M1", HFModesManager.getCurrentMode().getName());
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListBox1");
        assertEquals(0, list.getAdapter().getGroupCount());
    }

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    private static void click(NaviDevice device, int id) {
        device.idleFor(3000);
        view(id).performClick();
        device.idleFor(1500);
    }
}
