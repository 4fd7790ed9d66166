package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.misc.hud.CldHudJobTest;
import com.belbetra.cm.ui.navi.mode.CldModeF32;
import com.belbetra.cm.ui.search.mode.CldModeS11;
import com.belbetra.cm.ui.speach.mode.CldSpeachJobTest;
import com.belbetra.cm.ui.sub.CldModeT5;
import com.belbetra.cm.ui.sub.presenter.CldSubPresenter;
import com.belbetra.cm.ui.tmcanswer.mode.CldModeT4;
import com.belbetra.cm.ui.tmcanswer.mode.CldModeT42;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.sub.CldBlockSubApi;
import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import java.util.List;

import olsserver.OlsServer;
import olsserver.RtiModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A spoken traffic question is answered from the traffic server's road data and shown on
 * the traffic answer screen (with the road's camera pictures where it has them), and a road the
 * server does not know gets the program's not-found screen; the traffic picture page, from the
 * More page, shows a city's picture drawn from its roads' traffic; an area's traffic is
 * subscribed and unsubscribed; a road event is not reported without a GPS fix, and with one the
 * traffic server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CldTrafficJobTest {

    @Test
    public void trafficQuestionIsAnsweredOnItsScreen() throws Exception {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();

        // The question, spoken on the voice screen, is answered on the traffic answer screen
        // (T42): road data has 科技路 in two sections, slow then free, and no camera.
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CldSpeachJobTest.openVoiceScreen(device);
        CldSpeachJobTest.recognise(device, "查一下科技路的路况");
        device.idleFor(2000);
        HFModeWidget t42 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + t42, t42 instanceof CldModeT42);
        assertEquals("查一下科技路的路况", ((HFLabelWidget) CldModeUtils.findWidgetByName(t42, "lblTitle")).getText().toString());
        assertEquals(2, CldTMCAnswerUtil.getTMCDescList().size());
        assertTrue(CldTMCAnswerUtil.getTMCDescList().get(0).startsWith("科技路（高新南一道至深南大道）：缓行，约"));
        assertTrue(CldTMCAnswerUtil.getTMCDescList().get(1).startsWith("科技路（深南大道至北环大道）：畅通，约"));
        assertEquals(2, CldTMCAnswerUtil.getSegment().size());
        assertEquals("the map shows the road", 410157500, CldMapApi.getMapCenter().x, 1);
        assertEquals(81126000, CldMapApi.getMapCenter().y, 1);

        // A road that the traffic server does not know: the program's not-found screen (S11).
        HFModesManager.returnToMode("A");
        device.idleFor(500);
        CldSpeachJobTest.openVoiceScreen(device);
        CldSpeachJobTest.recognise(device, "查一下幸福路的路况");
        device.idleFor(2000);
        HFModeWidget s11 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + s11, s11 instanceof CldModeS11);
        View page = ((HFModeFragment) s11).getView();
        assertEquals("查一下幸福路的路况", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_search_no_result).getVisibility());
        HFModesManager.returnToMode("A");
        device.idleFor(500);

        // Subscribing to an area's traffic, then cancelling it.
        CldSpicAreaBean area = new CldSpicAreaBean();
        area.areaId = 31;
        area.areaType = 1;
        area.cityId = 4403;
        area.distId = 440305;
        area.distName = "科技园";
        CldSubPresenter presenter = new CldSubPresenter();
        assertTrue(presenter.addOrDel(area));
        device.idleFor(100);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CldBlockSubApi.getInstance().getBlockSubList().size());
        assertEquals("科技园", CldBlockSubApi.getInstance().getBlockSubList().get(0).uiName);
        assertTrue(presenter.addOrDel(area));
        device.idleFor(100);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CldBlockSubApi.getInstance().getBlockCount());

        // Reporting a traffic jam without a GPS fix.
        HFModesManager.createMode(CldModeF32.class);
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnCongestion");
        device.idleFor(500);
        assertEquals("GPS信号正常时才能报料!", ShadowToast.getTextOfLatestToast());
        assertFalse(HFModesManager.getCurrentMode() instanceof CldModeF32);

        // With a GPS fix the jam is reported where the car is, and the traffic server keeps it.
        device.gpsFix(113.935, 22.535, 0, 0);
        HFModesManager.createMode(CldModeF32.class);
        device.idleFor(500);
        device.tap(HFModesManager.getCurrentMode(), "btnCongestion");
        device.idleFor(2000);
        assertEquals("√ 报料成功，登录可获得奖励哦~", ShadowToast.getTextOfLatestToast());
        List<RtiModule.Event> events = OlsServer.get().<RtiModule>module("rti1").events();
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).type);
        assertEquals(113.935 * 3600000, events.get(0).x, 36000);
        assertEquals(22.535 * 3600000, events.get(0).y, 36000);

        HFModesManager.returnToMode("A");
        device.idleFor(500);
        // The airport road, a camera on each of its three sections: the pictures with their texts (T4).
        CldSpeachJobTest.openVoiceScreen(device);
        CldSpeachJobTest.recognise(device, "机场路堵不堵");
        device.idleFor(2000);
        HFModeWidget t4 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + t4, t4 instanceof CldModeT4);
        assertEquals(3, CldTMCAnswerUtil.getTMCPicList().size());
        // each camera's picture in the colour of its own section's state: jammed, slow, free
        int[] colours = {0xe02020, 0xf0c000, 0x34b000};
        for (int i = 0; i < 3; i++) {
            byte[] pic = CldTMCAnswerUtil.getTMCPicList().get(i);
            assertEquals(colours[i], BitmapFactory.decodeByteArray(pic, 0, pic.length).getPixel(0, 0) & 0xffffff);
        }
        // each page is turned once its text is spoken
        assertTrue(((HFLabelWidget) CldModeUtils.findWidgetByName(t4, "lblTitle")).getText().toString().endsWith("/3"));
        assertTrue(((HFLabelWidget) CldModeUtils.findWidgetByName(t4, "lblDescribe1")).getText().toString()
                .startsWith("机场路（"));

        HFModesManager.returnToMode("A");
        device.idleFor(3000);
        // The car's district is looked up again at most every 10 s (the location checker's timer,
        // real time): after T4's map of 机场路 it may still be 北京's for a while.
        for (int i = 0; i < 30 && CldLocator.getLocationDistrictID4NoLogic() / 100 != 4403; i++) {
            Thread.sleep(1000);
            device.idleFor(1000);
        }
        // More, 看路况: the traffic picture page (T5) shows the picture of the car's city (the fix
        // above is in 深圳), drawn from its roads' states (深南大道 has jammed sections), loaded.
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        CldHudJobTest.clickFunction(device, R.id.gridview, "更多");
        CldHudJobTest.clickFunction(device, R.id.f29_gridview, "看路况");
        device.idleFor(3000);
        HFModeWidget t5 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + t5, t5 instanceof CldModeT5);
        assertEquals("深圳", ((HFButtonWidget) CldModeUtils.findWidgetByName(t5, "btnCity")).getText().toString());
        View refreshed = CldModeUtils.findWidgetByName(t5, "lblRefresh").getObject();
        assertTrue(refreshed.isShown() && ((TextView) refreshed).getText().toString().startsWith("刷新于:"));
        assertFalse("loading", CldModeUtils.findWidgetByName(t5, "lblBeing").getObject().isShown());
        ImageView picture = (ImageView) ((CldModeT5) t5).findLayerByName("layPictureBlank").getChildAt(0);
        assertTrue(picture.isShown());
        assertTrue(hasColour(((BitmapDrawable) picture.getDrawable()).getBitmap(), 0xe02020));
    }

    private static boolean hasColour(Bitmap picture, int rgb) {
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if ((picture.getPixel(x, y) & 0xffffff) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }
}
