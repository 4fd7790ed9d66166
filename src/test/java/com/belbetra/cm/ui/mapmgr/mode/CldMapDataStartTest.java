package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map data a download unpacked for the next start (base data apart) is the map then. */
@RunWith(RobolectricTestRunner.class)
public class CldMapDataStartTest {

    @Test
    public void downloadedDataIsTakenInAtTheNextStart() throws IOException {
        File app = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        new File(app, "data_new_base").mkdirs();
        new File(app, "data_new").mkdirs();
        new File(app, "data_new_base/base1.ndz").createNewFile();
        // the base data of the version of the map list the program ships
        ZipOutputStream base2 = new ZipOutputStream(new FileOutputStream(new File(app, "data_new_base/base2.ndz")));
        base2.putNextEntry(new ZipEntry("base2ver.cld"));
        base2.write("M250001120100000".getBytes("GBK"));
        base2.close();
        new File(app, "data_new/nvdd_p440300.ndz").createNewFile();
        NaviDevice.startToMainMap();
        assertTrue(new File(app, "data/base1.ndz").isFile());
        assertTrue(new File(app, "data/nvdd_p440300.ndz").isFile());
        assertFalse(new File(app, "data_new_base").exists());
        // the offline search's check that Shenzhen's map is there
        assertTrue(CldMapMgrUtil.isOfflineMapExist(440300));
    }
}
