/*
 * Starts the program from a view intent for a subway link and follows the subway screen to its
 * city picker and back. Along the way it checks the city list from the metro service, the
 * downloaded map kept in the metro cache, and the static tile counts of the map screen. It ends by
 * recycling the shared pin pictures and adding pins again, to check that the pins come out with
 * live bitmaps.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.route.util.CldSubWayUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.metro.CldKMetroAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The subway map from its link: the service's list of cities with a subway map, and Beijing's
 * map downloaded and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeR21Test {

    @Test
    public void cityListThenTheCitysMap() {
        // The intent carries the link as data and names the launcher activity explicitly; the
        // assert below expects it to land on the subway screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.subway.com/"));
        link.setClass(NaviDevice.app(), NaviOneActivity.class);
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NaviDevice device = NaviDevice.startFrom(link);
        device.idleFor(5000);
        assertTrue(device.top() instanceof CldModeR21);

        CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnCity").getObject().performClick();
        device.idleFor(3000);
        assertTrue(device.top() instanceof CldModeS41);
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListCity");
        // The service lists a single city, so the picker holds exactly one group.
        assertEquals(1, list.getAdapter().getGroupCount());
        HFLayerWidget row = (HFLayerWidget) list.getGroup(0);
        assertEquals("北京市", ((HFLabelWidget) row.findWidgetByName("lblAreaName")).getText().toString());
        ExpandableListView lv = (ExpandableListView) list.getObject();
        // The packed group position is turned into a flat list position, which is what the list
        // view's item click expects.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        device.idleFor(5000);

        assertTrue(device.top() instanceof CldModeR21);
        assertEquals("北京市", ((HFLabelWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(),
                "lblTitle")).getText().toString());
        // Choosing the city downloads its map, and the metro API then reports it cached under
        // 110000.
        assertTrue(CldKMetroAPI.getInstance().hasCach(110000));
        // one picture: one column, one row
        assertEquals(1, CldModeR21.column);
        // column and row are static fields, so they keep the grid of the map last shown.
        assertEquals(1, CldModeR21.row);

        // the shared route pins, their pictures recycled and then put on a map again, are whole
        CldSubWayUtil pins = CldSubWayUtil.getInstance();
        // Recycling first means the pins added next must not reuse the recycled bitmaps. The loop
        // reads children 0 and 1, the two pins just added to the empty layout.
        pins.recycleImg();
        RelativeLayout map = new RelativeLayout(device.top());
        pins.addStartPointToGroup(map, 100, 100);
        pins.addEndPointToGroup(map, 200, 100);
        for (int i = 0; i < 2; i++) {
            assertFalse(((BitmapDrawable) ((ImageView) map.getChildAt(i)).getDrawable()).getBitmap().isRecycled());
        }
    }
}
