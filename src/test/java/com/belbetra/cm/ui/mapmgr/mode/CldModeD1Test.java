/*
 * Drives the offline-map flow through the real screens: CldMapmgrUtil.enterDownMap opens D1, a tap
 * moves to D2 to search and queue two cities, and the test returns to D1 to watch, pause, resume
 * and finish their downloads and then delete one. Progress is observed by polling D1's task list
 * every 500 ms of device time and collecting the row texts, which the helpers parse with the two
 * patterns. After each mode switch the current mode is read again from HFModesManager, and the
 * list views are looked up again in that mode's layers.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Offline maps, from the More page's map download. The city list (D2) lists the maps of the
 * map list and finds them by name; two cities taken from it show their progress in the map manager
 * (D1), pause and go on, and end downloaded, their data unpacked where the next start takes it in;
 * one deleted is off the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeD1Test {
    /**
     * A task row is its title, a space and its state; group 1 takes the digits and dots before the
     * percent sign, so a row ending "12.5%正在下载" yields 12.5 for Float.parseFloat.
     */
    private static final Pattern PROGRESS = Pattern.compile("([0-9.]+)%正在下载");
    /**
     * This pattern has the same shape for a paused row, so progress() can parse either state by
     * being handed the pattern.
     */
    private static final Pattern PAUSED = Pattern.compile("([0-9.]+)%已暂停");

    @Test
    public void citiesAreFoundDownloadedAndDeleted() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        CldMapmgrUtil.enterDownMap(2, "M");
        device.idleFor(1000);
        HFModeWidget d1 = HFModesManager.getCurrentMode();
        assertTrue(d1 instanceof CldModeD1);
        assertTrue(layer(d1, "layOffline").getVisible());
        // the phone is on its 4G network
        assertEquals(NaviDevice.app().getString(R.string.map_not_wifi_net_tips),
                ((HFLabelWidget) CldModeUtils.findWidgetByName(d1, "lblPrompt")).getText().toString());

        device.tap(d1, "btnCityDown");
        device.idleFor(1000);
        HFModeWidget d2 = HFModesManager.getCurrentMode();
        assertTrue(d2 instanceof CldModeD2);
        // The city list is the expandable list inside D2's layRegionalSearch layer; groups() reads
        // its group titles.
        ExpandableListView cities = (ExpandableListView) layer(d2, "layRegionalSearch").findViewById(R.id.expandablelistview);
        // the current city (the position is in Beijing), the municipalities, the provinces, all
        assertEquals("[北京市, 北京市, 上海市, 天津市, 重庆市, 广东省, 浙江省, 全国]", groups(cities).toString());
        // Each search replaces the edit text and waits 500 ms; a query with no match leaves zero
        // groups and makes lblNoResult visible.
        search(device, d2, "北京");
        assertEquals("[北京市]", groups(cities).toString());
        search(device, d2, "深圳");
        assertEquals("[深圳市]", groups(cities).toString());
        search(device, d2, "不存在");
        assertEquals("[]", groups(cities).toString());
        assertTrue(CldModeUtils.findWidgetByName(d2, "lblNoResult").getVisible());

        // each found city tapped, the use of mobile data agreed to
        for (String city : new String[] {"北京", "深圳"}) {
            search(device, d2, city);
            // After a search the single match is group 0; row() supplies its on-screen view or a
            // view built by the adapter.
            cities.performItemClick(row(cities, 0), 0, 0);
            device.idleFor(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            device.idleFor(500);
            // The toast is the check that each confirmed tap actually added the city to the
            // download list.
            assertEquals(NaviDevice.app().getString(R.string.map_added_download_list_success),
                    ShadowToast.getTextOfLatestToast());
        }

        // the map manager: the cities' progress; all paused, then all going on from where they were
        device.tap(d2, "btnMap");
        device.idleFor(1000);
        d1 = HFModesManager.getCurrentMode();
        // D1's task list lives in its layList layer and is looked up again on the d1 just read.
        ExpandableListView tasks = (ExpandableListView) layer(d1, "layList").findViewById(R.id.listview);
        List<String> seen = new ArrayList<String>();
        // Polls up to 120 times at 500 ms (60 s of device time) until a collected row shows 北京市
        // downloading with a share above 0; progress() gives -1 while no such row exists, so the
        // loop also waits for the row to appear.
        for (int t = 0; t < 120 && progress(seen, "北京市", PROGRESS) <= 0; t++) {
            device.idleFor(500);
            seen.addAll(tasks(tasks));
        }
        // the download's notification is on a channel the program made, as Android 8 and later ask
        NotificationManager nm = (NotificationManager) NaviDevice.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test reads notification id 1 as the download's notification; its channel id must
        // name a channel registered with the NotificationManager.
        String channel = shadowOf(nm).getNotification(1).getChannelId();
        assertTrue(channel != null && nm.getNotificationChannel(channel) != null);
        CldModeUtils.findWidgetByName(d1, "btnAllSuspended").getObject().performClick();
        // Five seconds let every row settle into its paused state before the rows are read.
        device.idleFor(5000);
        List<String> paused = tasks(tasks);
        float at = progress(paused, "北京市", PAUSED);
        // 北京市 must have paused partway, above 0, while 深圳市 shows paused at exactly 0; at is kept
        // as the floor for the resumed download.
        assertTrue(paused.toString(), at > 0 && progress(paused, "深圳市", PAUSED) == 0);
        device.idleFor(3000);
        // Three more seconds with identical rows, percentages included, show that nothing moves
        // while paused.
        assertEquals(paused, tasks(tasks));
        CldModeUtils.findWidgetByName(d1, "btnAllDownload").getObject().performClick();
        device.idleFor(500);
        // Resuming raises a dialog; btn_sure confirms it before polling begins again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        seen.clear();
        // Polls up to 240 times (120 s) until finished() lists both cities; seen was cleared so
        // only rows from after the resume are judged.
        for (int t = 0; t < 240 && finished(tasks).size() < 2; t++) {
            device.idleFor(500);
            seen.addAll(tasks(tasks));
        }
        // 北京市 must go on from at without dropping below it, and 深圳市 must move up from 0;
        // inProgress holds the exact rule.
        assertTrue(seen.toString(), inProgress(seen, "北京市", at));
        assertTrue(seen.toString(), inProgress(seen, "深圳市", 0));
        assertEquals("[北京市(1.2MB), 深圳市(1.2MB)]", finished(tasks).toString());

        // the data waits for the next start, as the program says
        device.idleFor(2000);
        // The latest dialog once both finish is the next-start prompt; after cancelling it, the
        // files are checked where the unpacked data waits: one ndz per city in data_new and
        // base1.ndz in data_new_base.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        restart.findViewById(R.id.btn_cancel).performClick();
        String app = CldNaviCtx.getAppPath();
        assertTrue(new File(app + "/data_new/nvdd_p110000.ndz").isFile());
        assertTrue(new File(app + "/data_new/nvdd_p440300.ndz").isFile());
        assertTrue(new File(app + "/data_new_base/base1.ndz").isFile());

        // the city list shows both downloaded
        device.tap(d1, "btnList");
        device.idleFor(1000);
        d2 = HFModesManager.getCurrentMode();
        cities = (ExpandableListView) layer(d2, "layRegionalSearch").findViewById(R.id.expandablelistview);
        // Searching "市" keeps every city whose name contains it; states() pairs each group title
        // with its group_expand text, empty for a city not downloaded.
        search(device, d2, "市");
        assertEquals("[北京市:已下载, 上海市:, 天津市:, 重庆市:, 广州市:, 深圳市:已下载, 杭州市:, 宁波市:]",
                states(cities).toString());

        // 北京市 deleted from the downloaded maps: it is off the list, its data gone
        device.tap(d2, "btnMap");
        device.idleFor(1000);
        d1 = HFModesManager.getCurrentMode();
        tasks = (ExpandableListView) layer(d1, "layList").findViewById(R.id.listview);
        // finishedRow gives a packed child position; the group is expanded first so that the child
        // has a flat list position to click.
        long city = finishedRow(tasks, "北京市");
        tasks.expandGroup(ExpandableListView.getPackedPositionGroup(city));
        int flat = tasks.getFlatListPosition(city);
        tasks.performItemClick(row(tasks, flat), flat, 0);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // The menu is scanned by text rather than index, so the delete entry is found wherever it
        // sits; performItemClick needs a view, which the adapter builds.
        for (int i = 0; i < menu.getCount(); i++) {
            if (NaviDevice.app().getString(R.string.delete).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        device.idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        device.idleFor(2000);
        // Only 深圳市 stays listed, and only 北京市's ndz is removed from data_new.
        assertEquals("[深圳市(1.2MB)]", finished(tasks).toString());
        assertFalse(new File(app + "/data_new/nvdd_p110000.ndz").exists());
        assertTrue(new File(app + "/data_new/nvdd_p440300.ndz").isFile());
    }

    private static HFLayerWidget layer(HFModeWidget mode, String name) {
        // getLayerWidgetIndex turns the layer name into an index, which getLayerByIndex turns into
        // the layer widget.
        return mode.getLayerByIndex(mode.getLayerWidgetIndex(name));
    }

    private static void search(NaviDevice device, HFModeWidget d2, String text) {
        ((EditText) CldModeUtils.findWidgetByName(d2, "edtSearch").getObject()).setText(text);
        // The text is set in one step and the search gets 500 ms of device time to filter the
        // list.
        device.idleFor(500);
    }

    private static View row(ExpandableListView list, int position) {
        // getChildAt takes an index among the views on screen, hence the subtraction of the first
        // visible position; a row off screen gets a fresh view from the adapter instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** The names of the list's groups. */
    private static List<String> groups(ExpandableListView list) {
        List<String> names = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Views are built from the adapter with no view to reuse, so groups off screen are
            // read too.
            View row = adapter.getGroupView(i, false, null, list);
            names.add(((TextView) row.findViewById(R.id.group_title)).getText().toString());
        }
        return names;
    }

    /** The groups' names and states. */
    private static List<String> states(ExpandableListView list) {
        List<String> rows = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            rows.add(((TextView) row.findViewById(R.id.group_title)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.group_expand)).getText());
        }
        return rows;
    }

    /** D1's task rows: name and size, state. */
    private static List<String> tasks(ExpandableListView list) {
        List<String> rows = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only group 0 is read, and only when the list has more than one group and group 0 has
        // children; otherwise the result is empty.
        if (adapter.getGroupCount() > 1 && adapter.getChildrenCount(0) > 0) {
            for (int i = 0; i < adapter.getChildrenCount(0); i++) {
                View row = adapter.getChildView(0, i, false, null, list);
                // Rows whose layout_downloading is not visible, such as finished maps, are left
                // out.
                if (row.findViewById(R.id.layout_downloading).getVisibility() == View.VISIBLE) {
                    rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
                            + ((TextView) row.findViewById(R.id.state)).getText());
                }
            }
        }
        return rows;
    }

    /** D1's downloaded maps. */
    private static List<String> finished(ExpandableListView list) {
        List<String> rows = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                View row = adapter.getChildView(g, i, false, null, list);
                // Every group is scanned; a row counts as downloaded when its layout_finish is
                // visible, and its child_title holds the name and size, such as 北京市(1.2MB).
                if (row.findViewById(R.id.layout_finish).getVisibility() == View.VISIBLE) {
                    rows.add(((TextView) row.findViewById(R.id.child_title)).getText().toString());
                }
            }
        }
        return rows;
    }

    /** The packed position of the downloaded map's row in D1. */
    private static long finishedRow(ExpandableListView list, String city) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                View row = adapter.getChildView(g, i, false, null, list);
                if (row.findViewById(R.id.layout_finish).getVisibility() == View.VISIBLE
                        && ((TextView) row.findViewById(R.id.child_title)).getText().toString().startsWith(city)) {
                    return ExpandableListView.getPackedPositionForChild(g, i);
                }
            }
        }
        // Failing with the city's name makes a map that never finished show up in the test report.
        throw new AssertionError(city + " is not listed");
    }

    /** The share of the city downloaded in its last row in that state, or -1. */
    private static float progress(List<String> rows, String city, Pattern state) {
        // -1 marks that no row matched, which keeps it apart from a real share of 0.
        float share = -1;
        for (String row : rows) {
            Matcher m = state.matcher(row);
            // find() looks anywhere in the row, and each match overwrites the last, so the latest
            // matching row in the list decides.
            if (row.startsWith(city) && m.find()) {
                share = Float.parseFloat(m.group(1));
            }
        }
        return share;
    }

    /** Whether the city's rows showed it downloading, always at from or beyond and never whole. */
    private static boolean inProgress(List<String> rows, String city, float from) {
        boolean downloading = false;
        for (String row : rows) {
            Matcher m = PROGRESS.matcher(row);
            if (row.startsWith(city) && m.find()) {
                float share = Float.parseFloat(m.group(1));
                // Any share below from, or of 100 or more, fails at once; only a share above from
                // sets the result.
                if (share < from || share >= 100) {
                    return false;
                }
                // With from 12.5, rows at 12.5, 40 and 99.9 give true, a row at 10 gives false,
                // and rows only at 12.5 give false because nothing moved above from.
                downloading |= share > from;
            }
        }
        return downloading;
    }
}
