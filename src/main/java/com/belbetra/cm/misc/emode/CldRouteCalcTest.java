/*
 * Runs a batch route-planning test from a text file on a background task and writes one result
 * line per route plus a summary. Each usable line is turned into start, optional via and
 * destination positions and passed to calRoute, which starts an asynchronous plan whose listener
 * logs a result string and wakes the reader. The reader blocks in doReadWait until that wakeup,
 * then takes the result from resultQueue. Plans therefore run one at a time. Failures are grouped
 * by error-code pair in failNodeList, and counters shared with the listener threads are guarded by
 * obj.
 */
package com.belbetra.cm.misc.emode;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class CldRouteCalcTest {

	/**
	 * Guards against starting a second run while one is active; set in testByRouteFile and cleared
	 * only when the background task finishes.
	 */
	public static boolean isRouteCalcTest = false;
	private static boolean bCancel;
	/**
	 * Holds result lines handed from the plan listener to the reader thread; its natural string
	 * ordering does not matter because one entry is put and taken per dispatched line.
	 */
	private static BlockingQueue<String> resultQueue;
	private static String[] routeFields;
	private static int numOfFail;
	private static int numOfRoute;
	private static boolean canGoing = true;
	/**
	 * Lock for canGoing, numOfRoute, numOfFail and failNodeList, and the monitor the reader waits
	 * on.
	 */
	private static Object obj = new Object();
	private static Activity mCtx;
	private static final String routetestStatisticsFilePath = CldNvBaseEnv.getAppLogFilePath() + "/routetestStatistics.log";
	private static Vector<FailNode> failNodeList = new Vector<FailNode>();
	/**
	 * One group of failures sharing the same errorCode1/errorCode2 pair, with every route line
	 * that produced it.
	 */
	private static class FailNode {
		public String errorRouteText;
		public int happenCount = 0;
		public int errorCode1 = 0;
		public int errorCode2 = 0;
		public Vector<String> routes = new Vector<String>();
	}
	
	/**
	 * Increments numOfFail for every non-null node, then merges into an existing group with the
	 * same code pair (returns 1) or appends the node as a new group (returns 0); null returns -1
	 * without counting.
	 */
	private static int recordFailNode(FailNode node){
		int ret = 0;
		synchronized (obj) {
			if(node == null)
				return -1;
			
			numOfFail += 1;
			for (FailNode failNode : failNodeList) {
				if(failNode.errorCode1 == node.errorCode1 && failNode.errorCode2 == node.errorCode2){
					failNode.happenCount += 1;
					failNode.routes.add(node.errorRouteText);
					ret = 1;
					return ret;
				}
			}
			node.happenCount += 1;
			node.routes.add(node.errorRouteText);
			failNodeList.add(node);
		}
		
		return ret;
	}
	
	/**
	 * Blocks the reader until the current plan's listener calls doReadnotify; the
	 * InterruptedException propagates and ends the whole run.
	 */
	private static void doReadWait() throws InterruptedException {
		synchronized (obj) {
			// canGoing is cleared in calRoute before planning and set only by doReadnotify, and the loop
			// re-checks it so a wakeup without that call keeps the reader waiting.
			// Condition 标准
			while (!canGoing) {
				CldLog.i("RP","doReadWait");
				obj.wait();
			}
		}
	}
	
	/**
	 * Releases the reader; called from every listener callback and from the reader itself when no
	 * plan was dispatched.
	 */
	private static void doReadnotify() {
        synchronized (obj) {
        	canGoing = true;
        	obj.notify();
        	CldLog.i("RP","doReadnotify");
        }

    }
	
	/**
	 * Stops the read loop before the next line; a plan already in flight still completes.
	 */
	public static void cancel(){
		bCancel = true;
	}
	
	public static void setContext(Activity ctx){
		mCtx = ctx;
	}

	/**
	 * Returns immediately if a run is active or the file is missing; otherwise it resets the
	 * counters and failure groups before the task starts.
	 */
	public static void testByRouteFile(final String path) {
		if (isRouteCalcTest)
			return ;
		final File file = new File(path);
		if(!file.exists()){
			String tip = "未找到" + path;
			Toast.makeText(CldNvBaseEnv.getAppContext(), tip, Toast.LENGTH_LONG).show();
			return;
		}
		numOfFail = 0;
		numOfRoute = 0;
		isRouteCalcTest = true;
		bCancel = false;
		failNodeList.clear();
		CldTask.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					boolean isNetConnected = CldPhoneNet.isNetConnected();
					// The output file name depends on network state at start, so online and
					// offline runs write separate logs; the header row is written first.
					String fileName = CldNvBaseEnv.getAppLogFilePath() + (isNetConnected ? "/result.log" : "/result-off.log");
					String headLine = "序号\t返回值\t错误码\t起点\t途经点\t终点\t选路方式\t开始时间\t结束时间\t耗时\t路径条数\t标签_1\t距离_1\t红绿灯_1\tETA时间_1\t"
							          +"标签_2\t距离_2\t红绿灯_2\tETA时间_2\t标签_3\t距离_3\t红绿灯_3\tETA时间_3";
					CldLog.logToFile(fileName, headLine, false);
					FileReader fileReader=new FileReader(file);
					BufferedReader br=new BufferedReader(fileReader);
					resultQueue = new PriorityBlockingQueue<String>();
					String routeTextLine = "";
					String routeIndex = "";
					while((routeTextLine = br.readLine()) != null && !bCancel){
						//TODO 前提：一定为UTF-8编码格式的txt
						routeTextLine = routeTextLine.replace("\t", " ");
						while (routeTextLine.contains("  ")) {
							routeTextLine = routeTextLine.replace("  ", " ");							
						}
						routeTextLine = routeTextLine.trim();
						routeFields = routeTextLine.split(" ");
						// Only lines with 4 fields (index, mode, start, destination) or 5 (with
						// one via point before the destination) are tested; other lines are
						// skipped without a result.
						if(routeFields != null && routeFields.length >= 4 && routeFields.length <= 5){
							HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
							HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
							HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
							start.setPoint(
									CldNvBaseEnv.getHpSysEnv()
									.getCommonAPI().kCodeToWorld(routeFields[2]));
							int planMode = CldNumber.parseInt(routeFields[1]);
							ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = null;							
							routeIndex = routeFields[0];
							if(4 == routeFields.length){//无途径点
								destination.setPoint(
										CldNvBaseEnv.getHpSysEnv()
										.getCommonAPI().kCodeToWorld(routeFields[3]));
								destination.uiName = routeFields[3];
								// Pads a one-digit mode to two digits, e.g. "3" becomes "03", then
								// appends the wall-clock start time.
								String startTimeText = routeFields[2] +"\t\t"+ routeFields[3] + "\t"
										+ (routeFields[1].length()==1? "0"+routeFields[1] : routeFields[1]) + "\t"+ getCurrentTime();
								// True means a plan was dispatched and a listener will notify;
								// false means no plan started, so the reader releases itself.
								if(calRoute(start, destination,null, passLst, planMode, 3, false,false, 
										routeTextLine, routeIndex, startTimeText, System.currentTimeMillis(), isNetConnected)){
									doReadWait();
								}else{
									doReadnotify();
								}
							}else if(5 == routeFields.length){//含1个途径点
								passLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
								passPos.setPoint(
										CldNvBaseEnv.getHpSysEnv()
										.getCommonAPI().kCodeToWorld(routeFields[3]));
								passPos.uiName = routeFields[3];
								destination.setPoint(
										CldNvBaseEnv.getHpSysEnv()
										.getCommonAPI().kCodeToWorld(routeFields[4]));
								destination.uiName = routeFields[4];
								passLst.add(passPos);
								String startTimeText =  routeFields[2] +routeFields[3] +routeFields[4]+"\t"
										+ (routeFields[1].length()==1?"0"+routeFields[1]:routeFields[1]) + "\t"+getCurrentTime();
								if(calRoute(start,destination,passLst,null, planMode, 3, false,false, routeTextLine, 
										routeIndex,startTimeText, System.currentTimeMillis(), isNetConnected)){
									doReadWait();
								}else{
									doReadnotify();
								}
							}
							// Waits for this line's result, which the listener or calRoute's
							// offline branch has queued, and appends it to the result log.
							try {
								String result = resultQueue.take();
								CldLog.d(result);
								CldLog.logToFile(fileName, result, false);
								Thread.sleep(100);								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					br.close();
					
					CldProgress.cancelProgress();			
					// The summary runs after the loop ends normally or through cancellation.
					synchronized (failNodeList) {
						CldLog.logToFile(routetestStatisticsFilePath, "************结果统计************");
						CldLog.logToFile(routetestStatisticsFilePath, "错误码1\t / 错误码2 / 失败条数");
						if(failNodeList.size() > 0){
							for (FailNode failNode : failNodeList) {
								CldLog.logToFile(routetestStatisticsFilePath, 
										failNode.errorCode1+" / "+failNode.errorCode2+" / "+failNode.happenCount);
								if(failNode.routes.size() > 0) {
									for (int i = 0; i < failNode.routes.size(); i++) {
										String route = failNode.routes.get(i);
										CldLog.logToFile(routetestStatisticsFilePath, "错误路径"+i+":" + route);
									}
								}
							}
						}else{
							CldLog.logToFile(routetestStatisticsFilePath, "0 / 0 / 0");
						}
						if(numOfRoute > 0) {
							// Success rate is (routes minus failures) times 100 over dispatched
							// routes, e.g. 10 routes and 2 failures give 80.00%.
							CldLog.logToFile(routetestStatisticsFilePath, 
									String.format("测试总数:%d 失败错误码个数:%d," + "成功率:%.2f%%",
									numOfRoute, failNodeList.size(), (float) (((numOfRoute - numOfFail)*100))/numOfRoute));
							CldProgress.showProgress(mCtx, String.format( 
									"测试总数:%d 失败错误码个数:%d,"+"成功率:%.2f%%",
									numOfRoute, failNodeList.size(),(float) (((numOfRoute - numOfFail)*100))/numOfRoute),  new CldProgress.CldProgressListener() {

										@Override
										public void onCancel() {
											
										}
									});
						} else {
							// Shown when no line was dispatched, which keeps the rate calculation
							// from dividing by zero.
							CldProgress.showProgress(mCtx, String.format("算路失败"),  new CldProgress.CldProgressListener() {
								
								@Override
								public void onCancel() {
									
								}
							});
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reached after an IOException or an interruption as well, so a new run can start.
				isRouteCalcTest = false;
			}
		});
	}
	
	/**
	 * Builds the plan request and starts it asynchronously, returning whether planning was
	 * dispatched.
	 */
	private static boolean calRoute(HPRoutePlanAPI.HPRPPosition s,HPRoutePlanAPI.HPRPPosition d,ArrayList<HPRoutePlanAPI.HPRPPosition> vias, 
			ArrayList<HPRoutePlanAPI.HPRPPosition> avoids, int planType, int planNet, boolean isRecover,boolean calcLocal, 
			String routeTextLine, String routeIndex, String startTimeText,long startTime, boolean isNetConnected) {
		RoutePlanParam routePlanParam = new RoutePlanParam();
		routePlanParam.passLst = vias;
		routePlanParam.destination = d;
		routePlanParam.planMode = planType;
		routePlanParam.planNetMode = planNet;
		routePlanParam.isRecoverLastRoute = isRecover;
		routePlanParam.start = s;
		routePlanParam.avoidLst = avoids;
		// This overrides the planNet argument, so the effective network mode comes from the
		// network state captured at the start of the run.
		routePlanParam.planNetMode = isNetConnected ? 1 : 0;
		routePlanParam.errInfo = new HPRoutePlanAPI.HPRPErrorInfo();
		// Chooses planOption from offline state, the avoid-busy setting and the preference. For
		// example, online with avoid-busy on and preference 1 gives 56; offline with avoid-busy on
		// gives 48.
		if(calcLocal || !CldPhoneNet.isNetConnected()){
			if (CldRoutePreUtil.getAvoidBusy()) {
				routePlanParam.planOption = 48;
			} else {
				routePlanParam.planOption = 0;
			}
		}else{
			if (CldRoutePreUtil.getAvoidBusy()) {
				if (CldRoutePreUtil.getPreference() == 1) {
					routePlanParam.planOption = 56;
				} else {
					routePlanParam.planOption = 48;
				}
			} else {
				if (CldRoutePreUtil.getPreference() == 1) {
					routePlanParam.planOption = 8;
				} else {
					routePlanParam.planOption = 0;
				}
			}			
		}

		// Only dispatched plans count toward numOfRoute, so lines rejected here do not affect the
		// success rate.
		if(CldRouteUtis.isCanOffLineCalc(routePlanParam) || CldPhoneNet.isNetConnected()){
			// canGoing is cleared before planRoute so that a callback arriving before the reader
			// waits still leaves it true and the reader does not block.
			synchronized (obj) {
				numOfRoute += 1;
				canGoing = false;
			}
			CldRoute.planRoute(routePlanParam, new IRoutePlanListener() {
				
				@Override
				public void onRoutePlanSucess() {
					int numOfMulRoute = CldRoute.getNumOfMulRoute();
					HPDefine.HPLongResult dis = new HPDefine.HPLongResult();
					HPDefine.HPLongResult time = new HPDefine.HPLongResult();
					// The columns are index, return 0, error 0, start text, end time, elapsed
					// seconds and route count. The per-route tag, distance, light count and ETA
					// follow.
					String result = routeIndex+"\t0\t0"+"\t"+startTimeText+"\t"
							+getCurrentTime()+"\t"
							+(System.currentTimeMillis() - startTime)/1000f+"\t"+numOfMulRoute;
					// Distance and light count use 1-based route numbers (i+1), while ETA and tag
					// use 0-based i.
					for(int i=0; i<numOfMulRoute; i++){
						CldRoute.getMulRouteDisAndTime(i+1, dis, time);
						int distance = dis.getData();
						long etaTime = CldRoute.getETATime(i);
						int lightNum = CldRoute.getMulTrafficLightCount(i+1);
						result += "\t"+getRouteAttr(i)+"\t"+distance+"\t"+lightNum+"\t"+etaTime;
					}
					resultQueue.add(result);
					if(numOfMulRoute > 0){
						// When bit 0x08 is set in the engine's plan option, route 1 is selected.
						if ((CldRoute.getPlanOption() & 0x08) == 0x08) {
							CldRoute.selectMulRoute(1);
						}
					}
					CldRouteCalcTest.doReadnotify();
				}
				
				@Override
				public void onRoutePlanStart() {
					CldProgress.cancelProgress();
					// Reads the shared routeFields, which still hold the current line because the
					// reader is blocked. Cancelling the dialog stops the run after this line.
					CldProgress.showProgress(mCtx, "正在计算路径[" + routeFields[0] + "].." ,  new CldProgress.CldProgressListener() {
						
						@Override
						public void onCancel() {
							bCancel = true;
						}
					});
				}
				
				@Override
				public void onRoutePlanFail(int code) {
					FailNode node = new FailNode();
					node.errorCode1 = code;
					node.errorRouteText = routeTextLine;
					node.errorCode2 = routePlanParam.errInfo.lRpRet;
					recordFailNode(node);					
					// The error column shows the listener's code unless it is -1, in which case
					// the engine's lRpRet is shown.
					String result = routeIndex + "\t"+(-1)+"\t"	+ (node.errorCode1 != -1 ? node.errorCode1 : node.errorCode2) + "\t"
							+startTimeText+"\t"+ getCurrentTime()+"\t"+ (System.currentTimeMillis() - startTime)/1000f+"\t0";
					resultQueue.add(result);
					CldRoute.clearRoute();
					CldRouteCalcTest.doReadnotify();
				}
				
				@Override
				public void onRoutePlanCancle() {
					// Queues a marker line so the reader's take() does not block after a cancelled
					// plan.
					resultQueue.add("onRoutePlanCancle");
					CldRouteCalcTest.doReadnotify();
				}
			});
			return true;
		}else {
			CldProgress.cancelProgress();
			// Queues a marker line so the reader's take() returns even though no plan was started.
			resultQueue.add("!net&data, cancel!" );
			return false;
		}	
	}
	
	/**
	 * Uses the engine's tag for the route and falls back to a label by index. Index 0 depends on
	 * avoid-busy, then on preference 16, 2 or another value. Indexes above 2 keep the engine's
	 * value.
	 */
	private static String getRouteAttr(int routeIndex){
		String routeMode = CldRoute.getRouteTag(routeIndex, "");
		if(TextUtils.isEmpty(routeMode)){
			if(routeIndex == 0){
				if (CldRoutePreUtil.getAvoidBusy()) {
					routeMode = "躲避拥堵";
				} else {
					int preference = CldRoutePreUtil.getPreference();
					if (preference == 16) {
						routeMode = "少走高速";
					} else if (preference == 2) {
						routeMode = "高速优先";
					} else {
						routeMode = "推荐路线";
					}
				}
			}else if(routeIndex == 1)
				routeMode = "方案二";
			else if(routeIndex == 2)
				routeMode = "方案三";
		}
		return routeMode;
	}
	
	private static String getCurrentTime(){
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int ms = cal.get(Calendar.MILLISECOND);
		// Zero-pads hours, minutes and seconds but not milliseconds, e.g. 9:05:03 and 45 ms give
		// "09:05:03:45".
		return (hour>9?hour:"0"+hour)+":"+(min>9?min:("0"+min))+":"+(sec>9?sec:("0"+sec))+":"+ms;
	}
}
