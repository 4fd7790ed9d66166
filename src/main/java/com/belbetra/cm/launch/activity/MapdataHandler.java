/*
 * Detects outdated map data and, once the user agrees, deletes the .ndz data files in the app
 * folder. isMapDataExpired decides; handledOldMapData renames MAPMGR.CLD to mapmgr.bak and shows a
 * prompt. Confirming starts a background task that deletes the files, while messages 0 and 1 to
 * the static handler show and dismiss a progress dialog. The handler and the task share the static
 * mActivity and mProgress fields, so mActivity must be set before message 0 is handled. Cancelling
 * ends the process.
 */
package com.belbetra.cm.launch.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import cld.navi.mainframe.R;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.file.CldFile;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MapdataHandler {
    /**
     * No Looper is passed, so the handler runs on the thread that loads the class; the background
     * task posts to it so that the dialog is shown and dismissed there.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mProgress = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.map_deleting));
                break;
            case 1:
                if (mProgress != null) {
                    mProgress.cancel();
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Set only when message 0 is handled; message 1 cancels it if present.
     */
    private static ProgressDialog mProgress = null;
    private static Activity mActivity = null;
    private static List<CnvMapInfo> mMapLst = null;

    /**
     * Data counts as expired when typecode.ndz is absent and MAPMGR.CLD is larger than 68 bytes;
     * for example, a size of 1024 with no typecode.ndz returns true. In every other case any
     * leftover mapmgr.bak is deleted.
     */
    public static boolean isMapDataExpired() {
        boolean bMapExpired = false;
        String tcFile = CldNaviCtx.getAppPath() + "/typecode.ndz";
        String mgrFile = CldNaviCtx.getAppPath() + "/MAPMGR.CLD";
        long mgrSize = CldFile.getSize(mgrFile);
        if (!CldFile.isExist(tcFile) && mgrSize > 68) {
            bMapExpired = true;
        } else {
            String dstFile = CldNaviCtx.getAppPath() + "/mapmgr.bak";
            CldFile.delete(dstFile);
        }
        return bMapExpired;
    }

    public static void handledOldMapData(Activity act, final MapdataHandlerListener listener) {
        String srcFile = CldNaviCtx.getAppPath() + "/MAPMGR.CLD";
        String dstFile = CldNaviCtx.getAppPath() + "/mapmgr.bak";
        // The rename happens before the prompt appears, so MAPMGR.CLD is already moved whichever
        // button is pressed.
        CldFile.rename(srcFile, dstFile);
        mActivity = act;

        CldPromptDialog.createPromptDialog(act, "提示", act.getString(R.string.map_delete_prompt),
                                           "确定", "取消", new CldPromptDialog.PromptDialogListener() {
                                               @Override
                                               public void onSure() {
                                                   // Message 0 is sent before the task starts, so the
                                                   // progress dialog appears while files are deleted.
                                                   handler.sendEmptyMessage(0);
                                                   // 删除地图资料文件
                                                   CldTask.execute(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           String appPath = CldNaviCtx.getAppPath();
                                                           // Only the top level of the app folder is scanned;
                                                           // .ndz files in subfolders stay.
                                                           List<String> fileNameList = getNdzFileList(appPath);
                                                           for (String fileName : fileNameList) {
                                                               String path = appPath + "/" + fileName;
                                                               CldFile.delete(path);
                                                           }
                                                           // The two-second pause keeps the dialog up after the
                                                           // deletions before message 1 dismisses it; onFinish
                                                           // then runs on the worker thread.
                                                           CldTask.sleep(2000);
                                                           handler.sendEmptyMessage(1);
                                                           // 通知删除完成
                                                           listener.onFinish();
                                                       }
                                                   });
                                               }

                                               @Override
                                               public void onCancel() {
                                                   // Declining ends the process, with MAPMGR.CLD left
                                                   // renamed to mapmgr.bak.
                                                   System.exit(0);
                                               }
                                           });

    }

    public static List<CnvMapInfo> getRestoreMapInfo() {
        return null;
    }

    /**
     * Names are gathered as a side effect of the filter, and the array returned by listFiles is
     * ignored; when path is not a readable directory the filter never runs and the list is empty.
     * Entries are bare names, so callers must add the folder.
     */
    static List<String> getNdzFileList(String path) {
        File file = new File(path);
        final List<String> files = new ArrayList<String>();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".ndz")) {
                    files.add(filename);
                    return true;
                }
                return false;
            }
        };
        file.listFiles(filter);
        return files;

    }

    /**
     * Called from the background deletion task, not from the UI thread.
     */
    public interface MapdataHandlerListener {
        void onFinish();
    }

}
