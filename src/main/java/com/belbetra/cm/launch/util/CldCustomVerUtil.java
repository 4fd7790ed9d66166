/*
 * Singleton that keeps a custom build's logo and channel number as files in a CustomParamsFile
 * folder under the app path. Most of its instance behaviour applies only when the project type is
 * 2. The constructor creates the folder and, for type 2, moves older user files into it.
 * saveCustomParam writes both files from the assets and the context's channel number.
 * getCustomLogo and getChannelNo read them back. uploadHYData schedules one upload of the
 * standard-call parameters. Static helpers find another package's launcher activity and start it.
 */
package com.belbetra.cm.launch.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.stat.CldKStatAPI;
import com.belbetra.ols.module.stat.bean.CldHYUpData;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.TimerTask;

public class CldCustomVerUtil {

    private String customPath;
    private String oldPath;
    
    /**
     * Created on the first getInstance call, so the folder setup and migration in the constructor
     * run at that point.
     */
    private static CldCustomVerUtil cldCustomVerUtil = null;
    public boolean isShowStdTip = false;
    /**
     * Becomes true only after an upload result arrives while an account is logged in. From then
     * on, uploadHYData returns at once.
     */
    public boolean hasUpLoadData = false;
    
    public static CldCustomVerUtil getInstance() {
        if (cldCustomVerUtil == null) {
            cldCustomVerUtil = new CldCustomVerUtil();
        }
        return cldCustomVerUtil;
    }
    
    private CldCustomVerUtil() {
        // Both paths end in "/", so file names are appended directly.
        customPath = CldNaviCtx.getAppPath()+ "/CustomParamsFile/";
        oldPath = CldNaviCtx.getAppPath()+ "/NaviParamsFile/user/";
        File file =  new File(customPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        
        // Each old file is deleted only when CldFile.copy returns 0. After a failed copy the
        // source stays, and the next construction tries again.
        if (CldNvBaseEnv.getProjectType() == 2) {
            String oldPathLogo = oldPath  + "logo.png";
            String newPathLogo = customPath  + "logo.cld";
            File oldFile =  new File(oldPathLogo);
            if (oldFile.exists()) {
                // 数据迁移
                if (CldFile.copy(oldPathLogo, newPathLogo, true) == 0) {
                    oldFile.delete();
                }
            }
            
            String oldPathCfg = oldPath  + "ChannelCfg.txt";
            String newPathCfg = customPath  + "ChannelCfg.cld";
            File oldFileCfg =  new File(oldPathCfg);
            if (oldFileCfg.exists()) {
                // 数据迁移
                if (CldFile.copy(oldPathCfg, newPathCfg, true) == 0) {
                    oldFileCfg.delete();
                }
            }
        }
    }
    
    /**
     * 获取自定义logo
     * @return
     */
    public Bitmap getCustomLogo() {
        // Returns null when the project type is not 2, when logo.cld is absent, or when decoding
        // throws.
        if (CldNvBaseEnv.getProjectType() == 2) {
            String path = customPath + "logo.cld";
            if (new File(path).exists()) {
                Bitmap bm = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the full-size bitmap: no bounds-only pass and a sample size of 1.
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    bm = BitmapFactory.decodeFile(path, options);
                } catch (Exception e) {
                    CldLog.e("logo","decode custom logo failed!");
                    bm = null;
                }
                return bm;
            }
        }
        return null;
    }
    
    /**
     * 自定义数据表
     */
    public void saveCustomParam(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
   
            // Only the first name listed under the assets "logo" folder is copied. Any other
            // entries are ignored.
            String[] logoAssets = assetManager.list("logo");
            
            if((logoAssets != null && logoAssets.length > 0)) {
                String logoName = logoAssets[0];
                Resources res = context.getResources();
                InputStream is = res.getAssets().open("logo" + File.separator + logoName);
                File file = new File(customPath + "logo.cld");
                // The file is deleted and recreated so the copy always replaces an older logo.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                OutputStream fos = new FileOutputStream(file);  
                byte[] buffer = new byte[1024];  

                int size = 0; 
                int ava;
                // Copies in 1024-byte chunks until read returns -1. When a read returns 0, a
                // single byte is read instead so the loop still moves forward, and a negative
                // result stops the loop.
                while ((size = is.read(buffer)) != -1) {
                 if (size != 0) {
                     fos.write(buffer, 0, size);
                     continue;
                 }
                 ava = is.read();
                 if(ava < 0) {
                     break;
                 }
                 fos.write(ava);
                }
                fos.flush();  
                fos.close();  
            }
            
            // The channel number is written as decimal text with no line break. For example, 1234
            // becomes the four bytes of "1234", which getChannelNo reads back as the first line.
            String channelNo = CldNaviCtx.getChannelNo() +"";
            File fileCfg = new File(customPath  + "ChannelCfg.cld");
            if (fileCfg.exists()) {
                fileCfg.delete();
            }
            
            fileCfg.createNewFile();
            OutputStream cfgFos = new FileOutputStream(fileCfg);
            
            cfgFos.write(channelNo.getBytes());
            cfgFos.flush();  
            cfgFos.close();
        } catch (Exception e) {
             e.printStackTrace();
             CldLog.e("cfg","save Custom Failed!");
        }
    }
    
    /**
     * 自定义版本使用的渠道号
     * @return
     */
    public int getChannelNo() {
        // Stays -1 when the project type is not 2, when the file is missing, or when its first
        // line is empty. Otherwise it is whatever CldNumber.parseInt returns for that line with
        // the argument 1.
        int channel = -1;
        if (CldNvBaseEnv.getProjectType() == 2) {
            String path = customPath + "/ChannelCfg.cld";
            File file = new File(path);
            if (file.exists()) {
                try {
                    FileReader fr = new FileReader(file);
                    BufferedReader br;
                    br = new BufferedReader(fr);
                    String line = br.readLine();
                    if (!TextUtils.isEmpty(line)) {
                        channel = CldNumber.parseInt(line, 1);
                        CldLog.d("cfg","use cfg channel:"+channel);
                    }
                    
                    br.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }
        return channel;
    }
    
    /**
     * 上传数据
     */
    public void uploadHYData(int delay) {
        // The task is scheduled only for project type 2 and only while no upload has been
        // recorded.
        if (CldNvBaseEnv.getProjectType() != 2) {
            return;
        }
        if (hasUpLoadData) {
            return;
        }
        CldTask.schedule(new TimerTask() {

            @Override
            public void run() {
                CldLog.d("custom", "start upload task!");
                StdCall call = CldNaviCtx.getmStdCall();
                // With no standard call or no parameters, nothing is sent and hasUpLoadData stays
                // false, so a later call can schedule the task again.
                if (call != null && call.param != null) {
                    CldLog.d("custom", "do upload!");
                    CldHYUpData hyData = new CldHYUpData();
                    hyData.packname = call.pkgname;
                    hyData.license = call.param.no;
                    // The casts drop the fraction of each coordinate. For example, a start
                    // longitude of 113.94 is sent as 113.
                    hyData.start_x = (int) call.param.startlon;
                    hyData.start_y = (int) call.param.startlat;
                    hyData.end_x = (int) call.param.endlon;
                    hyData.end_y = (int) call.param.endlat;
                    hyData.height = call.param.s_height;
                    hyData.wide = call.param.s_width;
                    // 重量上传单位kG
                    hyData.weight = call.param.s_weight * 1000.0f;
                    CldKStatAPI.uploadHYData(hyData, new ICldResultListener() {
                        
                        @Override
                        public void onGetResult(int state) {
                            // The result state is not checked here. The flag depends only on
                            // whether an account is logged in when the callback runs.
                            if (CldKAccountAPI.getInstance().isLogined()) {
                                hasUpLoadData = true;
                            }
                        }
                    });
                }
            }
        },delay);
        
    }
    
    //根据包名，找到当前应用的意图，也就是点击桌面图标时的操作
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        // Searches launcher (MAIN/LAUNCHER) activities for the first one in the given package.
        // Returns null when none matches. Otherwise it returns the same intent, pinned to that
        // component and carrying the new-task and reset-task flags.
        String mainAct = null;
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    /**
     * 获取目标程序的上下文
     * 
     * @return
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        // For the caller's own package the given context is reused. Otherwise a package context is
        // created, and it stays null if the package is not found.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            try {
                pkgContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return pkgContext;
    }
    
    /**
     * 返回至标准版
     * @param context
     * @param packageName
     * @return
     */
    public static boolean returnStdApp(Context context, String packageName) {
        // Returns true only when both a package context and a launch intent were found and the
        // activity start was issued.
        Context pkgContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context,  packageName);
        if (pkgContext != null && intent != null) {
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }
}
