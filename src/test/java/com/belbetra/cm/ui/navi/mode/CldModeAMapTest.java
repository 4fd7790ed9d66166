package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main map: zoom, traffic and layers from the map controls, the view buttons, a place
 * tapped and a point picked (long press) on the map, the K code of its page searched, and "locate
 * me".
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeAMapTest {

    private static View view(int id) {
        return ((HFModeFragment) HFModesManager.getCurrentMode()).getView().findViewById(id);
    }

    /** A finger on the map at that screen point, held for that long. */
    private static void press(NaviDevice device, HPPoint at, long ms) {
        View map = (View) ((HFMapActivity) device.top()).getMapWidget().getObject();
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        device.idleFor(ms);
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        device.idleFor(3000);
    }

    private static CldPoiInfo shownPoi() throws Exception {
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeP1);
        Field poi = CldModeP1.class.getDeclaredField("mPoiSpec");
        poi.setAccessible(true);
        return (CldPoiInfo) poi.get(HFModesManager.getCurrentMode());
    }

    @Test
    public void mapControlsViewButtonsAndAPointPicked() throws Exception {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        HPWPoint centre = CldMapApi.getNMapCenter();
        assertTrue(centre.x > 0 && centre.y > 0);

        // zoom in: one level closer
        int level = CldMapApi.getZoomLevel();
        device.idleFor(3000);
        view(R.id.iv_search_detail_in).performClick();
        device.idleFor(1000);
        assertEquals(level - 1, CldMapApi.getZoomLevel());

        // traffic on the map: kept as a setting
        boolean traffic = CldKclanSetting.isViewTmcOpen();
        view(R.id.iv_search_detail_road).performClick();
        assertEquals(!traffic, CldKclanSetting.isViewTmcOpen());

        // the layer page: 3D and back to 2D, favourites on the map
        view(R.id.iv_search_detail_layer).performClick();
        device.idleFor(1000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeF1);
        int angle = CldMapApi.getMapAngleView();
        assertTrue("2D at first: " + angle, angle == 0 || angle == 1);
        view(R.id.img_3d).performClick();
        assertEquals(angle == 0 ? 3 : 2, CldMapApi.getMapAngleView());
        view(R.id.img_2d).performClick();
        assertEquals(angle, CldMapApi.getMapAngleView());
        boolean favourites = CldMapSetting.isShowCollectionIcon();
        view(R.id.check_collection).performClick();
        assertEquals(!favourites, CldMapSetting.isShowCollectionIcon());
        HFModesManager.returnToMode("A");
        device.idleFor(1000);

        // a point picked on the map (the map sends its world point) shows with its district and
        // the place nearest to it, as the search service's reverse geocoding gives them
        HPWPoint point = new HPWPoint();
        point.x = 419031500;
        point.y = 143671800;
        HFModesManager.sendMessage(null, 2063, point, null);
        device.idleFor(3000);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeP1);
        Field poi = CldModeP1.class.getDeclaredField("mPoiSpec");
        poi.setAccessible(true);
        CldPoiInfo shown = (CldPoiInfo) poi.get(HFModesManager.getCurrentMode());
        assertEquals("北京市东城区天安门", shown.name);
        assertEquals("在天安门附近", shown.address);
        assertEquals(419031500, shown.getX());
        HFModesManager.returnToMode("A");
        device.idleFor(1000);

        // The car 80 m south of 北京站, the map following it (the receiver's WGS-84 lies a little
        // off the map's GCJ-02: the first fix shows how far). The locator takes no fix in the
        // first 10 s of the device clock.
        device.idleFor(6000);
        long sx = 419137200, sy = 143650440;
        device.gpsFix(sx / 3600000.0, sy / 3600000.0, 0, 0);
        HPWPoint car = CldMapApi.getNMapCenter();
        device.gpsFix((2 * sx - car.x) / 3600000.0, (2 * sy - car.y - 2600) / 3600000.0, 0, 0);

        // a tap on the station's label opens its page
        press(device, CldCoordUtil.world2Screen(sx, sy), 50);
        shown = shownPoi();
        assertEquals("北京站", shown.name);
        assertEquals(sx, shown.getX());
        assertEquals(sy, shown.getY());
        HFModesManager.returnToMode("A");
        device.idleFor(1000);

        // a long press opens the page of the point under the finger, with its place and K code
        HPPoint at = CldCoordUtil.world2Screen(sx - 2100, sy - 1600);
        HPWPoint under = CldCoordUtil.screen2World(at.x, at.y);
        press(device, at, 1000);
        shown = shownPoi();
        assertEquals("北京市朝阳区北京站", shown.name);
        assertEquals("在北京站附近", shown.address);
        assertEquals(under.x, shown.getX());
        assertEquals(under.y, shown.getY());
        String kcode = ((TextView) view(R.id.txt_k)).getText().toString();
        assertTrue(kcode, kcode.matches("K码 \\w{3} \\w{3} \\w{3}"));
        HFModesManager.returnToMode("A");
        device.idleFor(1000);

        // the K code of the point's page, searched (offline: the engine reads it), finds the same
        // point within its 2 m cell
        ConnectivityManager cm = (ConnectivityManager) NaviDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CldAUtil.clickSearch();
        device.idleFor(1000);
        ((EditText) view(R.id.tv_searchword)).setText(kcode.replace("K码", "").trim());
        device.idleFor(3000);
        view(R.id.tv_search).performClick();
        device.idleFor(3000);
        List<CldPoiInfo> found = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(1, found.size());
        assertTrue(HPMathAPI.distance(found.get(0).getX(), found.get(0).getY(), under.x, under.y) <= 2);
        assertEquals("北京朝阳", found.get(0).address);
        assertEquals(kcode, ((TextView) view(R.id.txt_k)).getText().toString());
        HFModesManager.returnToMode("A");
        shadowOf(cm).setActiveNetworkInfo(network);
        device.idleFor(1000);
        // with the network up the search service finds it: the point and the place nearest to it
        CldAUtil.clickSearch();
        device.idleFor(1000);
        ((EditText) view(R.id.tv_searchword)).setText(kcode.replace("K码", "").trim());
        device.idleFor(3000);
        view(R.id.tv_search).performClick();
        device.idleFor(3000);
        found = CldPoiSearch.getInstance().getSearchResult().pois;
        assertEquals(1, found.size());
        assertTrue(HPMathAPI.distance(found.get(0).getX(), found.get(0).getY(), under.x, under.y) <= 2);
        assertEquals("在北京站附近", found.get(0).address);
        HFModesManager.returnToMode("A");
        device.idleFor(1000);

        // "locate me" after browsing the map: the map goes back to the car and tells where it is
        LocationManager lm = (LocationManager) NaviDevice.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.39);
            fix.setLatitude(39.90);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            device.idleFor(1000);
        }
        car = CldMapApi.getNMapCenter();
        assertEquals(116.39 * 3600000, car.x, 36000);
        CldMapApi.setMapCursorMode(1);
        CldMapApi.setBMapCenter(under);
        device.idleFor(3000);
        view(R.id.iv_search_detail_self).performClick();
        device.idleFor(3000);
        assertEquals(0, CldMapApi.getMapCursorMode());
        assertEquals(car.x, CldMapApi.getBMapCenter().x);
        assertEquals(car.y, CldMapApi.getBMapCenter().y);
        assertEquals(View.VISIBLE, view(R.id.layout_loction).getVisibility());
        // where the car is, as the search service's reverse geocoding tells it
        assertEquals("在天安门附近", ((TextView) view(R.id.tv_mylocation_addr)).getText().toString());
        assertEquals("收藏", ((TextView) view(R.id.tv_collection)).getText().toString());

        HFModeFragment map = (HFModeFragment) HFModesManager.getCurrentMode();
        // after browsing the map, the car icon brings it back to the car, 2D north up
        CldMapApi.setMapCursorMode(1);
        CldMapApi.setMapAngleView(3);
        CldLocationUtil.changeMapViewModeByClickCarIcon(map);
        assertEquals(0, CldMapApi.getMapCursorMode());
        assertEquals(0, CldMapApi.getMapAngleView());
        // following the car it turns north up, keeping 2D or 3D
        CldMapApi.setMapAngleView(1);
        CldLocationUtil.changeMapViewModeByClickCarIcon(map);
        assertEquals(0, CldMapApi.getMapAngleView());
        CldMapApi.setMapAngleView(2);
        CldLocationUtil.changeMapViewModeByClickCarIcon(map);
        assertEquals(3, CldMapApi.getMapAngleView());
        // the view button: 2D goes to 3D heading up, and back to 2D north up
        CldLocationUtil.changeMapViewMode(map);
        assertEquals(2, CldMapApi.getMapAngleView());
        CldLocationUtil.changeMapViewMode(map);
        assertEquals(0, CldMapApi.getMapAngleView());

        // zooming in stops at the closest scale: the button turns off
        for (int i = 0; i < 30 && !CldMapApi.isMaxScal(); i++) {
            device.idleFor(1000);
            view(R.id.iv_search_detail_in).performClick();
        }
        device.idleFor(1000);
        assertTrue(CldMapApi.isMaxScal());
        assertFalse(view(R.id.iv_search_detail_in).isEnabled());
        assertTrue(view(R.id.iv_search_detail_out).isEnabled());
    }
}
