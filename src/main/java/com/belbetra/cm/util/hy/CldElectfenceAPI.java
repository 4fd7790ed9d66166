/*
 * Downloads the electronic fences of one company, checks the vehicle's position against each
 * fence's polygon once per timer tick, and uploads the fence events it finds.
 * startUploadElectFence must run first: it sets curEF and starts the repeating timer, which drives
 * checkRule on every tick and, every REPORT_INTERVEL ticks, a re-download check and a retry of
 * failed uploads. requestElectFenceFromServer replaces the fence list under mSyncLockEF and
 * carries trigger counters over by fence id. Failed events collect in lstOfReUpload under
 * mSyncLockRP until a retry succeeds and clears them. drawElectFence shows the same fences on the
 * map as one hot-spot group.
 */
package com.belbetra.cm.util.hy;

import android.graphics.Color;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.delivery.bean.MtqDeliTaskDetail;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * 思路：
 *
 * 1、加载：
 * 代码从启动的地方发出加载电子围栏的请求，解析数据后，存储到成员变量中
 * 代码开启定时器（1秒）
 *
 * 2、判断
 * 代码根据两个点利分析后，判断是否是上报条件
 *
 * 3、上报
 * 代码满足上报条件后，合并数据到上报数据地方
 * 代码判断时间满足上报事件后，立即上报
 *
 * 失败处理：
 * 事件上报，失败的处理；
 * 定时器一直进行，间隔为秒；
 * 上报失败的数据会存起来，定时重传
 */
public class CldElectfenceAPI {
    //待上传检测时间间隔
    private static final int CHECK_INTERVEL=1000;//ms
    //上传报告时间间隔
    private static final int REPORT_INTERVEL=300;//s

    /**
     * Minimum gap, counted in timer ticks, between two triggers of the same rule on one fence; at
     * one tick per CHECK_INTERVEL this is about 30 seconds.
     */
    private static final int SERI_LAUNCH_INTERVEL=30;//s
    /**
     * A rule stops firing once its consecutive count reaches this value, until a crossing (alarm
     * types 1 and 2) or, for speed, a drop below the limit resets the count.
     */
    private static final int SING_TULE_MAX_TIMES=5;
    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private CldElectfenceAPI() {

    }
    private final String TAG="CldElectFence";
    private static CldElectfenceAPI instance=null;
    /**
     * Handle of the repeating check task; startTimer cancels it before scheduling, so repeated
     * starts do not stack check loops.
     */
    private ScheduledFuture<?> efCheckTimer=null;
    /**
     * Tick counter used as the time stamp stored in the fence counters; it is reset to 0 only when
     * a new company relation is created.
     */
    private int timerCount=0;
    /**
     * Fences of the company currently in use; replaced when startUploadElectFence gets a different
     * corpId.
     */
    private CldElectfenceAPI.CldCorpEFRelation curEF = null;//当前企业的电子围栏数据

    /**
     * Position from the previous checkRule pass; crossing tests compare it with the current
     * position.
     */
    private HPWPoint lastPos=null;

    /**
     * Guards lstOfReUpload in the upload callback, getReUploadLst and clearReUploadLst.
     */
    private Object mSyncLockRP=new Object();//上报锁
    /**
     * Held by the download callback while it rebuilds curEF.
     */
    private Object mSyncLockEF=new Object();//电子围栏锁

    /**
     * Events whose upload failed, each stamped with the server time of the failure, waiting for
     * the next retry.
     */
    private List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> lstOfReUpload=new ArrayList<>();

    private final int MAX_REUPLOAD_COUNTS=1000;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static CldElectfenceAPI getInstance() {
        if (instance == null) {
            instance = new CldElectfenceAPI();
        }
        return instance;
    }

    /**
     * One company's fence list with its download state; hasDownload is true only after a response
     * with result 0, and hasUpdate is cleared on every response.
     */
    public static class CldCorpEFRelation{
        public String corpId;
        public List<CldElectfenceAPI.CldNvElectfence> lstOfEF;
        public boolean hasDownload;
        public boolean hasUpdate;
    }

    /**
     * Server fence plus trigger counters; the last*Count fields hold the timerCount of the last
     * trigger, or -1 when there has been none.
     */
    public static class CldNvElectfence extends CldSapKDeliveryParam.CldElectfence{
        public int spaceLaunchTimes;//区域超限发生的连续次数
        public int speedLaunchTimes;//超速行驶发生的连续次数
        public int lastSpaceLaunchCount;
        public int lastSpeedLaunchCount;
    }

    /**
     * Starts fence checking for a company, only when the project type is 2. The timer starts after
     * the download callback if a download is needed, otherwise at once.
     */
    public void startUploadElectFence(String corpId) {
        if (CldNvBaseEnv.getProjectType() != 2) {
            return;
        }
        if(TextUtils.isEmpty(corpId)){
            CldLog.e(TAG,"cur task corpId is Empty!");
            return;
        }

        // A new relation has both flags false, so the download below always runs after the company
        // changes.
        if(this.curEF==null){
            //创建新的
            this.curEF=new CldCorpEFRelation();
            this.curEF.corpId=corpId;
            timerCount=0;
        }else if(!corpId.equals(this.curEF.corpId)){
            //创建新的
            this.curEF=new CldCorpEFRelation();
            this.curEF.corpId=corpId;
            timerCount=0;
        }
        //需要下载的
        boolean bDown = !CldElectfenceAPI.this.curEF.hasDownload || CldElectfenceAPI.this.curEF.hasUpdate;
        if(bDown){
            requestElectFenceFromServer(corpId, new ICldResultListener() {
                @Override
                public void onGetResult(int i) {
                    // The timer starts whatever the result code; after a failed download
                    // hasDownload stays false, and checkCurEF asks again every 300 ticks.
                    startTimer();
                }
            });
        }else{
            //如果不需要下载，则设置定时器
            startTimer();
        }
    }

    /**
     * Rebuilds curEF.lstOfEF from the server answer and calls the listener with the result code.
     */
    public void requestElectFenceFromServer(final String corpId,final ICldResultListener listener){
        CldKDeliveryAPI.getInstance().requestElectfence(corpId, new CldKDeliveryAPI.ICldDeliGetElectfenceListener() {
            @Override
            public void onGetReqKey(String kid) {
            }

            @Override
            public void onGetResult(int result, List<CldSapKDeliveryParam.CldElectfence> lstOfEF) {
                synchronized (mSyncLockEF){
                    if(CldElectfenceAPI.this.curEF==null){
                        CldElectfenceAPI.this.curEF=new CldCorpEFRelation();
                    }
                    // The relation takes the requested corpId even if curEF held another company.
                    CldElectfenceAPI.this.curEF.corpId=corpId;
                    CldElectfenceAPI.this.curEF.hasUpdate=false;
                    // A successful answer marks the data as downloaded; any other code leaves it
                    // to be fetched again by checkCurEF.
                    if(result==0){
                        CldElectfenceAPI.this.curEF.hasDownload=true;
                    }else{
                        CldElectfenceAPI.this.curEF.hasDownload=false;
                    }

                    //有数据才会更新老的数据
                    if(lstOfEF!=null && lstOfEF.size()>0){
                        //判断原来是否有数据，有才会去记录旧的数值

                        boolean oldExist = CldElectfenceAPI.this.curEF.lstOfEF!=null &&
                                CldElectfenceAPI.this.curEF.lstOfEF.size()>0;

                        // Each non-null server fence is copied into a CldNvElectfence; the same
                        // coordinate list object is assigned, not a copy of it.
                        List<CldNvElectfence> lstOfNvEF=new ArrayList<CldNvElectfence>();
                        for (int i = 0; i < lstOfEF.size(); i++) {
                            CldSapKDeliveryParam.CldElectfence tmp = lstOfEF.get(i);
                            if(tmp!=null){
                                CldNvElectfence insEF= new CldNvElectfence();
                                insEF.id=tmp.id;
                                insEF.alarmType=tmp.alarmType;
                                insEF.stime=tmp.stime;
                                insEF.etime=tmp.etime;
                                insEF.limitSpeed=tmp.limitSpeed;
                                insEF.count=tmp.count;
                                insEF.lstOfShapeCoords=tmp.lstOfShapeCoords;
                                // -1 marks no earlier trigger; the gap checks only use these
                                // values once a count is at least 1.
                                insEF.lastSpaceLaunchCount=-1;
                                insEF.lastSpeedLaunchCount=-1;

                                insEF.spaceLaunchTimes=0;
                                insEF.speedLaunchTimes=0;

                                // Counters of an old fence with the same id are copied, so the
                                // repeat limits survive a refresh; an empty id never matches, and
                                // if several old fences share the id the last one wins.
                                if (oldExist){
                                   //查找原来的计数和上次上报的时间点
                                    for (int j = 0; j < CldElectfenceAPI.this.curEF.lstOfEF.size(); j++) {
                                        CldNvElectfence oldEf=CldElectfenceAPI.this.curEF.lstOfEF.get(j);
                                        if(oldEf!=null){
                                            if(!TextUtils.isEmpty(insEF.id) && insEF.id.equals(oldEf.id)){
                                                //电子围栏id相同
                                                insEF.lastSpaceLaunchCount=oldEf.lastSpaceLaunchCount;
                                                insEF.lastSpeedLaunchCount=oldEf.lastSpeedLaunchCount;
                                                insEF.spaceLaunchTimes=oldEf.spaceLaunchTimes;
                                                insEF.speedLaunchTimes=oldEf.speedLaunchTimes;
                                            }
                                        }
                                    }
                                }
                                lstOfNvEF.add(insEF);
                            }
                        }
                        // The list is replaced as a whole, so fences absent from the new answer
                        // lose their counters.
                        CldElectfenceAPI.this.curEF.lstOfEF=lstOfNvEF;
                    }else if(result==0){
                        // A successful null or empty result removes all fences. checkRule and drawElectFence
                        // then have nothing to process.
                        CldElectfenceAPI.this.curEF.lstOfEF=null;
                    }
                }

                // Called outside the lock, for success and failure alike; a failed answer with no
                // fences leaves the old list in place.
                if(listener!=null){
                    listener.onGetResult(result);

                }
            }
        });
    }

    /**
     * 定时器开启
     */
    private void startTimer() {
        // Drawing comes first, so the map shows the current fences when checking begins.
        drawElectFence();
        if(efCheckTimer!=null){
            efCheckTimer.cancel(true);
        }
        // CHECK_INTERVEL is passed for both timing arguments of CldTask.schedule.
        efCheckTimer=CldTask.schedule(new TimerTask() {
            @Override
            public void run() {
                // Incremented before checkRule, so the first check sees tick 1.
                timerCount++;
                checkRule(timerCount);

                // Example: ticks 300, 600, 900 run the re-download check and the retry; ticks 1 to
                // 299 run neither.
                if (timerCount>=REPORT_INTERVEL && timerCount%REPORT_INTERVEL==0){//不足5分钟不检测
                    // The re-download check runs before the retry of failed uploads.
                    checkCurEF();
                    reportAfterEvent();
                }
            }
        }, CHECK_INTERVEL, CHECK_INTERVEL);

    }

    /**
     * Removes the fence overlay from the map when navigation ends; the check timer keeps running.
     */
    public void onExitNavi(){
        if (CldNvBaseEnv.getProjectType() != 2) {
            return;
        }
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(ELECTFENCE);
    }

    /**
     * Group name shared by drawElectFence and onExitNavi, so both address the same overlay group.
     */
    private final String ELECTFENCE="Cld_Elect_Fence";


    /**
     * 根据id重新下载对象数据
     */
    private void checkCurEF(){
        // Asks again only when the last download did not succeed; the null listener means no
        // redraw and no timer restart follow.
        if(curEF!=null && !TextUtils.isEmpty(curEF.corpId)){
            //如果是一没下载成功数据,这里要去下载
            if (!curEF.hasDownload) {
                requestElectFenceFromServer(this.curEF.corpId,null);
            }
        }
    }

    /**
     * 上报
     */
    private void reportNow(
            String corpid,
            int x,int y,
            List<CldSapKDeliveryParam.CldDeliElectFenceUpload> lstOfLauchEF,
            final boolean bFromReUpload){
        // Sends one report with the position and events; on failure every event becomes a retry
        // record, and when a retry sent through here succeeds the whole queue is cleared.
        final CldSapKDeliveryParam.CldUploadEFParm parm = new CldSapKDeliveryParam.CldUploadEFParm();
        parm.corpid=corpid;
        parm.x=x;
        parm.y=y;
        parm.lstOfLauchEF=lstOfLauchEF;
        CldKDeliveryAPI.getInstance().uploadElectfence(parm, new ICldResultListener() {
            @Override
            public void onGetResult(int i) {
                synchronized (mSyncLockRP){
                    // Any nonzero code is treated as failure.
                    if(i!=0){
                        //上报失败，存储进lstOfReUpload等待重传
                        for (int j = 0; j < parm.lstOfLauchEF.size(); j++) {
                            if(parm.lstOfLauchEF!=null){
                                CldSapKDeliveryParam.CldDeliElectFenceReUpload upload = new CldSapKDeliveryParam.CldDeliElectFenceReUpload();
                                upload.corpid=parm.corpid;
                                upload.x=parm.x;
                                upload.y=parm.y;
                                // The stored time is when the upload failed, not when the event
                                // was detected.
                                upload.time= CldKDeviceAPI.getSvrTime();
                                upload.am=parm.lstOfLauchEF.get(j).am;
                                upload.rid=parm.lstOfLauchEF.get(j).rid;
                                upload.at=parm.lstOfLauchEF.get(j).at;
                                upload.st=parm.lstOfLauchEF.get(j).st;

                                lstOfReUpload.add(upload);
                            }
                        }
                    }else{
                        //重新上传成功了,一起清掉
                        if(bFromReUpload){
                            // Only the single-record path of reportAfterEvent passes true for
                            // bFromReUpload.
                            clearReUploadLst();
                        }
                    }
                }
            }
        });
    }

    /**
     * 重传之前上报失败的数据
     */
    private void reportAfterEvent(){
        // Works on a copy taken under the lock, holding at most the last 1000 records.
        List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> reUploadLst = getReUploadLst();

        if(reUploadLst!=null && reUploadLst.size()>0){
           // One record is sent through reportNow as a normal report; if it fails again, a fresh
           // record is appended, so the queue then holds two and the next retry takes the batch
           // path.
           if(reUploadLst.size()==1){
               // With exactly one element this index is 0.
               CldSapKDeliveryParam.CldDeliElectFenceReUpload upload = reUploadLst.get(reUploadLst.size() - 1);
               if(upload==null){
                   return;
               }
               List<CldSapKDeliveryParam.CldDeliElectFenceUpload> list = new ArrayList<CldSapKDeliveryParam.CldDeliElectFenceUpload>();

               CldSapKDeliveryParam.CldDeliElectFenceUpload instance = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
               instance.rid=upload.rid;
               instance.am=upload.am;
               instance.at=upload.at;
               instance.st=upload.st;
               list.add(instance);

               reportNow(upload.corpid,upload.x,upload.y,list,true);
               CldLog.d(TAG,"has one reUpload now!");
           }else{
               //len>1
               final CldSapKDeliveryParam.CldReUploadEFParm parm = new CldSapKDeliveryParam.CldReUploadEFParm();
               parm.lstOfLauchEF=reUploadLst;
               CldLog.d(TAG,"has many reUpload !");
               CldKDeliveryAPI.getInstance().reUploadElectfence(parm, new ICldResultListener() {
                   @Override
                   public void onGetResult(int i) {
                       if(i==0){
                           //上传成功了
                           clearReUploadLst();
                       }
                   }
               });
           }
        }else{
            CldLog.d(TAG,"has no reUpload !");
        }

    }

    //elec fence check
    private void checkRule(int lastSpeedLaunchCount){
        // Runs on every tick with the tick count as its argument, and only while a delivery task
        // exists, navigation is active and the task's corpid matches the loaded fences.
        MtqDeliTaskDetail tDetail = CldDeliLibUtil.getInstance().getmCldDeliTaskDetail();
        if(tDetail==null)return;
        if(!CldGuide.isInNaviStatus())return;
        String corpid = tDetail.getCorpid();
        if(TextUtils.isEmpty(corpid))return;
        if(curEF==null || !corpid.equals(curEF.corpId)){
            //无效的ID
            return;
        }
        List<CldNvElectfence> lstOfEF = this.curEF.lstOfEF;

        if(lstOfEF==null || lstOfEF.size()<0){
            return;
        }

        // The position is kept in lastPos at the end of the pass, so crossing tests compare two
        // consecutive ticks.
        HPWPoint curPos = CldLocator.getCurrentPositionEx();
        // Events from all fences are gathered and sent as one report.
        List<CldSapKDeliveryParam.CldDeliElectFenceUpload> list = new ArrayList<>();
        for (int i = 0; i < lstOfEF.size(); i++) {
            CldNvElectfence ele=lstOfEF.get(i);
            if(ele==null){
                continue;
            }
            if(ele.lstOfShapeCoords==null || ele.lstOfShapeCoords.size()<=0){
                continue;
            }

            // On the first pass lastPos is null, so every fence is skipped and the pass only
            // records the position.
            if(curPos==null || lastPos==null){
                continue;
            }

            // The fence is active only when the server time lies within its stime to etime window,
            // both ends included.
            long svrTime = CldKDeviceAPI.getSvrTime();
            //时间不合适,就不处理.
            if(svrTime<ele.stime || svrTime>ele.etime){
                continue;
            }

            boolean bSpaceLaunch=false;
            boolean bSpeedLaunch=false;
            //判断电子围栏中是否有
            int alarmType = ele.alarmType;
            // The polygon is rebuilt for each fence on every tick and closed by covertHPW.
            ArrayList<HPWPoint> lstOfPoly=covertHPW(ele.lstOfShapeCoords);
            switch (alarmType) {
                // Type 2 alarms while the vehicle is outside, so bSpaceLaunch is true on every
                // tick spent outside; leaving resets the count so that numbering starts again from
                // 1.
                case 2:
                    //在围栏外时触发
                    bSpaceLaunch=!isInner(curPos,lstOfPoly);
                    bSpeedLaunch=isFromItoO(curPos,lastPos,lstOfPoly);

                    if(bSpeedLaunch){
                        //进出的,上一次发生次数清空.重新从1报
                        ele.spaceLaunchTimes=0;
                    }

                    // Example: last trigger at tick 100 gives 15 at tick 115, which is under 30
                    // and suppressed; at tick 130 the gap is 30 and the trigger is allowed.
                    int spaceInter=-1;
                    if(ele.spaceLaunchTimes>=1){
                        spaceInter=lastSpeedLaunchCount-ele.lastSpaceLaunchCount;
                    }
                    //服务区超限 区间发生的连续次数 大于 5次 忽略
                    if(ele.spaceLaunchTimes>=CldElectfenceAPI.SING_TULE_MAX_TIMES){
                        bSpaceLaunch=false;
                    }
                    //服务区超限 单次规则多次发生 间隔不足30秒
                    if(spaceInter>=0 && spaceInter<CldElectfenceAPI.SERI_LAUNCH_INTERVEL){
                        bSpaceLaunch=false;
                    }

                    //进入时触发
                    if(isFromOtoI(curPos,lastPos,lstOfPoly)){
                        CldSapKDeliveryParam.CldDeliElectFenceUpload instance = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                        instance.rid=ele.id;
                        instance.am=ele.alarmType;
                        instance.at=2;
                        instance.st=2;
                        list.add(instance);

                        CldLog.i(TAG,"EFinfo id="+instance.rid);
                        CldLog.i(TAG,"EFinfo type="+instance.am);
                        CldLog.i(TAG,"addup O to I");
                    }

                    break;
                // Type 1 alarms while the vehicle is inside and also checks the fence speed limit;
                // entering resets both counts.
                case 1:
                    //在围栏内时触发，并检查限速
                    boolean inner=isInner(curPos,lstOfPoly);
                    bSpaceLaunch=inner;
                    bSpeedLaunch=isFromOtoI(curPos,lastPos,lstOfPoly);

                    if(bSpeedLaunch){
                        ele.spaceLaunchTimes=0;
                        ele.speedLaunchTimes=0;
                    }

                    int spaceInter2=-1;
                    if(ele.spaceLaunchTimes>=1){
                        spaceInter2=lastSpeedLaunchCount-ele.lastSpaceLaunchCount;
                    }

                    //区间发生的连续次数 大于 5次 忽略
                    if(ele.spaceLaunchTimes>=CldElectfenceAPI.SING_TULE_MAX_TIMES){
                        bSpaceLaunch=false;
                    }
                    //单次规则多次发生 间隔不足30秒
                    if(spaceInter2>=0 && spaceInter2<CldElectfenceAPI.SERI_LAUNCH_INTERVEL){
                        bSpaceLaunch=false;
                    }

                    //if limit speed,check speed,单独定义,
                    if(inner){

                        //获取车速判断
                        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
                        // Speed is checked only when the fence sets a positive limit, comparing
                        // gpsInfo.dSpeed directly against limitSpeed.
                        if(gpsInfo!=null && ele.limitSpeed>0){
                            //车速超过电子围栏设置的车速
                            boolean speedOver=gpsInfo.dSpeed>ele.limitSpeed;
                            if(speedOver){
                                // Speed triggers follow the same gap and five-trigger rules as the
                                // area alarm, using their own counters.
                                int speedTimes=-1;
                                if(ele.speedLaunchTimes>=1){
                                    speedTimes=lastSpeedLaunchCount-ele.lastSpeedLaunchCount;
                                }

                                //速度限制的规则和前面没有差别
                                if(ele.speedLaunchTimes>=CldElectfenceAPI.SING_TULE_MAX_TIMES){
                                    speedOver=false;
                                }
                                //单次规则多次发生 间隔不足30秒
                                if(speedTimes>=0 && speedTimes<CldElectfenceAPI.SERI_LAUNCH_INTERVEL){
                                    speedOver=false;
                                }

                                // am 6 marks speeding; at is 1 for the first trigger and 2 after
                                // it, so two allowed triggers 30 ticks apart report 1 and then 2.
                                if(speedOver){
                                    //符合条件触发
                                    ele.lastSpeedLaunchCount=lastSpeedLaunchCount;
                                    ele.speedLaunchTimes++;

                                    CldSapKDeliveryParam.CldDeliElectFenceUpload instance= new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                                    instance.rid=ele.id;
                                    instance.am=6;//超速了
                                    instance.at=ele.speedLaunchTimes>1?2:1;
                                    instance.st=1;
                                    list.add(instance);

                                    CldLog.i(TAG,"EFinfo id="+instance.rid);
                                    CldLog.i(TAG,"EFinfo type="+instance.am);
                                    CldLog.i(TAG,"addup speedtimes="+ele.speedLaunchTimes);
                                }

                            }else{
                                //不超速了,缓存要清了
                                ele.speedLaunchTimes=0;
                                // Once the speed is back under the limit, the next speeding counts
                                // as a first trigger again, with no gap to wait.
                                ele.lastSpeedLaunchCount=-1;
                            }
                        }
                    }

                    // Leaving a type 1 fence always adds an event, without the gap or count
                    // limits.
                    if(isFromItoO(curPos,lastPos,lstOfPoly)){
                        CldSapKDeliveryParam.CldDeliElectFenceUpload instance = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                        instance.rid=ele.id;
                        instance.am=ele.alarmType;
                        instance.at=2;
                        instance.st=1;

                        list.add(instance);
                        CldLog.i(TAG,"EFinfo id="+instance.rid);
                        CldLog.i(TAG,"EFinfo type="+instance.am);
                        CldLog.i(TAG,"addup I to O");
                    }
                    break;
                // Types 3 to 5 fire only on the tick of a crossing and apply neither the gap nor
                // the five-trigger limit.
                case 3:
                    //离开围栏时触发
                    bSpaceLaunch=isFromItoO(curPos,lastPos,lstOfPoly);
                    break;
                case 4:
                    //进入围栏时触发
                    bSpaceLaunch=isFromOtoI(curPos,lastPos,lstOfPoly);
                    break;
                case 5:
                    //进出围栏都触发
                    bSpaceLaunch=isFromItoO(curPos,lastPos,lstOfPoly)||isFromOtoI(curPos,lastPos,lstOfPoly);
                    break;
                // Unknown alarm types yield no event.
                default:
                    break;
            }

            // Area events record the tick and raise the count; at is 1 for the first trigger and 2
            // for later ones, and st is 1 if the vehicle is now inside and 2 if outside.
            if(bSpaceLaunch){
                ele.lastSpaceLaunchCount=lastSpeedLaunchCount;

                ele.spaceLaunchTimes++;

                CldSapKDeliveryParam.CldDeliElectFenceUpload instance = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                instance.rid=ele.id;
                instance.am=ele.alarmType;
                instance.at=ele.spaceLaunchTimes>1?2:1;//第几次
                instance.st=isInner(curPos,lstOfPoly)?1:2;

                list.add(instance);
                CldLog.i(TAG,"EFinfo id="+instance.rid);
                CldLog.i(TAG,"EFinfo type="+instance.am);
                CldLog.i(TAG,"addup spacetimes="+ele.spaceLaunchTimes);
            }
        }

        // Updated even when every fence was skipped, so the next tick has a previous position.
        lastPos=curPos;

        if(list.size()>0){
            CldLog.d(TAG,"report now upsize="+list.size());
            // The coordinates are cast to int before upload.
            reportNow(corpid,(int)curPos.x,(int)curPos.y,list,false);
        }
    }

    /**
     * A null point or an empty polygon counts as outside.
     */
    private boolean isInner(HPWPoint mPoint, ArrayList<HPWPoint> lstOfLine){
        if(mPoint!=null && lstOfLine!=null && lstOfLine.size()>0){
            return CldMathApi.isPointInPolygon(mPoint,lstOfLine);
        }
        return false;
    }

    /**
     * Copies the non-null coordinates and appends a copy of the first point when the last differs,
     * closing the ring; four square corners give five points, and an empty list gives an empty
     * result.
     */
    public ArrayList<HPWPoint> covertHPW(List<CldShapeCoords> lstOfPoly){
        ArrayList<HPWPoint> pls=new ArrayList<HPWPoint>();

        for (int i = 0; i < lstOfPoly.size(); i++) {
            if(lstOfPoly.get(i)!=null){
                HPWPoint conP=new HPWPoint();

                conP.x=lstOfPoly.get(i).getX();
                conP.y=lstOfPoly.get(i).getY();

                pls.add(conP);
            }
        }

        //首尾不同时补齐闭合点
        if(pls.size()>0){
            HPWPoint fl = pls.get(0);
            HPWPoint last = pls.get(pls.size()-1);
            if(fl!=null && last!=null){
                if(fl.x!=last.x || fl.y!=last.y){
                    HPWPoint point2=new HPWPoint();
                    point2.x=fl.x;
                    point2.y=fl.y;
                    pls.add(point2);
                }
            }
        }

        return pls;
    }

    /**
     * 是否由外进入
     */
    private boolean isFromOtoI(HPWPoint currentPoi,HPWPoint lastPoi,ArrayList<HPWPoint> poly){
        //由外向内扫描的
        boolean isLastOutSide= !isInner(lastPoi,poly);
        // True only when the previous point was outside and the current one is inside.
        boolean isCurInSide;
        isCurInSide=isInner(currentPoi,poly);
        return  isCurInSide && isLastOutSide;
    }

    /**
     * True only when the previous point was inside and the current one is outside.
     */
    private boolean isFromItoO(HPWPoint currentPoi,HPWPoint lastPoi,ArrayList<HPWPoint> poly){
        //由内向外扫描的
        boolean isLastInside;
        isLastInside=isInner(lastPoi,poly);
        boolean isCurOutSide;
        isCurOutSide=!isInner(currentPoi,poly);
        return isLastInside && isCurOutSide;

    }


    /**
     * 返回待重传的数据，最多取最后1000条
     */
    public List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> getReUploadLst(){
        // Returns a new list built under the lock; with 1200 queued records it holds indices 200
        // to 1199, and the queue itself is not trimmed.
        List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> list=new ArrayList<>();
        synchronized (mSyncLockRP){
            if(lstOfReUpload!=null){
                if(lstOfReUpload.size()>1000){
                    for (int i = lstOfReUpload.size()-1000; i < lstOfReUpload.size(); i++) {
                        list.add(lstOfReUpload.get(i));
                    }
                }else{
                    list.addAll(lstOfReUpload);
                }
            }
        }
        return list;
    }

    /**
     * Empties the shared queue under the same lock used by the upload callback.
     */
    public void clearReUploadLst(){
        synchronized (mSyncLockRP){
            if(lstOfReUpload!=null){
                lstOfReUpload.clear();
            }
        }
    }

    /**
     * Draws only for project type 2 in E mode; each fence becomes a polyline of width 10, added as
     * one group that replaces the previous one.
     */
    public void drawElectFence(){
        if (CldNvBaseEnv.getProjectType() != 2|| !CldNvBaseEnv.isEMode()) {
            return;
        }
        if(curEF==null){
            return;
        }

        // lines is non-null only after an earlier draw, so the old group is removed before the new
        // one is added.
        if(lines!=null){
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(ELECTFENCE);
            lines.clear();
        }
        lines=new ArrayList<>();

        List<CldNvElectfence> lstOfEF = curEF.lstOfEF;
        // With no fences, the old group stays removed and nothing is added.
        if(lstOfEF==null)return;

        for (int i = 0; i < lstOfEF.size(); i++) {
            CldNvElectfence ele=lstOfEF.get(i);
            if(ele!=null){
                ArrayList<HPWPoint> hps = covertHPW(ele.lstOfShapeCoords);
                if(hps!=null){
                    MapPolyLine line=new MapPolyLine();
                    line.setCldWorldPoints(hps);
                    line.mLineWidth=10;

                    // Colours are picked again on each draw, so a fence can change colour between
                    // redraws.
                    Random random=new Random();
                    line.mFillColor=Color.argb(255,random.nextInt(256) ,random.nextInt(256) ,random.nextInt(256));

                    lines.add(line);
                }
            }
        }

        CldHotSpotManager.getInstatnce().addHotSpotGroup(ELECTFENCE, 10,  lines);
    }

    /**
     * Overlays from the last draw, kept so the next draw can clear them.
     */
    ArrayList<Overlay> lines=null;


    /**
     * 调用该接口来更新公司的电子围栏
     */
    public boolean onUpdateElectFence(String corpid){
        // Returns true once a refresh has been requested; it needs curEF already loaded for the
        // same company, and it redraws only on success without restarting the timer.
        if(TextUtils.isEmpty(corpid)){
            return false;
        }
        if(curEF==null){
            return false;
        }
        if(!corpid.equals(curEF.corpId)){
            return false;
        }

        requestElectFenceFromServer(corpid, new ICldResultListener() {
            @Override
            public void onGetResult(int i) {
                // A failed refresh leaves the current fences and drawing unchanged.
                if(i!=0){
                    //更新失败
                }else{
                    drawElectFence();
                }
            }
        });

        return true;
    }
}
