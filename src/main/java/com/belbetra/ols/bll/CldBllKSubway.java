/*
 * Keeps a local subway database and per-district metro map images in step with a server. init
 * polls until the four base tables hold rows, then compares server versions with stored ones.
 * Outdated base files are fetched by URL into downloadDir and, after the expected number of
 * successful downloads, are parsed into tables on pool threads together with their version
 * entries. initMetroMap does the same for one district's PNG images and hands its listener either
 * fresh or stored images, while a 402 from the URL call clears the stored key and restarts
 * initKey, which polls until a key is obtained.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKSubwayAPI;
import com.belbetra.ols.base.CldOlsBase;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKSubway;
import com.belbetra.ols.sap.CldSapKBusSearch;
import com.belbetra.ols.sap.CldSapKSubway;
import com.belbetra.ols.sap.CldSapUtil;
import com.belbetra.ols.sap.parse.CldKBaseParse;
import com.belbetra.ols.sap.parse.CldKRpsParse;
import com.belbetra.ols.sap.parse.CldKSubwayParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldOlsThreadPool;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both download batch counters are read and written only through synchronized methods, because
 * download callbacks and pool tasks may finish on different threads.
 */
public class CldBllKSubway {
    /**
     * Created lazily by getInstance on first use.
     */
    private static CldBllKSubway cldBllKSubway = null;
    private final String TAG = "SubWay";
    
    //DBver type=1, pngver type=2
    private final int DB_FILE_VER_TYPE = 1;
    /**
     * Base tables and district PNG sets share one version store: base entries use the file type
     * 1–4 as id with type 1, and PNG entries use the district id with type 2.
     */
    private final int DB_PNG_VER_TYPE = 2;
    
    /**
     * Evaluated once when the class is loaded, so the app path must already be set in CldOlsEnv by
     * then; base files sit in this root and PNGs in one subfolder per district id.
     */
    private static final String downloadDir = CldOlsEnv.getInstance().getAppPath() + "/CldMetro/";
    /**
     * -1 means no PNG batch is pending; dlPNGCountInit sets it and isDlPNGFinish counts it down,
     * and one counter is shared by every district batch.
     */
    private int dlPNGCount = -1;
    /**
     * Same scheme as dlPNGCount, used for the base file batch.
     */
    private int dlFileCount = -1;
    
    private CldBllKSubway(){}
    
    public static CldBllKSubway getInstance(){
        if(cldBllKSubway == null){
            cldBllKSubway = new CldBllKSubway();
        }
        return cldBllKSubway;
    }
    
    /**
     * The root folder is created first because base downloads write straight into it; the rest
     * runs on the pool since it sleeps and makes blocking HTTP calls.
     */
    public void init(){
        File filePath = new File(downloadDir);
        if(!filePath.exists()){
            filePath.mkdirs();
        }
        
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Slot i is 1 when base file type i+1 must be fetched; the same array is reused on
                // every pass, and slots are only ever set, never cleared.
                int[] toUpTypes = new int[4];
                // The loop ends only when all four tables report a row count above zero; while
                // online each pass starts a new download batch, and while offline it only waits.
                while(isNeedUpdateBaseDB(toUpTypes)){
                    if(CldPhoneNet.isNetConnected()){
                        downloadBaseFile(toUpTypes);
                    }
                    try {
                        // The 15 s gap gives the asynchronous downloads and the parse tasks time
                        // to fill the tables before the counts are checked again.
                        Thread.sleep(15*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //不需要更新 验证是否需要更新地铁视图
                checkUpBaseFile();
            }
        });
    }
    
    /**
     * The district folder is made up front; the version check runs on the pool because
     * getFileVersion blocks on its HTTP request.
     */
    public void initMetroMap(final int distId, final CldKSubwayAPI.ICldInitMetroMapListener listener){
        File filePath = new File(downloadDir + distId);
        if(!filePath.exists()){
            filePath.mkdirs();
        }
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                checkUpMetroPng(distId, listener);
            }
        });
    }
    
    /**
     * Wraps the single station found at the given coordinates in a list, so the result is empty
     * when nothing is hit and never holds more than one entry.
     */
    public List<CldKRpsParse.ProtSwStop> getClickStation(int distId, int coordX, int coordY){
        List<CldKRpsParse.ProtSwStop> lstResult = new ArrayList<CldKRpsParse.ProtSwStop>();
        CldKRpsParse.ProtSwStop temp = CldDalKSubway.getInstance().getClickStation(distId, coordX, coordY);
        if(temp != null){
            lstResult.add(temp);
        }
        return lstResult;
    }

    /**
     * Asks for file type 5 with the district id, downloads every listed image into the district
     * folder, and once the batch count reaches zero records the new version and reports the stored
     * images.
     */
    private void downloadMetroPNG(final int distId, final int version, final CldKSubwayAPI.ICldInitMetroMapListener listener){
        getFileUrl(5, distId, new CldKSubwayAPI.ICldSubUrlListener() {
            
            @Override
            public void onGetFileUrl(int errCode, int type, CldKSubwayAPI.CldMetroFile metroFile) {
                // Any non-zero code skips the download and reports the images already stored,
                // passing that code along.
                if(errCode == 0){
                    List<String> lstUrl = metroFile.getLstUrl();
                    final List<String> lstName = metroFile.getFileName();
                    // With no URLs there is nothing to fetch, so the stored images are reported
                    // with code 0.
                    if((lstUrl == null) || lstUrl.size() <= 0){
                        if(listener != null){
                            listener.onInitResult(0, CldDalKSubway.getInstance().getMetroPng(distId));
                        }
                        return;
                    }
                    try {
                        final String dlCityDir = downloadDir + distId + "/";
                        File filePath = new File(dlCityDir);
                        if(!filePath.exists()){
                            filePath.mkdirs();
                        }
                        
                        final List<String> lstDirUrl = new ArrayList<String>();
                        CldFileDownloader downloader = new CldFileDownloader();
                        // Sized by the URL count before any download starts, so the batch
                        // completes only after that many successful downloads.
                        dlPNGCountInit(lstUrl.size());
                        for (int i = 0; i < lstUrl.size(); i++) {
                            // Names are paired with URLs by index; a name list shorter than the
                            // URL list throws here, and the catch below then reports the stored
                            // images.
                            if(!TextUtils.isEmpty(metroFile.getFileName().get(i))){
                                final String dlFileName = metroFile.getFileName().get(i);
                                final String dlMetroMapName = dlCityDir + dlFileName;
                                // The name comes from the server, so a name that resolves outside
                                // the district folder is skipped, for example "../13/a.png" under
                                // ".../CldMetro/12/".
                                if(!isInsideDir(dlCityDir, dlMetroMapName)){
                                    CldLog.d(TAG, dlFileName + " is not a valid file name!");
                                    continue;
                                }
                                // Only accepted paths are kept, in the order their downloads
                                // start, and saveMetroPng later reads them back from disk.
                                lstDirUrl.add(dlMetroMapName);
                                downloader.downloadFile(lstUrl.get(i), dlMetroMapName, false, new ICldFileDownloadCallBack() {
                                    
                                    @Override
                                    public void updateProgress(long curDlSize, long curTotalSize, long speed) {
                                    }
                                    
                                    @Override
                                    public void onSuccess(long dataLen, long costTime) {
                                        CldLog.d(TAG, dlFileName + " is finished!");
                                        // Each success counts the shared batch down; only the
                                        // success that reaches zero saves and reports.
                                        boolean isFinish = isDlPNGFinish();
                                        if(isFinish){
                                            //save to DB & get Db object
                                            List<CldDalKSubway.CldMetroPNGDB> lstPng = saveMetroPng(distId, version, lstDirUrl, lstName);
                                            if(listener != null){
                                                listener.onInitResult(0, lstPng);
                                            }
                                        }
                                    }
                                    
                                    @Override
                                    public void onFailure(String errMsg) {
                                        // get the DB 
                                        if(listener != null){
                                            // Each failed file reports the stored images on its
                                            // own, so the listener can be called once for every
                                            // failure.
                                            listener.onInitResult(0, CldDalKSubway.getInstance().getMetroPng(distId));
                                        }
                                        CldLog.d(TAG, dlFileName + " failed!");
                                    }
                                    
                                    @Override
                                    public void onConnecting(boolean reconnect, String strError) {
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // A failure while preparing downloads still answers the listener, using
                        // whatever images are stored.
                        if(listener != null){
                            listener.onInitResult(0, CldDalKSubway.getInstance().getMetroPng(distId));
                        }
                    }
                }
                else{
                    if(listener != null){
                        listener.onInitResult(errCode, CldDalKSubway.getInstance().getMetroPng(distId));
                    }
                }
            }
        });
    }
    
    /**
     * Resolves both paths canonically, which removes "..", so the result depends on where the file
     * really lands; an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path){
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator means the folder itself and sibling folders such as
            // ".../12b" for ".../12" are not accepted, only paths strictly below it.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Stores the new PNG version entry first and then loads each downloaded file into a record
     * that is saved and returned.
     */
    private List<CldDalKSubway.CldMetroPNGDB> saveMetroPng(int distId, int version, List<String> lstDirUrl, List<String> lstName){
        List<CldKRpsParse.CldMetorFileVersion> lstFileVer = new ArrayList<CldKRpsParse.CldMetorFileVersion>();
        CldKRpsParse.CldMetorFileVersion cityVer = new CldKRpsParse.CldMetorFileVersion();
        // The version is written even when the lists below are null or mismatched, in which case
        // an empty list is returned.
        cityVer.setDatetime(version);
        cityVer.setId(distId);
        //代表metroPng
        cityVer.setType(DB_PNG_VER_TYPE);
        lstFileVer.add(cityVer);
        CldDalKSubway.getInstance().saveSWVersion(lstFileVer);
        
        List<CldDalKSubway.CldMetroPNGDB> lstMetroPNG = new ArrayList<CldDalKSubway.CldMetroPNGDB>();
        if(lstDirUrl == null || lstName == null){
            return lstMetroPNG;
        }
        // lstName holds every non-empty server name while lstDirUrl holds only accepted ones, so a
        // single rejected name makes the sizes differ.
        if((lstDirUrl.size() != lstName.size())){
            CldLog.d(TAG, "dir size != name size");
            return lstMetroPNG;
        }
        for (int i = 0; i < lstDirUrl.size(); i++) {
            String path = lstDirUrl.get(i);
            CldDalKSubway.CldMetroPNGDB temp = new CldDalKSubway.CldMetroPNGDB();
            // The id is the district digits followed by the index: district 12 and index 3 give
            // "123".
            temp.setId(String.valueOf(distId) + i);
            temp.setDistId(distId);
            temp.setName(lstName.get(i));
            // A file that cannot be read is left out of both the database and the returned list.
            byte[] pngData = CldSapUtil.fileToByte(path);
            if(pngData != null){
                temp.setPngData(pngData);
                lstMetroPNG.add(temp);
            }
        }
        //insert into DB
        CldDalKSubway.getInstance().saveMetroPng(lstMetroPNG);
        return lstMetroPNG;
    }
    
    /**
     * Slot i of the row counts belongs to base file type i+1, and every empty slot is flagged in
     * toUpTypes before the result is returned.
     */
    private boolean isNeedUpdateBaseDB(int[] toUpTypes){
        long[] fileDBCount = CldDalKSubway.getInstance().getCurFileDBCount();
        boolean isNeedUp = false;
        for (int i = 0; i < 4; i++) {
            CldLog.d(TAG, "db i:" + i + "v=" + fileDBCount[i]);
            // A count of zero or less marks the table as not yet loaded.
            if(fileDBCount[i] <= 0){
                isNeedUp = true;
                toUpTypes[i] = 1;
                continue;
            }
        }
        if(isNeedUp){
            return true;
        }
        return false;
    }
    
    /**
     * Asks for type 5 versions with the district id; slot 4 of the answer holds the version stored
     * under that district's key.
     */
    private void checkUpMetroPng(final int distId, final CldKSubwayAPI.ICldInitMetroMapListener listener){
        //get System ver
        getFileVersion(5, distId, new CldKSubwayAPI.ICldSubVerListener() {
            @Override
            public void onGetFileVersion(int errCode, long[] version) {
                if(errCode == 0){
                    //get DB
                    CldLog.d(TAG, "getVer from DB");
                    if(version != null){
                        // Example: stored 100 and server 120 trigger a download tagged 120; a
                        // missing district key leaves 0 in slot 4, so a stored version of 0 or
                        // more keeps the stored images.
                        int curVer = CldDalKSubway.getInstance().getCurFileVer(distId, DB_PNG_VER_TYPE);
                        if(curVer < version[4]){
                            // Narrowed to int to match the stored version and the datetime field
                            // it is saved into.
                            downloadMetroPNG(distId, (int)version[4], listener);
                        }
                        else{
                            //get the DB 
                            if(listener != null){
                                listener.onInitResult(errCode, CldDalKSubway.getInstance().getMetroPng(distId));
                            }
                        }
                    }
                }
                else{
                    //get the DB 
                    if(listener != null){
                        listener.onInitResult(errCode, CldDalKSubway.getInstance().getMetroPng(distId));
                    }
                }
            }
        });
    }
    
    /**
     * Type 0 with region -1 asks for the four base file versions; on any error code nothing
     * further happens.
     */
    private void checkUpBaseFile(){
        //get System ver
        getFileVersion(0, -1, new CldKSubwayAPI.ICldSubVerListener() {
            
            @Override
            public void onGetFileVersion(int errCode, long[] version) {
                int[] toUpTypes = new int[4];
                if(errCode == 0){
                    //get DB
                    CldLog.d(TAG, "getVer from DB");
                    for (int i = 1; i < 5; i++) {
                        // Base versions are stored with the file type as id and DB_FILE_VER_TYPE
                        // as type.
                        int curDateTime = CldDalKSubway.getInstance().getCurFileVer(i, DB_FILE_VER_TYPE);
                        // version and toUpTypes are indexed from 0 for file type 1
                        if(version[i - 1] > curDateTime){
                            toUpTypes[i - 1] = 1;
                            continue;
                        }
                    }
                    // Called even when nothing is flagged; the count is then 0 and no URL request
                    // is made.
                    downloadBaseFile(toUpTypes);
                }else{
                    return;
                }
            }
        });
    }
    
    /**
     * Only files that can be read get a version entry. Each parse task stores its version entry
     * after its table write.
     */
    private void saveBaseFileToDB(){
        // Reads all four base files from downloadDir, not only those just fetched, so files left
        // over from earlier runs are parsed and stored again.
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < 5; i++) {
                    // A file that cannot be read yields null and that type is skipped.
                    byte[] in_byteData = CldSapUtil.fileToByte(downloadDir + getFileName(i));
                    if(in_byteData != null){
                        final CldKRpsParse.CldMetorFileVersion fileVersion = new CldKRpsParse.CldMetorFileVersion();
                        fileVersion.setId(i);
                        fileVersion.setType(DB_FILE_VER_TYPE);
                        // readBaseFile submits a further pool task per type, so the four parses
                        // can run at the same time.
                        readBaseFile(i, in_byteData, fileVersion);
                    }
                }
            }
        });
    }
     
    /**
     * Wraps one entry in a list because the store saves version lists.
     */
    private void saveFileVersion(CldKRpsParse.CldMetorFileVersion fileVersion){
        List<CldKRpsParse.CldMetorFileVersion> lstFileVer = new ArrayList<CldKRpsParse.CldMetorFileVersion>();
        lstFileVer.add(fileVersion);
        CldDalKSubway.getInstance().saveSWVersion(lstFileVer);
    }

    /**
     * Each case hands the version object to its parser before saving, then writes the parsed rows;
     * types outside 1–4 do nothing.
     */
    private void readBaseFile(int type, final byte[] in_byteData, final CldKRpsParse.CldMetorFileVersion fileVersion){
        switch(type){
        case 1:
            CldOlsThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    List<CldKRpsParse.ProtSwCity> lstCity = CldSapKBusSearch.getSwcity(in_byteData, fileVersion);
                    CldDalKSubway.getInstance().saveSWCity(lstCity);
                    saveFileVersion(fileVersion);
                }
            });
            
            break;
        case 2:
            CldOlsThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    List<CldKRpsParse.ProtSwLine> lstLine = CldSapKBusSearch.getSwLine(in_byteData, fileVersion);
                    CldDalKSubway.getInstance().saveSWLine(lstLine);
                    saveFileVersion(fileVersion);
                }
            });
            break;
        case 3:
            CldOlsThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    List<CldKRpsParse.ProtSwLineStop> lstLineStop = CldSapKBusSearch.getSwLineStop(in_byteData, fileVersion);
                    CldDalKSubway.getInstance().saveSWLineStop(lstLineStop);
                    saveFileVersion(fileVersion);
                }
            });
            break;
        case 4:
            CldOlsThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    List<CldKRpsParse.ProtSwStop> lstStop = CldSapKBusSearch.getSwStop(in_byteData, fileVersion);
                    CldDalKSubway.getInstance().saveSWStop(lstStop);
                    saveFileVersion(fileVersion);
                }
            });
            break;
        default:
            break;
        }
    }
    
    /**
     * The count is the sum of the slots, so slots must be 0 or 1: {1,0,1,0} gives 2, requests
     * types 1 and 3, and saving starts after the second success.
     */
    private void downloadBaseFile(int[] toUpTypes){
        if(toUpTypes != null){
            int dlCount = 0;
            for (int j = 0; j < toUpTypes.length; j++) {
                dlCount += toUpTypes[j];
            }
            dlFileCountInit(dlCount);
            for (int i = 1; i < 5; i++) {
                // Slot i-1 pairs with file type i, the type used for the URL request and the file
                // name.
                CldLog.d(TAG, "down i:" + (i-1) + "v=" + toUpTypes[i-1]);
                if(toUpTypes[i-1] == 0){
                    continue;
                }
                CldLog.d(TAG, "to update " + getFileName(i));
                // Region -1 is passed for base files; the callback receives the requested type,
                // which picks the target file name.
                getFileUrl(i, -1, new CldKSubwayAPI.ICldSubUrlListener() {
                    
                    @Override
                    public void onGetFileUrl(int errCode, final int type, CldKSubwayAPI.CldMetroFile metroFile) {
                        final CldFileDownloader downloader = new CldFileDownloader();
                        // The error code is not checked here; only a file object and a non-empty
                        // first URL let the download start.
                        if(metroFile == null){
                            return;
                        }
                        List<String> lstUrl = metroFile.getLstUrl();
                        if((lstUrl == null) || lstUrl.size() <= 0){
                            return;
                        }
                        // Only the first URL is used; when it is missing the type is skipped
                        // without counting the batch down.
                        if(TextUtils.isEmpty(lstUrl.get(0))){
                            return;
                        }
                        CldLog.d(TAG, lstUrl.get(0));
                        // Each type always writes the same file name in the root folder, so a new
                        // download replaces the previous file.
                        downloader.downloadFile(lstUrl.get(0), downloadDir + getFileName(type), false, new ICldFileDownloadCallBack() {
                            @Override
                            public void updateProgress(long curDlSize, long curTotalSize, long speed) {
                            }
                            
                            @Override
                            public void onSuccess(long dataLen, long costTime) {
                                CldLog.d(TAG, getFileName(type) + " is finished!");
                                // Parsing waits until the last counted success so that all fetched
                                // files are on disk first.
                                if(isDlFileFinish()){
                                    saveBaseFileToDB();
                                }
                            }
                            
                            @Override
                            public void onFailure(String errMsg) {
                            }
                            
                            @Override
                            public void onConnecting(boolean reconnect, String strError) {
                            }
                            
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        }
    }
    
    /**
     * Maps base file types 1–4 to their file names; any other number gives "debug.cld".
     */
    private String getFileName(int type){
        String fileName = "";
        switch(type){
        case 1:
            fileName = "sw_city.cld";
            break;
        case 2:
            fileName = "sw_line.cld";
            break;
        case 3:
            fileName = "sw_linestop.cld";
            break;
        case 4:
            fileName = "sw_stop.cld";
            break;
        default:
            fileName = "debug.cld";
            break;
        }
        return fileName;
    }
    
    /**
     * Overwrites any batch still in progress; a count of 0 is only logged.
     */
    private synchronized void dlPNGCountInit(int dlCount){
        dlPNGCount = dlCount;
        if(dlCount == 0){
            CldLog.d(TAG, "no PNG need to update!");
        }else{
            CldLog.d(TAG, "dlPNGCount:init" + dlPNGCount);
        }
    }
    
    /**
     * Example: init 3, then successes leave 2, 1, 0; the third returns true and resets to -1, so a
     * fourth call goes to -2 and returns false.
     */
    private synchronized boolean isDlPNGFinish(){
        dlPNGCount--;
        if(dlPNGCount == 0){
            dlPNGCount = -1;
            return true;
        }
        return false;
    }
    
    /**
     * Same as dlPNGCountInit, for the base file batch.
     */
    private synchronized void dlFileCountInit(int dlCount){
        dlFileCount = dlCount;
        if(dlCount == 0){
            CldLog.d(TAG, "no File need to update!");
        }else{
            CldLog.d(TAG, "dlFileCount:init" + dlFileCount);
        }
    }
    
    /**
     * Same countdown as isDlPNGFinish: only the call that brings the count to zero returns true
     * and resets it to -1.
     */
    private synchronized boolean isDlFileFinish(){
        dlFileCount--;
        CldLog.d(TAG, "dlFileCount:Plus" + dlFileCount);
        if(dlFileCount == 0){
            dlFileCount = -1;
            return true;
        }
        return false;
    }

    /**
     * Makes the HTTP request synchronously on the calling thread. When offline, the listener gets
     * 10001 and a null array. A body without "version" gives 10004. An empty body or invalid JSON
     * gives 10004 and a null array.
     */
    public void getFileVersion(final int type, final int regioncode, final CldKSubwayAPI.ICldSubVerListener listener) {
        if(!CldPhoneNet.isNetConnected()){
            if(listener != null){
                listener.onGetFileVersion(10001, null);
            }
            return;
        }
        final CldSapReturn errRes = new CldSapReturn();
        final CldSapReturn request = CldSapKSubway.getFileVersion(type, regioncode);
        //array = [sw_city_ver，sw_line_ver，sw_linestop_ver，sw_stop_ver，metropng_ver]
        final long[] shDateTime = new long[5];
        // Blocking call on the current thread, so checkUpBaseFile and checkUpMetroPng must run off
        // the main thread, as the pool tasks here do.
        String strJson = CldHttpClient.get(request.url);
        try {
            if (!TextUtils.isEmpty(strJson)) {
                JSONObject json = new JSONObject(strJson);
                if (json != null) {
                    // The code reported to the listener comes from the body; without "errcode" it
                    // stays at CldSapReturn's initial value.
                    if(json.has("errcode")){
                        errRes.errCode = json.getInt("errcode");
                    }
                    if(json.has("errmsg")){
                        errRes.errMsg = json.getString("errmsg");
                    }
                    if(json.has("version")){
                        JSONObject innerJson = json.getJSONObject("version");
                        if (innerJson != null) {
                            // Keys "1" to "4" fill slots 0–3, and a missing key leaves 0 in its
                            // slot.
                            if(innerJson.has("1")){
                                shDateTime[0] = innerJson.getLong("1");
                            }
                            if(innerJson.has("2")){
                                shDateTime[1] = innerJson.getLong("2");
                            }
                            if(innerJson.has("3")){
                                shDateTime[2] = innerJson.getLong("3");
                            }
                            if(innerJson.has("4")){
                                shDateTime[3] = innerJson.getLong("4");
                            }
                            // The district slot is read under the region code as text: region 12
                            // reads key "12", and region -1 reads "-1".
                            if(innerJson.has(regioncode + "")){
                                shDateTime[4] = innerJson.getLong(regioncode + "");
                            }
                        }
                    }
                    else{
                        // The array is still passed rather than null, holding whatever slots were
                        // filled.
                        errRes.errCode = 10004;
                        errRes.errMsg = "解析错误";
                    }
                    if(listener != null){
                        listener.onGetFileVersion(errRes.errCode, shDateTime);
                    }
                }
            }
            else if(listener != null){
                listener.onGetFileVersion(10004, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onGetFileVersion(10004, null);
            }
        }
    }
    
    /**
     * Unlike getFileVersion, the answer arrives through the HTTP client's callback; offline it
     * reports 10001 with no file at once.
     */
    public void getFileUrl(final int type, final int regioncode, final CldKSubwayAPI.ICldSubUrlListener listener) {
        if(!CldPhoneNet.isNetConnected()){
            if(listener != null){
                listener.onGetFileUrl(10001, type, null);
            }
            return;
        }
        final CldSapReturn errRes = new CldSapReturn();
        final CldSapReturn request = CldSapKSubway.getFileUrl(type, regioncode);
        CldHttpClient.get(request.url, CldKSubwayParse.ProtSubUrl.class, new CldResponse.ICldResponse<CldKSubwayParse.ProtSubUrl>() {

            @Override
            public void onGetReqKey(String reqKey) {
            }

            @Override
            public void onResponse(CldKSubwayParse.ProtSubUrl response) {
                // Fills errRes with the code and message carried by the response before it is
                // checked.
                CldSapParser.parseObject(response, CldKSubwayParse.ProtSubUrl.class, errRes);
                CldKSubwayParse.ProtSubUrl protSubUrl = response;
                CldLog.d("ols", errRes.errCode + "_getSubFileVer");
                CldLog.d("ols", errRes.errMsg + "_getSubFileVer");
                CldErrUtil.handleErr(request, errRes);
                //errCode fix
                errCodeFix(errRes);

                if (protSubUrl != null) {
                    CldKSubwayAPI.CldMetroFile cldMetroFile = new CldKSubwayAPI.CldMetroFile();
                    cldMetroFile.setDlUrl(protSubUrl.getUrl());
                    List<String> lstFileName = new ArrayList<String>();
                    // Empty names are dropped, which shifts later names down one index; a null
                    // name list leaves the file's names unset.
                    if(protSubUrl.getFilename() != null){
                        for (int i = 0; i < protSubUrl.getFilename().size(); i++) {
                            String temp = protSubUrl.getFilename().get(i);
                            if(!TextUtils.isEmpty(temp)){
                                lstFileName.add(temp);
                            }
                        }
                        cldMetroFile.setFileName(lstFileName);
                    }
                    
                    if (listener != null) {
                        // The code is passed along even when a file object is built, so callers
                        // decide whether to use it.
                        listener.onGetFileUrl(errRes.errCode, type, cldMetroFile);
                    }
                } else {
                    if (listener != null) {
                        listener.onGetFileUrl(errRes.errCode, type, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Turns the network error into a code in errRes, and the listener gets that code
                // with no file.
                CldErrUtil.handlerException(error, errRes);
                if (listener != null) {
                    listener.onGetFileUrl(errRes.errCode, type, null);
                }
            }

        });

    }
    
    /**
     * On the pool, loops until a key is stored, then publishes it and notifies the listener; with
     * a key already stored it notifies at once.
     */
    public void initKey(final CldOlsBase.ICldOlsInitListener listener){
        CldOlsThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                String cldKSubKey = CldDalKSubway.getInstance().getCldKSubwayKey();
                int slpTimer = 5;
                final int iInitMaxTime = 30;
                
                while (TextUtils.isEmpty(cldKSubKey)) {
                    // Offline, it waits 3 s and retries without growing the back-off.
                    if(!CldPhoneNet.isNetConnected()){
                        try {
                            Thread.sleep(3*1000);
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    CldSapReturn errRes = CldSapKSubway.initKeyCode();
                    String strRtn = CldHttpClient.get(errRes.url);
                    CldKBaseParse.ProtKeyCode protKeyCode = CldSapParser.parseJson(strRtn, CldKBaseParse.ProtKeyCode.class,
                            errRes);
                    CldLog.d("ols", errRes.errCode + "_initKsubwayKey");
                    CldLog.d("ols", errRes.errMsg + "_initKsubwayKey");
                    CldErrUtil.handleErr(errRes, null);
                    // Success needs both a parsed object and code 0; the key is persisted so later
                    // runs skip fetching.
                    if (protKeyCode != null && errRes.errCode == 0) {
                        cldKSubKey = protKeyCode.code;
                        CldDalKSubway.getInstance().setCldKSubwayKey(cldKSubKey);
                    } else {
                        //sleep time according to  slpTimer
                        for (int i = 0; i < slpTimer; i++) {
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                    }
                    // Back-off grows 5, 10, 15, 20, 25, 30 s and then stays at 30; the assignment
                    // inside the expression updates slpTimer itself.
                    slpTimer = (slpTimer >= iInitMaxTime) ? iInitMaxTime : (slpTimer += 5);
                }
                // Publishes the key on CldSapKSubway, where later requests read it.
                CldSapKSubway.keyCode = cldKSubKey;
                if(listener != null){
                    listener.onInitReslut();
                }
            }
        });
    }
    
    /**
     * Code 402 clears the stored key so initKey's loop runs again; it is restarted in the
     * background with no listener.
     */
    private void errCodeFix(CldSapReturn errRes){
        switch(errRes.errCode){
        case 402:
            CldDalKSubway.getInstance().setCldKSubwayKey("");
            initKey(null);
            break;
        default:
            break;
        }
    }
}
