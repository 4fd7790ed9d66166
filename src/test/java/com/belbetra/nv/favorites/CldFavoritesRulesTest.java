/*
 * Covers two rules. A favourite matches by place name and nearby position even when it is stored
 * under a different display name. The common address list maps the home, company and further
 * often-used slots onto list positions. Both tests rely on the shared FavoriteManager and
 * OffenUsedManager singletons.
 */
package com.belbetra.nv.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules favourites and the home/company slots rest on (address book, often-used slots). */
@RunWith(RobolectricTestRunner.class)
public class CldFavoritesRulesTest {

    private static FavoritePoiInfo place(String displayName, String name, long x, long y) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = displayName;
        info.name = name;
        info.address = "北京市东城区";
        // LatLng takes latitude first, so y is passed before x.
        info.location = new LatLng(y, x);
        return info;
    }

    @Test
    public void favouriteSavedUnderAnotherNameIsStillFoundByPlaceName() {
        // The rename dialog stores the typed name as display name and keeps the place's own name.
        FavoriteManager favourites = FavoriteManager.getInstance();
        assertEquals(1, favourites.add(place("我的博物馆", "故宫博物院", 419029920, 143698680)));

        FavoritePoiInfo stored = null;
        // Scans all favourites and keeps the last one with the typed display name.
        for (FavoritePoiInfo listed : favourites.getAllFavPois()) {
            if ("我的博物馆".equals(listed.displayName)) {
                stored = listed;
            }
        }
        assertEquals("故宫博物院", stored.name);
        // A POI detail asks by the place's name: the point is a favourite.
        assertTrue(favourites.isExist(place("故宫博物院", "故宫博物院", 419030020, 143698580)));
        // The display name is taken; the same name far away is another place.
        assertTrue(favourites.isExist("我的博物馆"));
        // The earlier point, about 100 units off on each axis, matched; this one is 100000 units
        // off in x, so a matching name alone is not enough.
        assertFalse(favourites.isExist(place("故宫博物院", "故宫博物院", 419129920, 143698680)));
    }

    @Test
    public void commonAddressListKeepsHomeAndCompanySlotsAndMapsTheRest() {
        OffenUsedManager slots = OffenUsedManager.getInstance();
        // Slot 0 gets home and slot 3 a named place, leaving slot 1 empty.
        slots.modify(0, place("家", "家", 419201000, 143601000));
        slots.modify(3, place("健身房", "健身房", 419079600, 143690400));

        List<FavoritePoiInfo> list = CldComAddressUtil.getComAddressList();
        // Slot 1 is listed even though it is empty, so the list holds home, an empty entry and the
        // gym; getAddressKList maps these positions to slots 0, 1 and 3.
        assertEquals(3, list.size());
        assertEquals("家", list.get(0).displayName);
        assertEquals("", list.get(1).displayName);
        assertEquals("健身房", list.get(2).displayName);
        assertEquals(Arrays.asList(0, 1, 3), CldComAddressUtil.getAddressKList());

        assertTrue(CldComAddressUtil.checkHasDataByIndex(0));
        assertFalse(CldComAddressUtil.checkHasDataByIndex(1));
        // The indexes here are list positions, so position 2 reaches slot 3 with its stored name
        // and x.
        assertEquals("健身房", CldComAddressUtil.getHPRPPositionByIndex(2).uiName);
        assertEquals(419079600L, CldComAddressUtil.getHPRPPositionByIndex(2).getPoint().x);
        assertEquals(1, CldComAddressUtil.getadressdata());
        // A name already used by a slot gets the duplicate-name message, and an unused name gets
        // the empty string.
        assertEquals("常用地点名重复", CldComAddressUtil.isAdressValid("健身房"));
        assertEquals("", CldComAddressUtil.isAdressValid("公司"));
    }
}
