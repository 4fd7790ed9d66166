/*
 * Registers map data packs from the app directory with the engine's pack API, and keeps shared map
 * version metadata. loadData adds olbase.ndz first and dynmap.ndz last on every call. Between them
 * it either loads a fixed pack set when data3.ndz exists, or picks the newest nvdd_p version,
 * parks or deletes older packs through backup, prunes tiles, pairs maps with patches through
 * getPatchList and the match helpers, and clears the nvdd_00 backup folder. It also sets the
 * district-file flag in NaviAppCtx that updateMapInfo reads, so updateMapInfo behaves differently
 * before and after loadData has run.
 */
package com.belbetra.cm.mapmgr;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CldFile;
import com.belbetra.navicm.util.CldFileSystem;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CldMapLoader {

    /**
     * Only the result of adding dynmap.ndz is returned; earlier addPack results are only logged.
     * iLoadPackNum counts the packs added on the partial-map path, is fixed at 999 on the data3
     * path and stays 0 when no nvdd_p-1m pack exists; it is reported as LOAD_NUM in an analytics
     * event.
     */
    public static int loadData(HPSysEnv sysEnv) {
        String zipfile;
        int i, errcode;
        int iLoadPackNum = 0;
        
        String zippath = NaviAppCtx.getAppPath() + "/";
        HPOSEXAPI exapi = sysEnv.getOSEXAPI();
        zipfile = zippath + "olbase.ndz";
        exapi.addPack(zipfile);
        
        // Cleared first so it stays false when neither data3.ndz nor any nvdd_p-1m base pack is
        // found.
        NaviAppCtx.setDistrictFileExist(false);
        if (CldFile.fileExist(zippath + "data3.ndz")) {
            // data3 present: load the fixed set of packs
            String[] zipfiles = { zippath + "data1.ndz",
                    zippath + "data2.ndz",
                    zippath + "data3.ndz",
                    zippath + "3d_a1.ndz",
                    zippath + "rjv.ndz",
                    zippath + "net.ndz",
                    zippath + "patches.ndz"
            };
            for (i = 0; i < zipfiles.length; i++) {
                zipfile = zipfiles[i];
                errcode = exapi.addPack(zipfile);
                CldLog.i("addPack: " + zipfile + ", ret: " + errcode);
            }
            NaviAppCtx.setDistrictFileExist(true);
            iLoadPackNum = 999;
        } else {
            boolean bBasePakExist = false;
            boolean bBasenPakExist = false;
            List<String> files = getNdzFileList(zippath, "nvdd_p");
            List<String> tmpLst = new ArrayList<String>();
            for (String file : files) {
                if (file.startsWith("nvdd_p-1m")) {
                    bBasePakExist = true;
                    // Characters 10 to 16 of a base pack name are taken as its seven-character
                    // version, so a name nvdd_p-1m_abcdefg... yields abcdefg; index 9 is the
                    // separator after the nine-character prefix.
                    tmpLst.add(file.substring(10, 17));
                }
            }

            // Without a base pack, no nvdd_p pack is loaded and no flag is set; only olbase and
            // dynmap get added.
            if(bBasePakExist) {
                // select the latest version
                String ver = tmpLst.get(0);
                int selidx = 0;
                for (i = 1; i < tmpLst.size(); i++) {
                    String ver2 = tmpLst.get(i);
                    if (NaviAppCtx.compareMapver(ver2, ver) > 0) {
                        ver = ver2;
                        selidx = i;
                    }
                }
                // Removing the newest version leaves only older versions in tmpLst for backup().
                // files still lists the names of packs that backup() moved or deleted, but the
                // filter below keeps only names containing ver.
                tmpLst.remove(selidx);
                backup(zippath, tmpLst, files);
                // Packs with n_ in their name are loaded later only if this version's nvdd_p-1n_
                // base pack exists.
                if (CldFile.fileExist(zippath + "nvdd_p-1n_" + ver + ".ndz")) {
                    bBasenPakExist = true;
                }
                // load proper maps
                tmpLst.clear();
                for (String file : files) {
                    if (file.contains(ver)) {
                        tmpLst.add(file);
                    }
                }
                // find full tiles
                files.clear();
                List<String> loadLst = new ArrayList<String>();
                for (String file : tmpLst) {
                    // A full tile is a name whose text from index 8 starts with 0000, and its
                    // first eight characters become the tile prefix. The files list is reused to
                    // hold these prefixes.
                    if (file.substring(8).startsWith("0000")) {
                        String tile = file.substring(0, 8);
                        if (!files.contains(tile)) {
                            files.add(tile);
                        }
                    }
                }
                // find special tiles
                List<String> delLst = new ArrayList<String>();
                for (String tile : files) {
                    for (String file : tmpLst) {
                        // Any other pack of this version that shares a full tile's eight-character
                        // prefix is deleted from disk and left out of loading.
                        if (file.startsWith(tile) && !file.substring(8).contains("0000")) {
                            CldFile.deleteFile(zippath + file);  // delete the broken tile
                            delLst.add(file);
                        }
                    }
                }
                // find to-load maps
                for (String file : tmpLst) {
                    if (!delLst.contains(file)) {
                        loadLst.add(file);
                    }
                }
                
                List<String> patches = getPatchList(zippath, ver);
                // When bUsePatch is false, every remaining pack is added; when it is true, only
                // packs that isMatchPatch pairs with a patch are added.
                boolean bUsePatch = isToUsePatch(loadLst, patches);
                String[] bakflist = null;
                // nvdd_00 is listed once, after backup() has filled it; later deletions do not
                // refresh bakflist.
                File dir = new File(zippath + "nvdd_00");
                if (dir.isDirectory() && dir.exists()) {
                    bakflist = dir.list();
                }

                List<String> loadLstEx = new ArrayList<String>();
                for (String file : loadLst) {
                    // Skipped n_ packs also bypass the backup cleanup below.
                    if (!bBasenPakExist && file.contains("n_")) {
                        continue;
                    }
                    if (!bUsePatch || isMatchPatch(file, patches)) {
                        errcode = exapi.addPack(zippath + file);
                        CldLog.i("addPack: " + zippath + file + ", ret: " + errcode);
                        iLoadPackNum += 1;
                        loadLstEx.add(file);
                    }
                    // backup removal
                    if (bakflist == null) {
                        continue;
                    }
                    // A lone backup entry is deleted outright, whichever pack is being processed.
                    if (1 == bakflist.length) {
                        CldFile.deleteFile(zippath + "nvdd_00/" + bakflist[0]);
                        continue;
                    }
                    for (String file2 : bakflist) {
                        // Backup names containing 85 are matched on their first nine characters,
                        // others on their first eight. A backup is deleted when the current pack
                        // name contains that prefix, but backups starting nvdd_p-1m are kept here.
                        if (file2.contains("85")) {
                            if (file.contains(file2.subSequence(0, 9)) && !file2.startsWith("nvdd_p-1m")) {
                                CldFile.deleteFile(zippath + "nvdd_00/" + file2);
                            }
                        } else {
                            if (file.contains(file2.subSequence(0, 8)) && !file2.startsWith("nvdd_p-1m")) {
                                CldFile.deleteFile(zippath + "nvdd_00/" + file2);
                            }
                        }
                    }
                }
                // load the proper patches with its load map
                if (bUsePatch) {
                    // Patches are added after all maps, and only those that isMatchMap pairs with
                    // a map actually added in loadLstEx.
                    for (String file : patches) {
                        if (isMatchMap(file, loadLstEx)) {
                            errcode = exapi.addPack(zippath + file);
                            CldLog.i("addPack: " + zippath + file + ", ret: " + errcode);
                        }
                    }
                }
                // Clears the nvdd_p packs from nvdd_00, including those backup() moved there
                // during this call.
                removeBackup(zippath);
                NaviAppCtx.setDistrictFileExist(true);
                NaviAppCtx.setUsePartMapData(true);
            }
        }

        // 添加动态数据
        zipfile = zippath + "dynmap.ndz";
        // errcode now holds only this result, which becomes the return value.
        errcode = exapi.addPack(zipfile);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("LOAD_NUM", iLoadPackNum + "");
        NaviAppUtil.onUmengEvent("CMDL_MAP_LOAD", map);

        return errcode;
    }
    
    /**
     * Checks whether the base patch pack nvdd_e_ for the given map version and sp exists.
     */
    public static boolean isBasePatchExist(String ver, int useSp) {
        
        // Takes characters 4 to 6 of ver, as getPatchList does, so ver needs at least seven
        // characters. For example, ver abcd567 with useSp 3 checks nvdd_e_56703.ndz.
        String pathc_ver = ver.substring(4,7);
        String name = NaviAppCtx.getAppPath() + "/" + "nvdd_e_" + pathc_ver + "0" + useSp + ".ndz";
            
        return CldFile.fileExist(name);
    }    
        
    /**
     * Collects names that start with filter and end in .ndz through the filter's side effect,
     * ignoring the array that listFiles returns. A missing directory makes listFiles return null,
     * which yields an empty list. The order follows the directory listing, which Java does not
     * define.
     */
    private static List<String> getNdzFileList(final String dir, final String filter) {
        File file = new File(dir);
        final List<String> files = new ArrayList<String>();
        file.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.startsWith(filter)) {
                    if (name.endsWith(".ndz")) {
                        files.add(name);
                        return true;
                    }
                }
                return false;
            }
        });

        return files;
    }
    
    /**
     * Acts only when verlist, the older versions, is non-empty, and takes the newest of them as
     * baseVer. Existing nvdd_00 entries are deleted unless they contain both baseVer and m_. Each
     * pack of an older version is then moved into nvdd_00 if it is an m_ pack of baseVer, and
     * deleted from dir otherwise. dir must end with a separator, because paths are joined by
     * concatenation.
     */
    private static void backup(String dir, List<String> verlist, List<String> nvddlist) {
        if(verlist.size() > 0) {
            String baseVer = verlist.get(0);
            for(int i=1; i<verlist.size(); i++){
                String ver2 = verlist.get(i);
                if (NaviAppCtx.compareMapver(ver2, baseVer) > 0) {
                    baseVer = ver2;
                }
            }
            String exdir = dir + "nvdd_00";
            File file = new File(exdir);
            if (file.isDirectory() && file.exists()) {
                String[] flist = file.list();
                for(String fn: flist) {
                    if(!fn.contains(baseVer) || !fn.contains("m_"))
                        CldFile.deleteFile(exdir + "/" + fn);
                }
            }else
                CldFileSystem.createDirectory(exdir);
            exdir += "/";
            for(int i=0; i<verlist.size(); i++){
                String ver = verlist.get(i);
                for (String fn: nvddlist) {
                    if(!fn.contains(ver))
                        continue;
                    if(ver.equals(baseVer) && fn.contains("m_"))
                        CldFile.moveFile(dir+fn, exdir+fn);    
                    else
                        CldFile.deleteFile(dir+fn);
                }
            }
        }
    }

    /**
     * Adds every nvdd_p .ndz pack in the nvdd_00 backup folder and discards the addPack results.
     * dir must end with a separator, because nvdd_00 is appended directly.
     */
    protected static void loadOldMap(String dir, HPSysEnv sysEnv) {
        String fn;
        HPOSEXAPI exapi = sysEnv.getOSEXAPI();
        dir += "nvdd_00";
        List<String> files = getNdzFileList(dir, "nvdd_p");
        for (String file : files) {
            fn = dir + "/" + file;
            exapi.addPack(fn);
        }
    }

    /**
     * Probes nvdd_e_ followed by characters 4 to 6 of ver, then 0 and a digit from 6 down to 1,
     * and keeps the highest file that exists. For example, ver abcd567 with nvdd_e_56705.ndz
     * present and no 06 file gives 56705. Every nvdd_e pack not containing that string is deleted.
     * If no probe succeeded, the returned list is empty, yet the deletion still uses the
     * three-character prefix.
     */
    private static List<String> getPatchList(String dir, String ver) {
        boolean bPatchExist = false;
        String pathc_ver = ver.substring(4,7);
        List<String> patches = new ArrayList<String>();
        List<String> files = getNdzFileList(dir, "nvdd_e");
        // find the patch version
        for(int i=6; i>0; i--) {
            String name = dir + "nvdd_e_" + pathc_ver + "0" + i + ".ndz";
            if (CldFile.fileExist(name)) {
                pathc_ver += "0" + i;
                bPatchExist = true;
                break;
            }
        }
        // remove all other versions not matched
        for (String file : files) {
            if(!file.contains(pathc_ver))
                CldFile.deleteFile(dir+file);
        }
        // all patches are of the same version
        if(bPatchExist) {
            for (String file : files) {
                if(file.contains(pathc_ver)) {
                    patches.add(file);
                }
            }
        }

        return patches;
    }

    /**
     * Returns true as soon as one patch not named nvdd_e_ has five characters at index 6 that some
     * map name also has at index 6. nvdd_e_ patches never trigger it, and an empty patch list
     * gives false.
     */
    private static boolean isToUsePatch(List<String> mlist, List<String> plist) {
        for(String pack: plist) {
            if(pack.contains("nvdd_e_"))
                continue;
            String did = pack.substring(6, 11);
            for(String pack2: mlist) {
                if(pack2.startsWith(did, 6)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * nvdd_p-1 base packs always pass; any other map needs a patch that shares its five characters
     * starting at index 6.
     */
    private static boolean isMatchPatch(String name, List<String> plist) {
        if(name.contains("nvdd_p-1"))
            return true;
        String did = name.substring(6, 11);
        for(String pack: plist) {
            if(pack.startsWith(did, 6)) {
                return true;
            }
        }
        return false;
    }

    /**
     * nvdd_e_ patches always pass; any other patch needs a loaded map with the same five
     * characters at index 6.
     */
    private static boolean isMatchMap(String name, List<String> mlist) {
        if(name.contains("nvdd_e_"))
            return true;
        String did = name.substring(6, 11);
        for(String pack: mlist) {
            if(pack.startsWith(did, 6)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes only the nvdd_p .ndz files in nvdd_00. File.delete does not remove a non-empty
     * directory, so the folder stays if other files remain in it.
     */
    private static void removeBackup(String dir) {
        String exdir = dir + "nvdd_00";
        File file = new File(exdir);
        if (!file.isDirectory() || !file.exists())
            return;
        // remove nvdd_p
        List<String> files = getNdzFileList(exdir, "nvdd_p");
        for (String file1 : files)
            CldFile.deleteFile(exdir + "/" + file1);
        // remove nvdd_00
        file.delete();
    }
    
    /**
     * getMapVerInfo hands out this same object, so callers see later updates in place.
     */
    private static MapVerInfo mMapVerInfo = new MapVerInfo();

    public static MapVerInfo getMapVerInfo() {
        return mMapVerInfo;
    }

    public static class MapVerInfo {
        public String version;
        public String isbn;
        public String check;
        public String product;
        public String publish;
    }

    /**
     * Null and other types are ignored. Server version values apply only while loadData has not
     * set the district-file flag, and only non-empty fields overwrite, so earlier values survive
     * blanks. Manifest values overwrite every field with whatever the manifest returns.
     */
    public static void updateMapInfo(Object obj) {
        if (obj != null) {
            if (obj instanceof CldSapKUpdateParm.CldVersionInfo) {
                CldSapKUpdateParm.CldVersionInfo info = (CldSapKUpdateParm.CldVersionInfo) obj;
                if (!NaviAppCtx.isDistrictFileExist()) {
                    String temp = info.getVer();
                    if (!TextUtils.isEmpty(temp)) {
                        mMapVerInfo.version = temp;
                    }
                    temp = info.getIsbn();
                    if (!TextUtils.isEmpty(temp)) {
                        mMapVerInfo.isbn = temp;
                    }
                    temp = info.getCheck();
                    if (!TextUtils.isEmpty(temp)) {
                        mMapVerInfo.check = temp;
                    }
                    temp = info.getProduct();
                    if (!TextUtils.isEmpty(temp)) {
                        mMapVerInfo.product = temp;
                    }
                    temp = info.getPublish();
                    if (!TextUtils.isEmpty(temp)) {
                        mMapVerInfo.publish = temp;
                    }
                }
            } else if (obj instanceof HPOSALDefine.HPManifestInfo) {
                HPOSALDefine.HPManifestInfo info = (HPOSALDefine.HPManifestInfo) obj;
                mMapVerInfo.version = info.getMapVersion2();
                mMapVerInfo.isbn = info.getISBN();
                mMapVerInfo.check = info.getCheckVersion();
                mMapVerInfo.product = info.getProduction();
                mMapVerInfo.publish = info.getPublish();
            }
        }
    }

}
