package com.belbetra.cm.util.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;

import hmi.packages.HPDefine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: a favourite and the home address set as the program's screens do, then listed back. */
@RunWith(RobolectricTestRunner.class)
public class CldFavoritesJobTest {

    @Test
    public void favouriteAndHomeAreStoredAndListed() {
        NaviDevice device = NaviDevice.startToMainMap();

        // Home (slot 0): the route screen opens the point selector, the user picks a point there.
        final boolean[] homeSet = {false};
        CldComAddressUtil.clickComAdress(0, new CldComAddressUtil.ClickComAdressListener() {
            @Override
            public void onSuccess() {
                homeSet[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        device.idleFor(500);
        PoiSelectedBean station = new PoiSelectedBean();
        station.setPoiName("北京站");
        station.setDistrictName("北京市东城区");
        station.setPoiX(419137200);
        station.setPoiY(143650440);
        CldPoiSearchUtil.selectedPoi(station);
        device.idleFor(500);
        assertTrue(homeSet[0]);

        // A favourite: the "收藏" button of a POI's detail.
        int before = FavoriteManager.getInstance().getAllFavPoisCount();
        HPDefine.HPWPoint square = new HPDefine.HPWPoint();
        square.x = 419031000;
        square.y = 143671320;
        final boolean[] favoured = {false};
        CldFavoritesUtil.changeFavoritePoint(square, "天安门", "天安门", "北京市东城区长安街",
                new FavouredListener(favoured));
        device.idleFor(1000);
        assertTrue(favoured[0]);

        // The favourites screen counts and lists it.
        HFModesManager.createMode(CldModeM4.class);
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeM4);
        HFButtonWidget btnPoint = (HFButtonWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "btnPoint");
        assertEquals("地点(" + (before + 1) + ")", btnPoint.getText().toString());
        FavoritePoiInfo favourite = null;
        for (FavoritePoiInfo listed : FavoriteManager.getInstance().getAllFavPois()) {
            if ("天安门".equals(listed.displayName)) {
                favourite = listed;
            }
        }
        assertEquals("北京市东城区长安街", favourite.address);
        assertEquals(419031000L, (long) favourite.location.longitude);
        assertEquals(143671320L, (long) favourite.location.latitude);

        // Cloud sync needs the account: the screen's cloud button opens the login.
        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnCloud").getObject().performClick();
        device.idleFor(600);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeL2);

        // Home is list entry 0, with the picked point, and can be planned to.
        List<FavoritePoiInfo> common = CldComAddressUtil.getComAddressList();
        assertEquals("北京站", common.get(0).displayName);
        assertTrue(CldComAddressUtil.checkHasDataByIndex(0));
        assertEquals(419137200L, CldComAddressUtil.getHPRPPositionByIndex(0).getPoint().x);
        assertTrue(!CldComAddressUtil.checkHasDataByIndex(1));
    }

    private static class FavouredListener implements CldFavoritesUtil.IPoiFavoriteListener {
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
