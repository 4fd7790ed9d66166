package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgrJni;
import com.belbetra.mapmgr.JIntObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * J13: the offline-map screen (D1) lists the download tasks the map manager keeps, pauses them all,
 * and downloaded packages are unpacked. The native map manager is played here by its task list;
 * there is no map list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CldModeD1Test.MapManager.class)
public class CldModeD1Test {

    @Implements(CnvMapMgrJni.class)
    public static class MapManager {
        static final List<CnvMapDLTaskInfo> sTasks = new ArrayList<CnvMapDLTaskInfo>();

        static void add(String no, int status) {
            CnvMapDLTaskInfo task = new CnvMapDLTaskInfo();
            task.DistNo = no;
            task.Status = status;
            task.Size = 100 << 20;
            sTasks.add(task);
        }

        @Implementation
        protected int getMapDLTaskCount() {
            return sTasks.size();
        }

        @Implementation
        protected int getAllMapDLTask(CnvMapDLTaskInfo[] out) {
            for (int i = 0; i < sTasks.size() && i < out.length; i++) {
                out[i].DistNo = sTasks.get(i).DistNo;
                out[i].Status = sTasks.get(i).Status;
                out[i].Size = sTasks.get(i).Size;
            }
            return 0;
        }

        @Implementation
        protected int getAllMapInfo(CnvMapInfo[] maplist, JIntObject outTotalNum, boolean finished) {
            outTotalNum.setInt(0);
            return -1;
        }

        /** Downloading and waiting tasks are paused. */
        @Implementation
        protected int stopAllMapDLTask(boolean setPause) {
            for (CnvMapDLTaskInfo task : sTasks) {
                if (task.Status == 1 || task.Status == 4) {
                    task.Status = 2;
                }
            }
            return 0;
        }
    }

    private static List<String> names(List<CnvMapDLTaskInfo> tasks) {
        List<String> names = new ArrayList<String>();
        for (CnvMapDLTaskInfo task : tasks) {
            names.add(task.DistNo + ":" + task.Status);
        }
        return names;
    }

    private static HFLayerWidget layer(HFModeWidget mode, String name) {
        return mode.getLayerByIndex(mode.getLayerWidgetIndex(name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void downloadsAreListedPausedAndUnpacked() throws IOException {
        MapManager.add("0", 16);
        MapManager.add("44", 4);
        MapManager.add("11", 2);
        MapManager.add("12", 1);
        MapManager.add("", 0);
        MapManager.add("50", 1);
        NaviDevice device = NaviDevice.startToMainMap();

        // from the "More" page
        CldMapmgrUtil.enterDownMap(2, "M");
        device.idleFor(1000);
        HFModeWidget d1 = HFModesManager.getCurrentMode();
        assertTrue(d1 instanceof CldModeD1);
        // downloading, then waiting, then paused, then finished; the list ends at the first
        // task without a map number
        assertEquals("[44:4, 12:1, 11:2, 0:16]",
                names((List<CnvMapDLTaskInfo>) CldMapDownLoadService.getDLTaskList()[0]).toString());
        assertTrue(layer(d1, "layList").getVisible());
        assertFalse(layer(d1, "layOffline").getVisible());
        assertTrue(CldModeUtils.findWidgetByName(d1, "btnAllSuspended").getEnabled());

        CldModeUtils.findWidgetByName(d1, "btnAllSuspended").getObject().performClick();
        device.idleFor(2000);
        assertEquals("[44:2, 11:2, 12:2, 0:16]",
                names((List<CnvMapDLTaskInfo>) CldMapDownLoadService.getDLTaskList()[0]).toString());
        assertFalse(CldModeUtils.findWidgetByName(d1, "btnAllSuspended").getEnabled());
        assertTrue(CldModeUtils.findWidgetByName(d1, "btnAllDownload").getEnabled());

        // the map manager reports a city package and then the base package downloaded: each is
        // unpacked where the new map data waits for the next start
        String dir = CldNaviCtx.getAppPath() + "/download/";
        zip(dir + "44.zip", "nvdd_p44.ndz");
        zip(dir + "0.zip", "base1.ndz");
        CnvMapMgrJni.getInstance().OnMapDLTaskStatusChanged("44", 16, 1000, dir, "44.zip");
        CnvMapMgrJni.getInstance().OnMapDLTaskStatusChanged("0", 16, 1000, dir, "0.zip");
        device.idleFor(500);
        assertTrue(new File(CldNaviCtx.getAppPath() + "/data_new/nvdd_p44.ndz").isFile());
        assertTrue(new File(CldNaviCtx.getAppPath() + "/data_new_base/base1.ndz").isFile());
    }

    private static void zip(String path, String entry) throws IOException {
        new File(path).getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
        out.putNextEntry(new ZipEntry(entry));
        out.write(new byte[] {1, 2, 3});
        out.closeEntry();
        out.close();
    }
}
