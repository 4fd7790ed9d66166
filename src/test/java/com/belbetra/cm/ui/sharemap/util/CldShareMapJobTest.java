package com.belbetra.cm.ui.sharemap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.sharemap.mode.CldModeK1;
import com.belbetra.cm.ui.sharemap.mode.CldModeK11;
import com.belbetra.cm.ui.sharemap.mode.CldModeK2;
import com.belbetra.cm.ui.sharemap.mode.CldModeK21;
import com.belbetra.cm.ui.travel.mode.CldModeG3;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamMessageManager.CldTeamMsgSubEnity;
import com.belbetra.cm.util.team.CldTeamMessageUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;

import java.util.ArrayList;
import java.util.List;

import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A logged-in user makes a public share map with a place; the map square lists it; its
 * place is liked; the map is collected, uncollected and shared with friends; it is among the
 * user's own maps. The friend it was sent to, logged in, receives it as that map.
 */
@RunWith(RobolectricTestRunner.class)
public class CldShareMapJobTest {

    @Test
    public void aMapIsCreatedListedLikedCollectedAndShared() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        OlsAccounts.Account me = OlsServer.get().accounts().add("13800138066", "abc123");
        CldKAccountAPI.getInstance().login(me.mobile, "abc123");
        device.idleFor(3000);
        assertTrue(CldKAccountAPI.getInstance().isLogined());

        // The create screens (K12's title, type and privacy, K16's chosen place and its
        // "complete") make the map.
        CldShareMapCreateUtil.init();
        CldSMapDetail map = CldShareMapCreateUtil.mMapDetail;
        map.title = "Food map";
        map.category = 1;
        map.pub = 1;
        CldSMapPoiDetail place = new CldSMapPoiDetail();
        place.title = "Civic Centre";
        place.addr = "Futian";
        place.x = 410608440;
        place.y = 81155160;
        CldShareMapCreateUtil.addPoi(place);
        CldShareMapCreateUtil.createMap();
        device.idleFor(2000);
        assertTrue(CldShareMapCreateUtil.mIsCreate);
        int mid = CldShareMapCreateUtil.mMapDetail.mid;
        assertTrue(mid > 0);

        // The map square lists it, with no like yet; its row opens the map's page.
        HFModesManager.createMode(CldModeK1.class);
        device.idleFor(2000);
        HFModeWidget square = HFModesManager.getCurrentMode();
        assertTrue("current mode " + square, square instanceof CldModeK1);
        assertEquals("Food map", text(row(square, "lstList", 1), "lblName"));
        assertEquals("0", text(row(square, "lstList", 1), "lblGiveALike"));
        click(square, "lstList", 1);
        device.idleFor(2000);
        HFModeWidget k2 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + k2, k2 instanceof CldModeK2);
        assertEquals(mid, CldShareMapUtil.mShareMapDetail.mid);

        // Its place's page likes it; the square shows the like.
        click(k2, "lstList", 1);
        device.idleFor(1000);
        HFModeWidget k21 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + k21, k21 instanceof CldModeK21);
        device.tap(k21, "btnGood");
        device.idleFor(1000);
        assertEquals(1, CldShareMapUtil.mListMapDetailPoi.get(0).like);
        HFModesManager.returnToMode("K2");
        device.idleFor(500);

        CldShareMapCollectionManager collection = CldShareMapCollectionManager.getInstance();
        device.tap(k2, "btnCollection");
        device.idleFor(500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collection.isCollection(mid));
        device.tap(k2, "btnCollection");
        device.idleFor(500);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(collection.isCollection(mid));

        // Shared: a logged-in user picks the friends to send it to.
        device.tap(k2, "btnShare");
        device.idleFor(1000);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeG3);
        // The user sends the map to a friend's number.
        OlsAccounts.Account friend = OlsServer.get().accounts().add("13900139066", "xyz789");
        ((HFEditWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "edtInput")).setText(friend.mobile);
        device.tap(HFModesManager.getCurrentMode(), "btnDetermine");
        device.idleFor(2000);

        HFModesManager.returnToMode("A");
        device.idleFor(500);
        HFModesManager.createMode(CldModeK1.class);
        device.idleFor(2000);
        assertEquals("1", text(row(HFModesManager.getCurrentMode(), "lstList", 1), "lblGiveALike"));

        // My maps: the map is the user's own, on the created tab.
        device.tap(HFModesManager.getCurrentMode(), "btnMapType2");
        device.idleFor(2000);
        HFModeWidget mine = HFModesManager.getCurrentMode();
        assertTrue("current mode " + mine, mine instanceof CldModeK11);
        assertEquals("Food map", text(row(mine, "lstList", 2), "lblName"));

        // The friend logs in on the phone: the program's message poll brings him that map.
        CldKAccountAPI.getInstance().loginOut();
        device.idleFor(2000);
        CldKAccountAPI.getInstance().login(friend.mobile, "xyz789");
        device.idleFor(3000);
        List<CldTeamMsgSubEnity> shared = new ArrayList<CldTeamMsgSubEnity>();
        for (int i = 0; i < 40 && shared.isEmpty(); i++) {
            Thread.sleep(1000);
            device.idleFor(100);
            shared.addAll(CldTeamMessageManager.getInstance().getShareMapMsg());
        }
        assertEquals(1, shared.size());
        assertEquals(mid, ((CldTeamMessageUtil.CldTeamComd) shared.get(0).data).teamId);
    }

    private static HFLayerWidget row(HFModeWidget mode, String list, int group) {
        shadowOf(Looper.getMainLooper()).idle();
        return (HFLayerWidget) ((HFExpandableListWidget) CldModeUtils.findWidgetByName(mode, list)).getGroup(group);
    }

    private static void click(HFModeWidget mode, String name, int group) {
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mode, name);
        ExpandableListView lv = (ExpandableListView) list.getObject();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        lv.performItemClick(list.getGroup(group), flat, lv.getItemIdAtPosition(flat));
    }

    private static String text(HFLayerWidget row, String name) {
        return ((HFLabelWidget) CldModeUtils.findWidgetByName(row, name)).getText().toString();
    }
}
