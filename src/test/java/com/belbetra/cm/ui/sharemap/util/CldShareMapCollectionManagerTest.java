package com.belbetra.cm.ui.sharemap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.share.mode.CldModeF20;
import com.belbetra.cm.ui.sharemap.mode.CldModeK2;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldShareMapCollectionManagerTest {

    @Test
    public void aSharedMapIsCollectedUncollectedAndShared() {
        NaviDevice device = NaviDevice.startToMainMap();
        // Opening a shared map asks the map square's server, which can't be reached here.
        CldShareMapUtil.enterMapDateail(1234, false, "");
        device.idleFor(2000);
        assertEquals("小凯开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());

        // The map's page, as the server's reply opens it.
        CldSMapDetail map = new CldSMapDetail();
        map.mid = 1234;
        map.title = "Food map";
        map.category = 1;
        map.pub = 1;
        map.district = 440300;
        map.spot = new ArrayList<>();
        CldShareMapUtil.mShareMapDetail = map;
        Intent page = new Intent(HFModesManager.getContext(), CldModeK2.class);
        page.putExtra(CldShareMapUtil.MY_CREATE_MAP, false);
        HFModesManager.createMode(page);
        device.idleFor(1000);
        HFModeWidget k2 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + k2, k2 instanceof CldModeK2);

        CldShareMapCollectionManager collection = CldShareMapCollectionManager.getInstance();
        device.tap(k2, "btnCollection");
        device.idleFor(500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collection.isCollection(1234));
        assertEquals(1, collection.getCollectionMapNum());
        device.tap(k2, "btnCollection");
        device.idleFor(500);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(collection.isCollection(1234));

        // Shared to WeChat: its link opens the map's page when scanned or followed.
        device.tap(k2, "btnShare");
        device.idleFor(1000);
        HFModeWidget sheet = HFModesManager.getCurrentMode();
        assertTrue("current mode " + sheet, sheet instanceof CldModeF20);
        device.tap(sheet, "btnWeChat");
        device.idleFor(2000);
        assertEquals(NaviDevice.app().getString(R.string.share_wx_noapp), ShadowToast.getTextOfLatestToast());
        assertEquals(30, CldShareParse.getShareType(CldShareUtil.cldShareBean.getUrl()));
    }
}
