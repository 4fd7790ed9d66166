/*
 * Drives the program end to end under Robolectric, idling after each step so that posted work
 * finishes before the next read. First it sets home through slot 0's listener and adds favourites
 * through CldFavoritesUtil. It then checks the M4 and M411 screens for counts, renaming and
 * deletion. After collecting a shared map and logging in from M4's cloud button, it reads the fake
 * server's KCloudModule by the account's kuid to see what went up. A favourite saved on the server
 * is then pulled down by a second cloud tap. Later steps depend on the favourites and login that
 * earlier steps left behind.
 */
package com.belbetra.cm.util.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.favorites.mode.CldModeM411;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.gson.JsonObject;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

import olsserver.KCloudModule;
import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A favourite and the home address set as the program's screens do, listed back, renamed and
 * deleted; logged in, the favourites and shared maps are synced with the account's cloud both ways,
 * the sync from M4's cloud button ending with its toast and M4 refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class CldFavoritesJobTest {

    /**
     * All the steps share one device, one favourites store and one server, so each assertion
     * counts on the state the earlier steps produced; reordering them changes the expected counts
     * and names.
     */
    @Test
    public void favouriteAndHomeAreStoredAndListed() {
        // Every later idleFor drains the work the program posts from here on, which is how the
        // callbacks and screen changes below get to run.
        NaviDevice device = NaviDevice.startToMainMap();

        // Home (slot 0): the route screen opens the point selector, the user picks a point there.
        final boolean[] homeSet = {false};
        // Slot 0 is the entry read back as home near the end; the listener only records success,
        // so a failure leaves homeSet false and the assertion after the pick fails.
        CldComAddressUtil.clickComAdress(0, new CldComAddressUtil.ClickComAdressListener() {
            @Override
            public void onSuccess() {
                homeSet[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        // The idle lets the point selector open first; selectedPoi then delivers the pick the way
        // the selector would, and onSuccess fires during the next idle.
        device.idleFor(500);
        PoiSelectedBean station = new PoiSelectedBean();
        station.setPoiName("北京站");
        station.setDistrictName("北京市东城区");
        // These integers must come back unchanged: x is compared with
        // getHPRPPositionByIndex(0).getPoint().x after the login screen opens.
        station.setPoiX(419137200);
        station.setPoiY(143650440);
        CldPoiSearchUtil.selectedPoi(station);
        device.idleFor(500);
        assertTrue(homeSet[0]);

        // A favourite: the "收藏" button of a POI's detail.
        int before = FavoriteManager.getInstance().getAllFavPoisCount();
        // The same integer pair is compared with the stored favourite's location after the listing
        // below.
        HPDefine.HPWPoint square = new HPDefine.HPWPoint();
        square.x = 419031000;
        square.y = 143671320;
        final boolean[] favoured = {false};
        // FavouredListener sets favoured[0] only in OnFavoriteSucess, so the assertion after the
        // idle shows the add finished, not merely that it started.
        CldFavoritesUtil.changeFavoritePoint(square, "天安门", "天安门", "北京市东城区长安街",
                new FavouredListener(favoured));
        device.idleFor(1000);
        assertTrue(favoured[0]);

        // The favourites screen counts and lists it.
        HFModesManager.createMode(CldModeM4.class);
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM4);
        // The label carries the total count, so it must be exactly one more than before; a failed
        // add or a doubled entry would change the number.
        HFButtonWidget btnPoint = (HFButtonWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "btnPoint");
        assertEquals("地点(" + (before + 1) + ")", btnPoint.getText().toString());
        FavoritePoiInfo favourite = null;
        // The last matching name wins; with no match, favourite stays null and the next line
        // throws a NullPointerException rather than an assertion failure.
        for (FavoritePoiInfo listed : FavoriteManager.getInstance().getAllFavPois()) {
            if ("天安门".equals(listed.displayName)) {
                favourite = listed;
            }
        }
        assertEquals("北京市东城区长安街", favourite.address);
        // The cast to long drops any fractional part of the stored value before comparing it with
        // the integer given at the add.
        assertEquals(419031000L, (long) favourite.location.longitude);
        assertEquals(143671320L, (long) favourite.location.latitude);

        // The edit list: one favourite renamed through its edit button, another deleted.
        HPDefine.HPWPoint gate = new HPDefine.HPWPoint();
        gate.x = 419100000;
        gate.y = 143700000;
        // favoured is already true from the first add, so it proves nothing here; tapInRow throws
        // if this row is missing, which is what shows the add landed.
        CldFavoritesUtil.changeFavoritePoint(gate, "前门", "前门", "北京市东城区前门大街",
                new FavouredListener(favoured));
        device.idleFor(1000);
        // btnEditLocation on M4 opens the edit list, checked to be M411 next; edit keeps that mode
        // for the row taps below.
        device.tap(HFModesManager.getCurrentMode(), "btnEditLocation");
        device.idleFor(1000);
        HFModeWidget edit = HFModesManager.getCurrentMode();
        assertTrue("current mode " + edit, edit instanceof CldModeM411);
        // The row's edit button leads to a screen whose btnRename opens the dialog read next.
        tapInRow(edit, "天安门", "btnEdit");
        device.idleFor(1000);
        device.tap(HFModesManager.getCurrentMode(), "btnRename");
        device.idleFor(1000);
        // The latest dialog is the one btnRename just opened; its input is replaced and confirmed
        // with btn_sure.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_input)).setText("天安门广场");
        rename.findViewById(R.id.btn_sure).performClick();
        device.idleFor(1000);
        // Deleting asks for confirmation, so the next latest dialog is that prompt, accepted by
        // its btn_sure.
        tapInRow(edit, "前门", "btnDelete");
        device.idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        device.idleFor(1000);
        List<String> names = new ArrayList<String>();
        for (FavoritePoiInfo listed : FavoriteManager.getInstance().getAllFavPois()) {
            names.add(listed.displayName);
        }
        // Both checks are needed: the new name must be present and the old one gone, so a copy
        // made instead of a rename fails.
        assertTrue(names.toString(), names.contains("天安门广场") && !names.contains("天安门"));
        assertTrue(names.toString(), !names.contains("前门"));
        // btnLeft leaves the edit list; the cloud button is then looked up on whatever mode is
        // current, expected to be M4 again.
        device.tap(edit, "btnLeft");
        device.idleFor(1000);

        // A shared map collected before the login.
        CldSMapDetail map = new CldSMapDetail();
        // Collected while logged out, so only the sync after login can put it in the account's
        // cloud.
        map.mid = 12;
        map.title = "胡同游";
        CldShareMapCollectionManager.getInstance().collectionMap(map);

        // Cloud sync needs the account: the screen's cloud button opens the login.
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnCloud").getObject().performClick();
        device.idleFor(600);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeL2);

        // Home is list entry 0, with the picked point, and can be planned to.
        List<FavoritePoiInfo> common = CldComAddressUtil.getComAddressList();
        // List entry 0 is the home slot set at the start; slot 1 was never set, so
        // checkHasDataByIndex(1) must be false.
        assertEquals("北京站", common.get(0).displayName);
        assertTrue(CldComAddressUtil.checkHasDataByIndex(0));
        assertEquals(419137200L, CldComAddressUtil.getHPRPPositionByIndex(0).getPoint().x);
        assertTrue(!CldComAddressUtil.checkHasDataByIndex(1));

        // Logged in there, the favourites go to the account's cloud; one the account saved on
        // another phone comes down with the next sync.
        OlsAccounts.Account account = OlsServer.get().accounts().add("13800138000", "abc123");
        HFModeWidget login = HFModesManager.getCurrentMode();
        device.logIn(login, "13800138000", "abc123");
        assertTrue(CldKAccountAPI.getInstance().isLogined());
        // After the login the program returns to M4, whose btnCloud is tapped later.
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeM4);
        KCloudModule cloud = OlsServer.get().module("kc");
        List<String> inCloud = new ArrayList<String>();
        // Items are read per account kuid; the renamed favourite must be there and the deleted one
        // absent, so the upload reflects the edits.
        for (JsonObject item : cloud.items(account.kuid, KCloudModule.FAVOURITES)) {
            inCloud.add(item.get("name").getAsString());
        }
        assertTrue(inCloud.toString(), inCloud.contains("天安门广场") && !inCloud.contains("前门"));
        List<String> mapsInCloud = new ArrayList<String>();
        for (JsonObject item : cloud.items(account.kuid, CldFavorites.KCLOUD_COLLECTION_SHAREMAP)) {
            mapsInCloud.add(item.get("name").getAsString());
        }
        // Exactly one shared map in the cloud: the one collected before login.
        assertEquals("[胡同游]", mapsInCloud.toString());

        // Saved straight on the server, so only the next download can bring it into the local
        // list.
        cloud.saveFavourite(account.kuid, "颐和园", "北京市海淀区新建宫门路19号", 418591800, 143999640);
        // Cleared so that the toast read below can only come from this sync.
        ShadowToast.reset();
        device.tap(HFModesManager.getCurrentMode(), "btnCloud");
        device.idleFor(3000);
        // names is reused, so it is cleared before it is filled from the store after the sync.
        names.clear();
        for (FavoritePoiInfo listed : FavoriteManager.getInstance().getAllFavPois()) {
            names.add(listed.displayName);
        }
        assertTrue(names.toString(), names.contains("颐和园") && names.contains("天安门广场"));
        // The sync ends as the program reports it: its toast, and M4's count and list refreshed.
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        HFModeWidget m4 = HFModesManager.getCurrentMode();
        // The button count, the list's group count and the store's size must all agree, which
        // shows M4 was rebuilt after the download.
        assertEquals("地点(" + names.size() + ")",
                ((HFButtonWidget) CldModeUtils.findWidgetByName(m4, "btnPoint")).getText().toString());
        ExpandableListView points = (ExpandableListView) CldModeUtils.findWidgetByName(m4, "ListPoint").getObject();
        assertEquals(names.size(), points.getExpandableListAdapter().getGroupCount());
        // The map tab's count is 1, matching the single collected shared map.
        assertEquals("地图(1)", ((HFButtonWidget) CldModeUtils.findWidgetByName(m4, "btnMap")).getText().toString());
    }

    /** Taps the named button in the edit list's row of that favourite, the row built as the list shows it. */
    private static void tapInRow(HFModeWidget edit, String name, String button) {
        // The edit list's widget wraps an ExpandableListView, whose adapter builds the rows.
        ExpandableListView list = (ExpandableListView) CldModeUtils.findWidgetByName(edit, "ListEdit").getObject();
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Only group 0 is searched, so every favourite is expected as a child of the first group.
        for (int i = 0; i < rows.getChildrenCount(0); i++) {
            // With a null convertView the adapter builds a fresh row, and the buttons clicked are
            // that row's own widgets.
            HFLayerWidget row = (HFLayerWidget) rows.getChildView(0, i, false, null, list);
            HFLabelWidget label = (HFLabelWidget) row.findWidgetByName("lblName");
            // The first row whose lblName matches is used; later rows with the same name are never
            // reached.
            if (name.equals(label.getText().toString())) {
                row.findWidgetByName(button).getObject().performClick();
                return;
            }
        }
        // Reached only when no row carries the name, e.g. after a failed add.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Records only a successful add into the shared array; every other callback is ignored.
     */
    private static class FavouredListener implements CldFavoritesUtil.IPoiFavoriteListener {
        /**
         * The caller's array, written in place so the test sees the flag after the idle.
         */
        private final boolean[] mFavoured;

        FavouredListener(boolean[] favoured) {
            mFavoured = favoured;
        }

        @Override
        public void OnFavoriteSucess() {
            mFavoured[0] = true;
        }

        @Override
        public void OnFavoriteFail() {
        }

        @Override
        public void OnCancelFavoriteSucesss() {
        }

        @Override
        public void OnCancel() {
        }

        @Override
        public void OnFavoriteRename(String newName) {
        }
    }
}
