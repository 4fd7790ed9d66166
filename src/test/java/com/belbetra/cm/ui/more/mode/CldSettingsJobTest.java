package com.belbetra.cm.ui.more.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.cm.launch.util.CldStartUpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;

import olsserver.OlsServer;
import olsserver.UpdateModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * A setting changed on the settings screens is kept and read again; the About page's update
 * check says the app is the newest until the update server has a newer version, which it then
 * offers, downloads and hands to the installer through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CldSettingsJobTest {

    @Test
    public void settingsAreKeptAndUpdateIsInstalled() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();

        // The map's user picture opens the More page, whose settings button opens M2.
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        assertTrue(current() instanceof CldModeM);
        view(current(), R.id.tv_settings).performClick();
        device.idleFor(1000);
        assertEquals("M2", current().getName());

        // Keep the screen on: the row's check box is stored, and every screen reads it on resume.
        HFExpandableListWidget list = list("ListSetUp");
        HFCheckBoxWidget keepOn = (HFCheckBoxWidget) ((HFLayerWidget) list.getGroup(5)).findWidgetByName("CheckBox3");
        assertFalse(keepOn.getChecked());
        ((CompoundButton) keepOn.getObject()).performClick();
        int keep = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Cloud destinations: M2 row 10 opens M28, its row 3 the duration choice M281.
        tapRow(device, list, 10);
        device.idleFor(1000);
        assertEquals("M28", current().getName());
        tapRow(device, list("ListSetUp"), 3);
        device.idleFor(1000);
        assertEquals("M281", current().getName());
        tapRow(device, list("ListSetUp"), 0);
        HFModesManager.returnMode();
        device.idleFor(1000);
        assertEquals("M28", current().getName());
        HFLabelWidget lblTime = (HFLabelWidget) ((HFLayerWidget) list("ListSetUp").getGroup(3)).findWidgetByName("lblTime");
        assertEquals("12小时内", lblTime.getText().toString());

        // Restore the default settings (M2 row 11, M26 row 3): the settings go back to their
        // defaults, but the device id and the chosen district stay.
        CldNvSetting.setHighWayLimitSpeed(100);
        CldSetting.put("districtName", "北京市");
        long duid = CldKAccountAPI.getInstance().getDuid();
        HFModesManager.returnMode();
        device.idleFor(1000);
        assertEquals("M2", current().getName());
        tapRow(device, list("ListSetUp"), 11);
        device.idleFor(1000);
        assertEquals("M26", current().getName());
        tapRow(device, list("ListSetUp"), 3);
        device.idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        device.idleFor(2000);
        assertEquals(120, CldNvSetting.getHighWayLimitSpeed());
        assertEquals(24 * 3600, CldFavorSetting.getCloudDestDuration());
        assertFalse(CldSetting.getBoolean(CldStartUpUtil.M2_IS_CHECKED));
        assertEquals("北京市", CldSetting.getString("districtName"));
        assertEquals(duid, CldKAccountAPI.getInstance().getDuid());
        CldSetting.put(CldStartUpUtil.M2_IS_CHECKED, true);

        // Back to the More page, then its background closes it.
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
        assertTrue(current() instanceof CldModeM);
        view(current(), R.id.layout_bg).performClick();
        device.idleFor(1000);
        assertTrue(current() instanceof CldModeA);
        // Away and back: the map reads the setting again as it comes back.
        device.home();
        device.start(NaviDevice.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertTrue((device.top().getWindow().getAttributes().flags & keep) != 0);

        // The About page's update check (More, settings row 13, M3 row 0): with no newer version
        // on the update server, the program says this is the newest. (The program checks by
        // itself 8 s after its start; the user's checks come after that one has been answered.)
        for (int i = 0; i < 1000 && CldKScatAPI.getInstance().getUpgradeInfo().getCurVersionNum() == 0; i++) {
            device.idleFor(100);
        }
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        view(current(), R.id.tv_settings).performClick();
        device.idleFor(1000);
        tapRow(device, list("ListSetUp"), 13);
        device.idleFor(1000);
        assertEquals("M3", current().getName());

        // Its rows 2 and 3 open the terms of use and the privacy policy that ship with the
        // program; the start read their versions (1) from the bundled version.ini, so the
        // server's versions 1 are not new.
        String terms = bundledPage(device, 2, "Service.html");
        assertTrue(terms.contains("<title>" + label("ListAbout", 2, "lblAgreement") + "</title>"));
        String privacy = bundledPage(device, 3, "Privacypolicy.html");
        assertTrue(privacy.contains("<title>" + label("ListAbout", 3, "lblAgreement") + "</title>"));
        assertTrue(privacy.contains("<a href=\"Thirdpolicy.html\">"));
        assertTrue(asset("html/Thirdpolicy.html").contains("<title>第三方信息共享清单</title>"));
        assertFalse(CldBllKConfig.getInstance().isTermOfServiceNew());
        assertFalse(CldBllKConfig.getInstance().isPrivacypolicyNew());
        tapRow(device, list("ListAbout"), 0);
        device.idleFor(3000);
        assertEquals(NaviDevice.app().getString(R.string.more_isnewversion), ShadowToast.getTextOfLatestToast());

        // The publisher releases version 2 of this version 1: the check offers it as an upgrade
        // that can wait, and "Update" in its dialog, with room on the device, downloads the
        // package from the update server and hands it to the installer.
        final byte[] apk = new byte[20 * 1024];
        OlsServer.get().<UpdateModule>module("update").release(2, apk, "新版本");
        tapRow(device, list("ListAbout"), 0);
        device.idleFor(3000);
        assertTrue("top " + device.top(), device.top() instanceof CldUpdateVersionActivity);
        ShadowStatFs.registerStats(CldNvBaseEnv.getAppPath(), 100000, 50000, 50000);
        primaryStorageHoldsAppFiles();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(NaviDevice.app().getString(R.string.version_later),
                ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            device.idleFor(100);
            for (Intent next : device.otherApps()) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install = next;
                }
            }
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri data = install.getData();
        assertEquals("content", data.getScheme());
        assertEquals("cld.navi.mainframe.fileprovider", data.getAuthority());
        assertTrue(data.getPath().endsWith("/CldNaviCM.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * On a device the app's external folder lies on the primary external storage, which the
     * FileProvider's external-path root names; the host keeps them apart, and FileProvider keeps
     * the roots of the first call for the process.
     */
    private static void primaryStorageHoldsAppFiles() throws Exception {
        String appPath = CldNvBaseEnv.getAppPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(appPath.substring(0, appPath.indexOf("/Android/data/"))));
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the About row: M35 shows the bundled page; returns the page, then goes back with its back button. */
    private static String bundledPage(NaviDevice device, int row, String page) throws IOException {
        tapRow(device, list("ListAbout"), row);
        device.idleFor(1000);
        ViewGroup root = (ViewGroup) ((ViewGroup) device.top().findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("file:///android_asset/html/" + page, shadowOf(web).getLastLoadedUrl());
        TextView back = (TextView) root.findViewById(R.id.scan_back_btn);
        assertEquals(NaviDevice.app().getString(R.string.button_back), back.getText().toString());
        assertTrue(back.getWidth() > 0 && back.getHeight() > 0);
        back.performClick();
        device.idleFor(500);
        return asset("html/" + page);
    }

    private static String asset(String name) throws IOException {
        InputStream in = NaviDevice.app().getAssets().open(name);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String label(String list, int row, String name) {
        return ((HFLabelWidget) ((HFLayerWidget) list(list).getGroup(row)).findWidgetByName(name)).getText().toString();
    }

    private static HFModeWidget current() {
        return HFModesManager.getCurrentMode();
    }

    private static View view(HFModeWidget mode, int id) {
        return ((Fragment) mode).getView().findViewById(id);
    }

    private static HFExpandableListWidget list(String name) {
        return (HFExpandableListWidget) CldModeUtils.findWidgetByName(current(), name);
    }

    /** The user scrolls to a list row and taps it. */
    static void tapRow(NaviDevice device, HFExpandableListWidget list, int group) {
        ExpandableListView lv = (ExpandableListView) list.getObject();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        if (list.getGroup(group) == null) {
            lv.setSelection(flat);
            device.idleFor(200);
        }
        View row = list.getGroup(group);
        assertNotNull(row);
        lv.performItemClick(row, flat, lv.getItemIdAtPosition(flat));
    }
}
