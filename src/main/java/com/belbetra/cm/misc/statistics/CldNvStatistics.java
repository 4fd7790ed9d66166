/*
 * Collects usage, navigation and search statistics and sends them to two places: the TCAgent
 * library, which gets readable Chinese names, and the native CldStatistics engine, which gets
 * numeric event and value ids. init(Context) starts TCAgent and fills the mStatis table, which
 * maps string keys to StatisItem records; the keyed onEvent variants look their keys up there and
 * quietly drop keys that were never registered. load must run before page, foreground and
 * background reports reach the engine. launch then installs the session, reports start-up figures
 * and schedules a periodic task that samples memory, the current page and map/TMC traffic.
 * Navigation, route, search and share hooks pass their figures straight to the engine, some
 * through shared static state such as mRoute, the stored POI type and class, and the one-slot
 * mValueId array.
 */
package com.belbetra.cm.misc.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.bean.CldFlowStatsBean;
import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldRuntime;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSession;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.kclan.statistics.CldStatisticsParams;
import com.belbetra.kclan.statistics.CldStatisticsRoutePlanItem;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;
import com.tendcloud.tenddata.TCAgent;

import hmi.packages.HPGuidanceAPI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

/**
 * 用于底层统计。
 */
public class CldNvStatistics {
    /**
     * Event ids: the number passed as the first argument of CldStatistics.Event. init registers
     * them in mStatis under string keys spelled like the constant names, and callers pass those
     * strings rather than the ints, so renaming a key string in init makes every call that uses
     * the old string return without reporting.
     */
    private static final int eVertical_Event = 1; 				// 竖屏入口

    private static final int eVerticalFunction_Event = 2; 		// 竖屏功能
    private static final int eLandscape_Event = 3; 				// 横屏入口
    private static final int eLandscapeSearchGo_Event = 4; 		// 横屏去这里/查找转化率
    private static final int eVerticalSearch_RouteNaviEvent = 5;// 规划、导航/搜索转化率
    private static final int ePOIDetail_Event = 6; 				// 图面、列表/详情转化率
    private static final int eSugClick_Event = 7; 				// Sug点击的绝对次数
    private static final int eHistoryClick_Event = 8; 			// 历史记录绝对次数
    /**
     * One of the timed events that preHandleInt coarsens before the figure goes to TCAgent; the
     * engine still receives the raw number.
     */
    private static final int eSearchClock_Event = 9; 			// 搜索：开始输入到检索的时间
    private static final int eGoRoute_Event = 10; 				// 以出发为起点的转化率
    /**
     * Treated specially: when this key is sent with a registered label, preHandleEvent passes the
     * label's id to CldStatistics.Operate and the generic Event call is skipped.
     */
    private static final int eNavi_Event = 11; 					// 导航时的操作
    
    /**
     * Also on preHandleInt's list of timed events, as is eOnLineSearchClock_Event below.
     */
    private static final int eRouteClock_Event = 12; 			// 计算路径时间
    private static final int eOnLineSearchClock_Event = 13; 	// 在线检索时间
    private static final int eOnLineSearchResult_Event = 14; 	// 在线检索状态

    /**
     * Event ids 60 to 78 use the same scheme; registered value keys passed as labels with them
     * have their value ids carried in mValueId.
     */
    private static final int eSearchPOI_Event = 60; 			// 搜索结果操作
    private static final int eGoHere_Event = 61; 				// 去这里来源
    private static final int eRouteCondition_Event = 62; 		// 偏好设置类型
    private static final int eOffenUsed_Event = 63; 			// 常用地点操作
    private static final int e2KMExitNavi_Event = 64; 			// 结束导航类型
    private static final int eManualExitNavi_Event = 65; 		// 被动结束距离
    private static final int eA1Loaction_Event = 66; 			// 首页定位后操作
    private static final int eN1Loaction_Event = 67; 			// 周边定位后操作
    private static final int eB51Loaction_Event = 68; 			// 横版定位后操作
    private static final int eShare_Event = 69; 				// 分享方式
    private static final int eAllSpeech_Event = 70; 			// 语音入口分布
    private static final int eAllAKey_Event = 71; 				// 一键通入口分布
    private static final int eKFriend_Event = 72; 				// 点击K友分布
    private static final int eReport_Event = 73; 				// 爆料场景分布
    private static final int eNaviEnd_Event = 74; 				// 导航结束表态
    private static final int eB1Search_Event = 75; 				// 搜索结果行为
    private static final int eR1Route_Event = 76; 				// 规划结果行为
    private static final int eRouteError_Event = 77; 			// 路径计算失败的错误码
    private static final int eReRouteError_Event = 78; 			// 重算计算失败的错误码
    
    /**
     * One-slot array shared by every event method to hand a single value id to
     * CldStatistics.Event. Each method writes slot 0 just before its Event call, so the slot is
     * meaningful only for that call. Calls that carry no value pass null with a count of 0
     * instead.
     */
    private static int[] mValueId = new int[1]; 				// 传值变量 
    /**
     * Shared route record: planning code fills its fields, then calls routePlan, which reports the
     * record and puts every field back to its default so the next plan starts clean.
     */
    public static CldStatisticsRoutePlanItem mRoute = new CldStatisticsRoutePlanItem(); // 发送规划路径数据包，规划流程赋值
    public static String mRouteId = null;
    public static int mCondition = 0;
    
    /**
     * Written with mPOIClass by setPOISearch and read by POISerachClass. Neither method clears
     * them, so a later POISerachClass call reports the same pair again until setPOISearch
     * overwrites it.
     */
    private static int mPOIType;								// 用于搜索
    private static String mPOIClass;
    public static boolean mbSearch;
    
    /*以下为导航相关事件ID*/
    private static final int eGoRoute_GoValue = 3300; 			// 出发_导航入口统计
    /**
     * Value ids 3300 to 3303 for the navigation-entry labels; like every value constant, init
     * registers them as keys whose ids travel in mValueId.
     */
    private static final int eGoRoute_RouteValue = 3301; 		// 1规划结果_导航入口统计
    private static final int eGoRoute_NaviValue = 3302; 		// 结果到导航_导航入口统计
    private static final int eGoNavi_NaviValue = 3303; 			// 导航直接导航
    /**
     * Values 3400 to 3418 for actions during guidance; passed as the label together with the
     * eNavi_Event key, preHandleEvent sends the id to CldStatistics.Operate rather than Event.
     */
    private static final int eNavi_FullScreenValue = 3400; 		// 全屏引导
    private static final int eNavi_TMCValue = 3401; 			// TMC开关
    private static final int eNavi_RoadSearchValue = 3402; 		// 沿途搜
    private static final int eNavi_ReportValue = 3403; 			// 爆料
    private static final int eNavi_MapViewValue = 3404; 		// 地图视图切换
    private static final int eNavi_ZoomInValue = 3405; 			// 放大
    private static final int eNavi_ZoomOutValue = 3406; 		// 缩小
    private static final int eNavi_SettingValue = 3407; 		// 设置
    private static final int eNavi_RoadConditionValue = 3408; 	// 偏好
    private static final int eNavi_BroadcastValue = 3409; 		// 路况播报
    private static final int eNavi_CameraValue = 3410; 			// 电子眼播报
    private static final int eNavi_MapRenderModeValue = 3411; 	// 白天黑夜
    private static final int eNavi_WholeRoadValue = 3412; 		// 全程
    private static final int eNavi_AddPassPosValue = 3413; 		// 经由地
    private static final int eNavi_RoadScaleValue = 3414; 		// 标尺
    private static final int eNavi_RoadListValue = 3415; 		// 路况列表
    private static final int eNavi_KfreindIconValue = 3416; 	// K友图标
    private static final int eNavi_RoadIconValue = 3417; 		// 路况图标
    private static final int eNavi_HideJVValue = 3418; 			// 隐藏JV
    
    /*首页新增事件*/
    private static final int eA0Navi_Value = 2700; 				// 导航
    /**
     * Landscape home values 2700 to 2708 are registered in init under the section for the
     * landscape home page.
     */
    private static final int eA0Route_Value = 2701; 			// 规划
    private static final int eA0Location_Value = 2702; 			// 定位
    private static final int eA0Search_Value = 2703; 			// 查地址
    private static final int eA0Near_Value = 2704; 				// 附近
    private static final int eA0Akey_Value = 2705; 				// 一键通
    private static final int eA0Speech_Value = 2706; 			// 语音
    private static final int eA0Shortcut_Value = 2707; 			// 快捷
    private static final int eA0Landscape_Value = 2708; 		// 切换竖屏
    
    /*搜索结果操作*/
    private static final int eSearchPOI_DetailValue = 1000; 	// POI详情
    /**
     * Search-result values 1000 to 1011. 1009 to 1011 are registered later in init than 1000 to
     * 1008, but lookups are by key, so the registration order has no effect.
     */
    private static final int eSearchPOI_GoHereValue = 1001; 	// POI去这里
    private static final int eSearchPOI_CollectionValue = 1002; // POI收藏
    private static final int eSearchPOI_ShareValue = 1003; 		// POI分享
    private static final int eSearchPOI_MapValue = 1004; 		// POI地图
    private static final int eSearchPOI_TelValue = 1005; 		// POI电话
    private static final int eSearchPOI_DisplaySubValue = 1006; // POI展开
    private static final int eSearchPOI_BusValue = 1007; 		// POI公交
    private static final int eSearchPOI_DisplayBusValue = 1008; // POI更多公交
    private static final int eSearchPOI_MapScriptValue = 1009; 	// 地图标签
    private static final int eSearchPOI_ListScriptValue = 1010; // 列表标签
    private static final int eSearchPOI_NaviValue = 1011; 		// 导航
    
    /**
     * Values 1100 to 1102; only their ids reach the engine, while their display names go to
     * TCAgent.
     */
    private static final int eGoHere_DetailValue = 1100; 		// GoHere详情
    private static final int eGoHere_MapValue = 1101; 			// GoHere地图
    private static final int eGoHere_ListValue = 1102; 			// GoHere列表
    
    /**
     * Route-preference values 1200 to 1203. Several constant names here spell Condtion without the
     * i; the init keys use that same spelling.
     */
    private static final int eRouteCondtion_AvoidTmcValue = 1200; 	// 偏好躲避
    private static final int eRouteCondtion_HighWayValue = 1201; 	// 偏好高速
    private static final int eRouteCondtion_LeastTollValue = 1202; 	// 偏好少走
    private static final int eRouteCondtion_SuggesttedValue = 1203; // 偏好默认
    
    private static final int eOffenUsed_SetValue = 1300; 		// 常用设置
    private static final int eOffenUsed_EditValue = 1301; 		// 常用编辑
    private static final int eOffenUsed_NaviValue = 1302; 		// 常用导航
    private static final int eOffenUsed_ShortcutValue = 1303; 	// 常用创建快捷
    private static final int eOffenUsed_DeleteValue = 1304; 	// 常用删除
    
    /**
     * Values for how navigation ended near the destination; this class only registers the keys,
     * and the key is chosen by whoever passes it as a label.
     */
    private static final int e2KMExit_NormalValue = 1400; 		// 2KM自动结束
    private static final int e2KMExit_AbnormalValue = 1401; 	// 2KM被动结束
    
    /**
     * Values 1500 to 1505, plus 1600 to 1602 and 1700 to 1703 below, for actions after locating on
     * three different screens.
     */
    private static final int eA1Loaction_NullValue = 1500; 		// 首页无操作
    private static final int eA1Loaction_ShareValue = 1501; 	// 首页分享
    private static final int eA1Loaction_CollectionValue = 1502;// 首页收藏
    private static final int eA1Loaction_DetailValue = 1503; 	// 首页详情
    private static final int eA1Loaction_NearValue = 1504; 		// 首页周边
    private static final int eA1Loaction_GoHereValue = 1505; 	// 首页去这里
    
    private static final int eN1Loaction_NullValue = 1600; 		// N1无操作
    private static final int eN1Loaction_ReLocValue = 1601; 	// N1重新定位
    private static final int eN1Loaction_ChangeLocValue = 1602; // N1切换区域
    
    private static final int eB51Loaction_NullValue = 1700; 	// B51无操作
    private static final int eB51Loaction_ReLocValue = 1701; 	// B51重新定位
    private static final int eB51Loaction_ShareValue = 1702; 	// B51分享
    private static final int eB51Loaction_Collection = 1703; 	// B51收藏
    
    /**
     * Share-method values 1800 to 1805.
     */
    private static final int eShare_MyCarValue = 1800; 			// 分享我的汽车
    private static final int eShare_SMSValue = 1801; 			// 分享短信
    private static final int eShare_KFriendValue = 1802; 		// 分享k友
    private static final int eShare_WeiXinValue = 1803; 		// 分享微信
    private static final int eShare_QQFriendValue = 1804; 		// 分享朋友圈
    private static final int eShare_WeiboValue = 1805; 			// 分享微博
    
    /*以下为页面切换点事件ID*/
    
    private static final int eAllSpeech_AValue = 1900; 			// 竖屏首页
    /**
     * Speech-entry values 1900 to 1907 and one-key-call values 2000 to 2004 below, one per screen.
     */
    private static final int eAllSpeech_A0Value = 1901; 		// 横屏首页
    private static final int eAllSpeech_S1Value = 1902; 		// 搜索首页
    private static final int eAllSpeech_S2Value = 1903; 		// 规划搜索首页
    private static final int eAllSpeech_N1Value = 1904; 		// 竖屏附近首页
    private static final int eAllSpeech_N11Value = 1905; 		// 竖屏更多首页
    private static final int eAllSpeech_LandValue = 1906; 		// 横屏快捷首页
    private static final int eAllSpeech_S6Value = 1907; 		// 竖屏查公交
    
    private static final int eAllAKey_AValue = 2000; 			// 竖屏首页
    private static final int eAllAKey_A0Value = 2001; 			// 横屏首页
    private static final int eAllAKey_R1Value = 2002; 			// 规划首页
    private static final int eAllAKey_MValue = 2003; 			// 车主服务
    private static final int eAllAKey_LandValue = 2004; 		// 横屏快捷首页
    
    
    
    private static final int eKFriend_AValue = 2100; 			// 竖屏首页
    private static final int eKFriend_A2Value = 2101; 			// 规划结果
    private static final int eKFriend_A1Value = 2102; 			// 导航
    
    /**
     * Report values 2200 to 2203 are registered in one block of init; 2204 to 2206 are registered
     * near its end with longer display names.
     */
    private static final int eReport_NoMoveValue = 2200; 		// 未行驶
    private static final int eReport_More20Value = 2201; 		// 大于20KM
    private static final int eReport_Less20Value = 2202; 		// 小于20KM
    private static final int eReport_NearByDestValue = 2203; 	// 目的地500M
    private static final int eReport_click_point = 2204; 		//地点报错
    private static final int eReport_click_new = 2205; 			//新增地点
    private static final int eReport_click_feedback = 2206; 	//意见反馈
    
    private static final int eNaviEnd_CancelValue = 2300; 		// 结束取消
    private static final int eNaviEnd_LikeValue = 2301; 		// 结束点赞
    private static final int eNaviEnd_DislikeValue = 2302; 		// 结束不爽
    
    /**
     * Route-result values 2400 to 2405.
     */
    private static final int eR1Route_NullValue = 2400; 		// 规划结果无操作
    private static final int eR1Route_NaviValue = 2401; 		// 规划结果导航
    private static final int eR1Route_EmuValue = 2402; 			// 规划结果模拟
    private static final int eR1Route_RoadSearchValue = 2403; 	// 规划结果沿途
    private static final int eR1Route_DetailValue = 2404; 		// 规划结果详情
    private static final int eR1Route_BrowserValue = 2405; 		// 规划结果分段
    
    /**
     * Values 2500 to 2504. The 2505 to 2512 entries below continue the same numeric block and are
     * registered near the end of init.
     */
    private static final int eA1Search_Value = 2500; 			// 一筐搜
    private static final int eA1Near_Value = 2501; 				// 附近
    private static final int eA1Go_Value = 2502; 				// 出发
    private static final int eA1More_Value = 2503; 				// 更多
    private static final int eA1Landscape_Value = 2504; 		// 横竖切换
    
    private static final int eA1Click_Message = 2505; 			//主界面消息盒子
    private static final int eA1Click_Report = 2506; 			//主界面报料
    private static final int eA1Click_GoHome = 2507; 			//主界面回家放大
    private static final int eA1Click_GoCompany = 2508; 		//主界面去公司放大
    private static final int eA1Click_GoHome_Cal = 2509; 		//主界面回家计算路径
    private static final int eA1Click_GoCompany_Cal = 2510; 	//主界面去公司计算路径
    private static final int eA1Click_GoHome_Close = 2511; 		//主界面回家关闭
    private static final int eA1Click_GoCompany_Close = 2512; 	//主界面去公司关闭

    
    /**
     * Map-control values 2600 to 2606.
     */
    private static final int eLocation_Value = 2600; 			// 定位
    private static final int eZoomOut_Value = 2601; 			// 缩小
    private static final int eZoomIn_Value = 2602; 				// 放大
    private static final int eSpeech_Value = 2603; 				// 语音
    private static final int eAkey_Value = 2604; 				// 一键通
    private static final int eMapLay_Value = 2605; 				// 图层开关
    private static final int eRoadTraffic_Value = 2606; 		// 路况开关
    
    /**
     * Distance buckets 2800 to 2805; nothing in this class computes the bucket, only the keys are
     * registered.
     */
    private static final int eManualExitNavi_Less100 = 2800; 	// 小于100米
    private static final int eManualExitNavi_Less500 = 2801; 	// 小于500米
    private static final int eManualExitNavi_Less1000 = 2802; 	// 小于1KM
    private static final int eManualExitNavi_Less2000 = 2803; 	// 小于2KM
    private static final int eManualExitNavi_Less5000 = 2804; 	// 小于5KM
    private static final int eManualExitNavi_More5000 = 2805; 	// 大于5KM
    
    /**
     * Values 2900 to 3101 for three conversion-rate events: landscape search and go, vertical
     * search to route and navigation, and list or map to detail.
     */
    private static final int eLandscapeSearchGo_SearchValue = 2900;// 查找
    private static final int eLandscapeSearchGo_GoValue = 2901; // 去这里
    
    
    private static final int eVerticalSearch_SearchValue = 3000;// 一筐搜
    private static final int eVerticalSearch_RouteValue = 3001; // 规划
    private static final int eVerticalSearch_NaviValue = 3002; 	// 导航
    
    private static final int ePOIDetail_ListValue = 3100; 		// 列表
    private static final int ePOIDetail_MapValue = 3101; 		// 地图
  
  //逻辑事件ID从100开始
    private static final int eActivity_Event = 100; //活动统计
    private static final int eActivity_Lottery_Button = 101; //我要抽奖按钮
    private static final int eActivity_Get_Button = 102; //领取奖品按钮
    private static final int eActivity_Share_Button = 103; //分享按钮
    private static final int eActivity_Lottery_Event = 104; //抽奖界面
    private static final int eActivity_Prize_Event = 105;//中奖界面
    /**
     * 135 and 136 sit after the 126 to 133 ids but belong to the activity group.
     */
    private static final int eActivity_Browse = 135;//活动单个展示总量
    private static final int eActivity_Click = 136;//活动单个点击总量
    
    /**
     * Events 107 to 110 carry map, announcement, HUD and along-route choices; their values are the
     * 5401 to 5434 constants further down.
     */
    private static final int eNavi_MapMode_Event = 107;//地图模式
    private static final int eNavi_ReportMode_Event = 108;//播报模式
    private static final int eNavi_HUDMode_Event = 109;//HUD模式
    private static final int eNavi_WaySearch_Event = 110;//沿途搜索
    /**
     * No id 112 is defined between these two NLP ids.
     */
    private static final int eNlp_Success_Event = 111;//NLP成功
    private static final int eNlp_Fail_Event = 113;//NLP失败
    private static final int eActivity4_Button_Event = 126;//活动按钮
    private static final int eActivity4_HomePage_Event = 127;//活动首页
    private static final int eActivity4_Page_Event = 128;//页面统计
    
    /**
     * Activity source values. The 5001, 5101, 5111, 5121, 5130 and 5201 blocks sit close together,
     * so a new id must avoid every one of them.
     */
    private static final int eAct_Banner = 5001;//活动BANNER点击
    private static final int eAct_Navi_End = 5002;//导航结束 
    private static final int eAct_HistoryBtn =  5003;//中奖记录点击
    private static final int eAct_PushClick = 5004;
    private static final int eAct_MsgBoxClick = 5005;//消息盒子点击
    private static final int eAct_IndexPage = 5006;//首页展示
    private static final int eAct_HistoryFloat = 5007;//中奖记录浮层
    private static final int eAct_NearBanner = 5008;//附近banner
    private static final int eAct_HomeTips = 5009;//首页Tips
    
    /**
     * Values 5101 to 5107 mirror the source list 5001 to 5009 for the lottery page.
     */
    private static final int eAct_LotteryBanner =  5101;//抽奖页banner
    private static final int eAct_LotteryNaviEnd =  5102;//导航结束页按钮
    private static final int eAct_LotteryPush =  5103;//push
    private static final int eAct_LotteryMsgBox =  5104;//消息盒子
    private static final int eAct_LotteryShare =  5105;//分享
    private static final int eAct_LotteryNearBanner =  5106;//附近banner
    private static final int eAct_LotteryTips =  5107;//便利贴
    
    /**
     * 5201 to 5204 are share entry points; 5111 to 5116 below are page buttons.
     */
    private static final int eAct_ShareIndex = 5201;//分享  
    private static final int eAct_SharePrize = 5202;//中奖页面分享
    private static final int eAct_ShareHistory = 5203;//中奖记录浮层分享
    private static final int eAct_ShareClint = 5204;//客户端分享入口
    
    private static final int eAct_BtnHomeShare = 5111;//活动首页分享按钮
    private static final int eAct_BtnAllotShare = 5112;//奖品分配页分享按钮
    private static final int eAct_BtnWinShare = 5113;//中奖成功页分享按钮
    private static final int eAct_BtnPartIn = 5114;//活动首页参与活动按钮
    private static final int eAct_BtnGetPrize = 5115;//领取奖品按钮
    private static final int eAct_BtnActivePrize = 5116;//激活奖品按钮
    
    /**
     * 5121 to 5123 are pages in the prize flow.
     */
    private static final int eAct_PageInputNO = 5121;//输入手机号页
    private static final int eAct_PageAllotPrize = 5122;//分配界面
    private static final int eAct_PageGetPrize = 5123;//领奖成功页
    
    /**
     * Browse and click values 5130 to 5137 for splash, tips, pop-up, banner, nearby and
     * navigation-end placements.
     */
    private static final int eAct_BrowseSplash = 5130;//闪屏活动展示
    private static final int eAct_ClickSplash = 5131;//闪屏活动点击
    private static final int eAct_BrowerIndex = 5132;//首页tips活动浏览
    private static final int eAct_BrowerPopUp = 5133;//首页弹窗活动浏览
    private static final int eAct_ClickPopUp = 5134;//首页弹窗活动点击
    private static final int eAct_BrowseBanner = 5135;//活动专区浏览量
    private static final int eAct_BrowseNear = 5136;//附近活动浏览量
    
    private static final int eAct_NaviDown = 5137;//导航结束页
    
    
    /**
     * Ids 129 to 133 are event ids in the logic range, not values; eNavi_Limit and eNavi_RP_Weight
     * carry the 5801 and 5901 series values.
     */
    private static final int eMore_CarServer = 129;// 车主服务
    private static final int eMore_ToolBox = 130;// 工具箱
    private static final int eNavi_Limit = 131;// 忽略限行
    private static final int eNavi_RP_Weight = 132;// 回避限重
    private static final int eMore_MULTI_CONECT = 133;// 多端设备互联
    /**
     * Device-link values 6001 to 6007, registered in init under the multi-device section.
     */
    private static final int eMore_MULTI_CONECT_C550 = 6001;// c550品牌连接
    private static final int eMore_MULTI_CONECT_K380 = 6002;// K380品牌连接
    private static final int eMore_MULTI_CONECT_NW202 = 6003;// NW202品牌连接
    private static final int eMore_MULTI_CONECT_HOT_SPOT = 6004;// 无线热联
    private static final int eMore_MULTI_CONECT_XF_HUD= 6005;//先锋HUD
    private static final int eMore_MULTI_CONECT_HY_HUD= 6006;//华阳HUD
    private static final int eMore_MULTI_CONECT_C550_RECCOUNT= 6007;//C550重连次数每半个小时统计

    
    /**
     * City traffic map and traffic subscription values, registered with the three-argument
     * StatisItem constructor.
     */
    private static final int eTraffic_See_TMC= 6101;//城市简图
    private static final int eTraffic_SUB = 6102;//订阅路况
    /**
     * Timed event: numeric labels sent with it are bucketed by preHandleInt for TCAgent.
     */
    private static final int eGPS_Time_Event=117; //GPS搜星时间
    /**
     * updateAPKSpeed reports this event by its literal key with the rounded KB/s figure as a
     * numeric label.
     */
    private static final int eUpdate_AverageSpeed_Event=124; //android端升级平均速度 发布升级流量/升级总时间
    private static final int eSearchResult_NaviWay_Event=125; // 搜索结果导航方式
    
    /**
     * Search-entry event 114 with values 5501 to 5503, and friend-route event 115 with values 5511
     * to 5515.
     */
    private static final int eSearch_Enter_Event=114;//搜索入口分布
    private static final int eKU_Share_Route_Event=115;//K友指路来源
    private static final int eSearchEnter_HomePage = 5501;
    private static final int eSearchEnter_Navi = 5502;
    private static final int eSearchEnter_NearBy = 5503;
    
    
    private static final int eKUShare_LongPress = 5511;
    private static final int eKUShare_POIDetail = 5512;
    private static final int eKUShare_SearchResult = 5513;
    private static final int eKUShare_Click = 5514;
    private static final int eKUShare_MyLocation = 5515;
    //搜索结果导航方式
    private static final int eSearchResult_NaviWay_Car = 5521;
    /**
     * Values 5521 to 5523 for event 125.
     */
    private static final int eSearchResult_NaviWay_Bus =5522;
    private static final int eSearchResult_NaviWay_Walk =5523;
    
    /**
     * Timed events 116 and 118 to 123; every one is on preHandleInt's rounding list.
     */
    private static final int eSearchInit_Time_Event= 120; //搜索初始化时间
    private static final int eSearchResult_Time_Event =119; //从显示结果到点击POI时间
    private static final int eSearchExit_Time_Event =118; //从输入到离开结果页时间
    private static final int eNaviInit_Time_Event= 121; //计算路径初始化时间
    private static final int eReportInit_Time_Event=122; //报错初始化时间
    private static final int eReport_Time_Event= 116; //报错上传时间
    private static final int eGPSInit_Time_Event=123; //GPS初始化时间
    /**
     * Owner-service values 5601 to 5612. No 5607 constant is defined in this file.
     */
    private static final int eCarServer_Akeycall=5601;
    private static final int eCarServer_Query_Violation=5602;
    private static final int eCarServer_Autoinsurance=5603;
    private static final int eCarServer_Priceevaluation=5604;
    private static final int eCarServer_Wireless=5605;
    private static final int eCarServer_Bluetooth =5606;
    private static final int eCarServer_Station=5608;
    private static final int eCarServer_Repair=5609;
    private static final int eCarServer_Gas=5610;
    private static final int eCarServer_Wheel=5611;
    private static final int eCarServer_Check=5612;
    
    /**
     * Toolbox values 5701 to 5707.
     */
    private static final int eToolBox_Offmap=5701;//离线地图
    private static final int eToolBox_OffenAddress=5702;//常用地点
    private static final int eToolBox_Collect=5703;//收藏夹
    private static final int eToolBox_Qr=5704;//扫一扫
    private static final int eToolBox_Subway=5705;//地铁图
    private static final int eToolBox_Carparam=5706;//货车参数
    private static final int eToolBox_Checkcar=5707;//授权查车 
    
    /**
     * Restriction values 5801 to 5806 and weight values 5901 to 5904, in set/not-set pairs for
     * three settings pages.
     */
    private static final int eNavi_Limit_Parm_Set=5801;//货车参数设置忽略限行
    private static final int eNavi_Limit_Parm_NoSet=5802;//货车参数设置不忽略限行
    private static final int eNavi_Limit_Result_Set=5803;//结果参数设置忽略限行
    private static final int eNavi_Limit_Result_NoSet=5804;//结果参数设置不忽略限行
    private static final int eNavi_Limit_Navi_Set=5805;//导航中设置忽略限行
    private static final int eNavi_Limit_Navi_NoSet=5806;//导航中设置不忽略限行
  
    private static final int eNavi_RP_Weight_Parm_Set=5901;//货车参数设置重量参与
    private static final int eNavi_RP_Weight_Parm_NoSet=5902;//货车参数设置重量不参与
    private static final int eNavi_RP_Weight_Result_Set=5903;//结果参数设置重量参与
    private static final int eNavi_RP_Weight_Result_NoSet=5904;//结果参数设置重量不参与
    
    // 导航中地图模式、播报模式、沿途搜索
    private static final int eNavi_Map_M_Nor2D = 5401;//地图正北
    /**
     * Values 5401 to 5403 for map view, 5411 to 5413 for announcement mode and 5421 to 5434 for
     * along-route search categories.
     */
    private static final int eNavi_Map_M_2D = 5402;//车头朝前
    private static final int eNavi_Map_M_3D = 5403;//3D视角
    private static final int eNavi_Report_M_Concise = 5411;//简洁
    private static final int eNavi_Report_M_Detail = 5412;//详细
    private static final int eNavi_Report_M_Mute = 5413;//静音
    private static final int eNavi_WS_GAS = 5421;//加油站
    private static final int eNavi_WS_Toilet = 5422;//厕所
    private static final int eNavi_WS_ATM = 5423;//ATM
    private static final int eNavi_WS_More = 5424;//更多
    private static final int eNavi_WS_Park = 5425;//停车场
    private static final int eNavi_WS_Food = 5426;//美食
    private static final int eNavi_WS_Hotel = 5427;//酒店
    private static final int eNavi_WS_Scenic = 5428;//景点
    private static final int eNavi_WS_Repair = 5429;//维修站
    private static final int eNavi_WS_vehicle_Repair = 5430;//汽车维修
    private static final int eNavi_WS_Distribut_Station = 5431;//配货站
    private static final int eNavi_WS_Filling_Station = 5432;//加气站
    private static final int eNavi_WS_Wheel_Fix = 5433;//轮胎维修
    private static final int eNavi_WS_Check = 5434;//超限检查站
    
    /**
     * POI detail values 6901, 6902, 6921 and 6922; eFunction_SeeAll is constructed in init but not
     * stored in mStatis.
     */
    private static final int ePoi_Detail_Discount=6901;//优惠
    private static final int ePoi_Detail_Group=6902;
    private static final int ePoi_Detail_Click_Discount=6921;//点击优惠
    private static final int ePoi_Detail_Click_Group=6922;
    private static final int eFunction_SeeAll=6309;

    
    /**
     * Values 6301 to 6309 for the personal page; eMy_Info 139 is the event id.
     */
    private static final int eMy_Contribution_newPoints=6301;//新增地点
    private static final int eMy_Contribution_merchant=6302;//商家认领管理
    private static final int eMy_Contribution_feedback=6303;//意见反馈

    
    private static final int eMy_Integral_Mall=6304;//积分商城
    private static final int eMy_Info=139;//我的
    private static final int eMy_Click_Personal_Center=6305;//个人中心
    private static final int eMy_Click_Setting=6306;//设置
    private static final int eMy_Click_Activity_list=6307;//活动列表
    private static final int eMy_Click_Personal_Data=6308;//我的-个人中心
   
 /**
  * Friend values 6501 to 6507, team values 6401 to 6411, avoidance values 6601 to 6602, shared-map
  * values 6701 to 6706 and companion values 6801 to 6802.
  */
 private static final int eFriend_Click_Good_Friend=6501;//好友按钮点击量统计
   private static final int eFriend_Click_Import_Friend_List=6502;//好友-点击导入通讯录统计
   private static final int eFriend_Click_Share_Into_Team_List=6503;//好友-行程共享按钮进入车队列表次数统计
   private static final int eFriend_Shareing_Into_Team=6504;//好友-正在共享进入当前组队次数统计
   private static final int eFriend_Detail=6505;//好友详情
   private static final int eFriend_Click_Share_Trip=6506;//共享行程
   private static final int eFriend_Show_KFriend_Panel=6507;//点击图幅上k友次数统计
   
  
   private static final int eTeam_Click_Mute=6401;//对讲静音点击次数
   private static final int eTeam_Req_Speeking=6402;//请求发言
   private static final int eTeam_Req_Speeking_Sucess=6403;//请求发言成功(开始讲话)
   private static final int eTeam_Click_Stop_Share=6404;//结束共享按钮点击次数
   private static final int eTeam_Click_Dismiss_Team=6405;//手动解散车队点击次数
   private static final int eTeam_Click_OneKey_Call_Back_Teammate=6406;//一键邀请离线队员归队点击次数
   private static final int eTeam_Click_Join_Team_Link=6407;//通过链接加入结伴出行车队的次数
   private static final int eTeam_Click_Share_Trip_In_Navi=6408;//导航时行程共享点击次数
   private static final int eTeam_Share_H5_In_App=6409;//导航内调起分享H5
   
   private static final int eAvoid_Route_Switch_Close=6601;//避堵线路切换中关闭
   /**
    * This constant's name starts with w, and its init key uses the same spelling.
    */
   private static final int wAvoid_Route_Use_New_Road=6602;//避堵线路使用新路线
 
   
   //地图分享统计
   private static final int eShare_Map_My= 6701;//我的地图
   /**
    * 6702 and 6706 have names that differ only in spelling; they are separate keys with separate
    * ids.
    */
   private static final int eShare_Map_Collection=6702;
   private static final int eShare_Map_Create_Map=6703;
   private static final int eShare_Map_Create_Map_Private=6704;
   private static final int eShare_Map_Detail=6705;
   private static final int  eShare_Map_Colletcion=6706;
   
   //统计功能使用情况：
   private static final int eAvoid_Route=143;
   /**
    * Function-usage event ids 137 to 146.
    */
   private static final int eGood_Friend=142;
   private static final int eShare_Map=144;
   private static final int eTogether_road=145;
   private static final int ePoi_Detail=146;
   
   //搜索失败
   private static final int eTX_Search_Error=141;
   private static final int eSee_TMC=137;// 看路况
   private static final int eCommon_Functions=138;// 常用功能
   private static final int eTeam_Travel=140;// 结伴功能
   
   private static final int eTogether_Road_Use_Now=6801;//导航中收到同路人弹框点击立即使用
   private static final int eTogether_Road_Stop_Share=6802;//导航中手动点击结束共享
   private static final int eTeam_Navi_To_Team=6410;//导航进入结伴游界面
 
private static final int eTeam_Together_Speek=6411;
    /**
     * Selection-type codes written into mRoute's start, pass-by and end selection types. routePlan
     * resets all three to POISELTYPE_OTHER by reading this field, and the field is not final, so
     * reassigning it would change that reset value too.
     */
    public static int POISELTYPE_OTHER = 0; 	   //其它
    public static int POISELTYPE_SEARCH = 1;      //搜索
    public static int POISELTYPE_MAP = 2;         //地图
    public static int POISELTYPE_ADDRESS = 3;     //行政区划
    public static int POISELTYPE_ONEKEYCALL = 4;  //一键通
    public static int POISELTYPE_KUSHARE = 5;     //分享
    public static int POISELTYPE_CLOUD = 6;       //云端
    public static int POISELTYPE_MYPLACE = 7;     //我要报料
    
    /**
     * Codes written to mRoute.Reason; routePlan resets Reason to ROUTECALCREASON_OTHER.
     */
    public static int ROUTECALCREASON_OTHER = 0; 	          //其它
    public static int ROUTECALCREASON_AVOID = 1; 	          //避拥堵计算
    public static int ROUTECALCREASON_CANCELAVOID = 2;      //取消避拥堵计算
    public static int ROUTECALCREASON_DEVIATION = 3;        //偏航计算
    public static int ROUTECALCREASON_CHANGEROUTESELTYPE = 4;//切换路线类型
    public static int ROUTECALCREASON_AVOID_TMC = 5;        //实时避堵
    
    public static int OPCODE_OPEN_RTTRAFFIC=0;
    public static int OPCODE_CLOSE_RTTRAFFIC=1;
    public static int OPCODE_VIEW_KFRIEND=2;
    public static int OPCODE_VIEW_ROUTELIST=3;
    public static int OPCODE_REPLAY=4;
    public static int OPCODE_SCALING_MAP=5;
    public static int OPCODE_PTT_CALL=6;
    public static int OPCODE_VIEW_RTTRAFFIC=7;
    public static int OPCODE_VIEW_MAP=8;
    public static int OPCODE_SITE_SEARCH=9;
    public static int OPCODE_VIEW_ROUTELIST_POINT=10;

    //流量统计初始值
    public static CldFlowStatsBean mapFlow = new CldFlowStatsBean(1, 10000, 10);
    public static CldFlowStatsBean tmcFlow = new CldFlowStatsBean(2, 10000, 5);
    public static CldFlowStatsBean routeFlow = new CldFlowStatsBean(3, 2000, 5);
    public static CldFlowStatsBean searchFlow = new CldFlowStatsBean(4, 60000, 5);

    
    /**
     * Running totals that updateNaviData adds to on every accepted report; nothing here resets
     * them, and they appear only in the local log line.
     */
    private static int totalDis;
    private static int totalSec;
    
    /**
     * Set by other code when the speed limit is exceeded. updateNaviData sends it with its next
     * accepted report and then clears it, so one flag counts toward one report.
     */
    public static boolean mbOverSd;

    /**
     * Key-to-item table filled once by init(); every onEvent variant except onEventEx looks its
     * keys up here, so init must finish before any event is posted.
     */
    private static HashMap<String,StatisItem> mStatis = new HashMap<String, StatisItem>();
    
    /**
     * True between load and unLoad. It makes both calls idempotent and gates the engine calls in
     * enterPage, onResume and onPause.
     */
    private static boolean mbLoad = false;

    /**
     * Starts TCAgent with the project's statistics key and the channel label from getChannel, then
     * fills the key table. Until this runs, every keyed lookup misses and events are dropped.
     */
    public static void init(Context context) {
        TCAgent.init(context, CldNaviCtx.getProjectParam().statKey, getChannel());
        // Only test builds ask TCAgent to report uncaught exceptions; other builds make no such
        // call.
        if (CldNaviUtil.isTestVerson()) {
            TCAgent.setReportUncaughtExceptions(true);
        }
        init(); //初始化
    }
    
    /**
     * Loads the native engine once with the project's auth code. The parameters are read back, one
     * field is changed and the set is written again, so the engine keeps its other values.
     */
    public static void load() {
        if (!mbLoad) {
            CldStatistics.getInstanc().Load(CldNaviCtx.getProjectParam().authCode);
            CldStatisticsParams param = new CldStatisticsParams();
            CldStatistics.getInstanc().GetParams(param);
            // LowSpeed is overwritten with 10000 for the cruise speed filter noted inline; the
            // engine defines its unit.
            param.LowSpeed = 10000; //巡航时速度过滤
            CldStatistics.getInstanc().SetParams(param);
            
            //设置搜索统计接口
            CldKSearchAPI.setStatisticListener(new CldSearchErrStatisticListener());
            // Set only after the search statistics listener is installed, so a second load call
            // does nothing and the page and foreground hooks reach the engine from here on.
            mbLoad = true;
        }
    }
    
    /**
     * Flushes the three flow counters and asks the engine to upload at once, all while the engine
     * is still loaded, and only then unloads it. When not loaded, the call does nothing.
     */
    public static void unLoad() {
        if (mbLoad) {
            tmcFlow.upload();
            searchFlow.upload();
            mapFlow.upload();
            CldStatistics.getInstanc().UploadNow();
            CldStatistics.getInstanc().Unload();
            mbLoad = false;
        }
    }
    
    /**
     * Arguments are start-up, init, search init, route init and report init times; they pass
     * through unchanged to LaunchInfo together with used and available memory.
     */
    public static void launch(int tStartup, int tInit, int tSearhInit, int tRouteInit, int tReportInit) {
        // The session is built from the account API's user id, session string and device id and is
        // set on the kclan environment before any of the reports below.
        CldSession ses = new CldSession();
        ses.UserID = CldKAccountAPI.getInstance().getKuid();
        ses.StrSession = CldKAccountAPI.getInstance().getSession();
        ses.DeviceID = CldKAccountAPI.getInstance().getDuid();
        CldKclanEnv.getInstanc().setSession(ses);
        
        int mem = CldRuntime.getCurrentProcessUsedMemory();
        CldLog.d("launch time:" + tStartup + "," + tInit + "," + tSearhInit + "," + tRouteInit + "," + tReportInit +", mem:" + mem);
        CldStatistics.getInstanc().LaunchInfo(tStartup, tInit, tSearhInit, tRouteInit, tReportInit, mem, CldRuntime.getAvailableMemory());
        gatherNetwork(); //网络信息统计
        
        // Each call to launch schedules one more periodic task.
        startCycleEvent(); //周期启动本地统计
    }
    
    public static void onCallNavi(long CallTimes, boolean bCallMy) {
        // The call target flag travels as byte 1 for true and 0 for false.
        CldStatistics.getInstanc().OneKeyCallMsg(CallTimes, (bCallMy ? (byte) 1 : (byte) 0));
    }
    
    /**
     * The share record is stamped with server time from CldKDeviceAPI rather than the device
     * clock; the arguments are logged and then forwarded unchanged.
     */
    public static void onShareTo(long callTimes, int ShareType, int SKShareType, int Result) {
        long utc = CldKDeviceAPI.getSvrTime();
        CldLog.d("CldStatistic", "onShareTo kcloudId = " + callTimes + ", type = " + ShareType + ", sktype = " + SKShareType + ", result = " + Result);
        CldStatistics.getInstanc().ShareTo(callTimes, ShareType, SKShareType, Result, utc);
	}
    
    public static void onShareFrom(long callTimes, int ShareType, int Result, boolean bIsNavi, boolean bIsChange) {
        long utc = CldKDeviceAPI.getSvrTime();
        CldLog.d("CldStatistic", "onShareFrom kcloudId = " + callTimes + ", type = " + ShareType + ", result = " + Result + ", bIsNavi = " + bIsNavi + ", isChange = " + bIsChange);
        // Both flags become bytes, 1 for true and 0 for false; note that the engine takes utc
        // before the change flag.
        CldStatistics.getInstanc().ShareFrom(callTimes, ShareType, Result, (bIsNavi ? (byte) 1 : (byte) 0), utc, (bIsChange ? (byte) 1 : (byte) 0));
    }
    
    public static void onBeginNavi(String pszID, int in_RouteCalcType, int in_StartCityID) {
        // The engine's error code is only logged, not returned, so callers cannot see a failure
        // here; onEndNavi below does the same.
        int err = CldStatistics.getInstanc().BeginNavigateEx(pszID, in_RouteCalcType, in_StartCityID);
        CldLog.d("CldStatistic", "onBeginNavi in_pszID = " + pszID + ", in_RouteCalcType = " + in_RouteCalcType + ", in_StartCityID = " + in_StartCityID + ", errorcode = " + err);
    }
    
    public static void onEndNavi(int in_IsPassive, int in_EndDistance, int in_Flow, int in_EndCityID){
        int err = CldStatistics.getInstanc().EndNavigateEx(in_IsPassive, in_EndDistance, in_Flow, in_EndCityID);
        CldLog.d("CldStatistic", "onEndNavi in_IsPassive = " + in_IsPassive + ", in_EndDistance = " + in_EndDistance + ", in_Flow = " + in_Flow + ", in_EndCityID = " + in_EndCityID + ",errorcode="+err);
    }
    
    /**
     * Ignored until load has run, and for a null or empty name. Only the number from getPageCode
     * reaches the engine, for example 650001 for 'A1.lay'.
     */
    public static void enterPage(String pageName) {
        if (!mbLoad || TextUtils.isEmpty(pageName)) {
            return;
        }
        
        int iPageCode = getPageCode(pageName);
        if (CldNaviUtil.isTestVerson()) {
            CldLog.i("clp", "pageCode="+iPageCode);
        }
        CldStatistics.getInstanc().EnterPage(iPageCode);
    }
    
    /**
     * 采集网络信息统计
     */
    public static void gatherNetwork() {
        // 运营商
        int provider = 0;
        // The raw provider code is copied only when it is 1, 2 or 3; any other value, such as 0 or
        // 4, is sent as 0.
        int sp = CldPhoneManager.getServiceProvider();
        if (sp == 1) {
            provider = 1;
        } else if (sp == 2) {
            provider = 2;
        } else if (sp == 3) {
            provider = 3;
        }
        // 网络制式
        int network = 0;
        // The raw network type is renumbered: 8 becomes 1, 4 becomes 2, 32 becomes 3, 64 becomes 4
        // and 2 becomes 5; anything else is sent as 0. For example, a raw type of 32 is reported
        // as 3.
        int netType = CldPhoneNet.getNetworkType();
        if (netType == 8) {
            network = 1;
        } else if (netType == 4) {
            network = 2;
        } else if (netType == 32) {
            network = 3;
        } else if (netType == 64) {
            network = 4;
        } else if (netType == 2) {
            network = 5;
        }
        CldStatistics.getInstanc().NetworkInfo(provider, network);
        CldLog.d("CldStatistic", "gather network:" + provider + "," + network);
    }
    
    /**
     * 路径规划统计，调用前给 mRoute 赋值，统计后恢复默认值
     */
    public static void routePlan() {
    	// 按流量统计
    	routeFlow.updateFlow(mRoute.Flow);
    	
        // routeFlow has already read mRoute.Flow above. Both reads must come before the reset
        // below, which sets Flow and the other fields to 0.
        CldStatistics.getInstanc().RoutePlan(mRoute);
        
        // Back to defaults so the next plan starts from a clean record. pszID becomes empty but
        // pszNaviID becomes the string "0", and the selection types and reason return to their
        // OTHER codes.
        mRoute.StartPOIType = 0;
        mRoute.StartSelType = POISELTYPE_OTHER;
        mRoute.PassbyPOIType = 0;
        mRoute.PassbySelType = POISELTYPE_OTHER;
        mRoute.EndPOIType = 0;
        mRoute.EndSelType = POISELTYPE_OTHER;
        mRoute.pszID = "";
        mRoute.pszNaviID = "0";
        mRoute.Reason = ROUTECALCREASON_OTHER;
        mRoute.Result = 0;
        mRoute.RouteDis = 0;
        mRoute.RouteTime = 0;
        mRoute.Flow = 0;
        mRoute.Time = 0;
        mRoute.TimeStamp = 0;
    }
    
    /**
     * Reports driving data at most once per 3 s. Each report carries speed, the over-speed flag,
     * the distance covered since the last report (taken from the drop in remaining route distance)
     * and whole elapsed seconds. A null guidance info counts as 0 remaining distance.
     */
    public static void updateNaviData(HPGuidanceAPI.HPGDInfo g) {
    	long curms = System.currentTimeMillis();
    	// A call within 3000 ms of the last accepted one is ignored completely, and mbOverSd stays
    	// set for the next accepted call.
    	if (curms - mLastUpdateMs > 3000) {
	        int remDis = g != null ? g.lRemDistance : 0;
	        // The baseline moves up when it is still 0 or when the remaining distance grows, as
	        // after a new route, so dis below is 0 rather than negative. Example: baseline 10000
	        // and remaining 12000 give a new baseline of 12000 and a dis of 0.
	        if (mLastRemDis == 0 || remDis > mLastRemDis) {
	            mLastRemDis = remDis;
	        }
	        // On the first call mLastUpdateMs is 0, so this quotient would be the whole epoch time
	        // in seconds; the check below replaces it with 0 and starts the clock at curms.
	        int sec = (int) ((curms - mLastUpdateMs) / 1000);
	        if (0 == mLastUpdateMs) {
	            mLastUpdateMs = curms;
	            sec = 0;
	        }
	        byte overSd = (byte) (mbOverSd ? 1 : 0);
	        CldLocator.GPSInfo loc = CldLocator.getGpsInfo();
	        // The locator's dSpeed is multiplied by 1000 and truncated to int; with no GPS info
	        // the speed is 0.
	        int speed = loc != null ? ((int) (loc.dSpeed * 1000)) : 0;
	        // Worked example: a baseline of 10000 and a remaining distance of 9000 send a dis of
	        // 1000 for this interval.
	        int dis = mLastRemDis - remDis;
	        
	        // statistics
	        CldStatistics.getInstanc().UpdateNaviData(speed, overSd, dis, sec);
	        // The totals feed only the local log line below.
	        totalDis += dis;
	        totalSec += sec;
	        
	        // reset
	        mLastUpdateMs = curms - (curms - mLastUpdateMs) % 1000;
	        mLastRemDis = remDis;
	        // Cleared after each accepted report, so one over-speed event counts once.
	        mbOverSd = false;
	        logToFile(String.format(Locale.CHINA, "spd:%d, over:%d, delta:%d, elapse:%d, totalDis:%d, totalSec:%d"
	                , speed, overSd, dis, sec, totalDis, totalSec));
    	}
    }
    
    /**
     * Time of the last accepted report in ms; 0 until the first call, then advanced in
     * whole-second steps.
     */
    private static long mLastUpdateMs;
    /**
     * Remaining distance at the last report: the baseline from which covered distance is derived.
     */
    private static int mLastRemDis;
        
    /**
     * APK版本升级速度(发布升级流量/升级时间)
     * @param fileSize 应用大小字节
     * @param time 升级流程耗时毫秒
     */
    public static void updateAPKSpeed(long fileSize,long time) {
    	// A zero or negative duration is dropped, which also keeps the divisor below from being
    	// zero.
    	if(time<=0){return;}
    	long cur=System.currentTimeMillis();
    	// Start and end are Unix seconds: end is now and start is now minus the duration, both
    	// truncated.
    	long begin=(cur-time)/1000;
    	long end=cur/1000;
    	CldLog.i("CldStatistic", "fileSize = " + fileSize + ", cost = " + time + ", start = " + begin + ", end = " + end);

    	//速度 KB/S
    	Long aveSpeed=(long)(fileSize*1000.0/(time*1024));
    	// The speed line above gives truncated KB/s: 5242880 bytes in 10000 ms give 5242880000 /
    	// 10240000 = 512. This line drops the last digit, so 512 becomes 510, and any speed under
    	// 10 becomes 0.
    	Long speed=aveSpeed-aveSpeed%10;
    	CldStatistics.getInstanc().ApkDown(speed.intValue(), begin, end);
    	// The same figure also goes through the keyed onEvent as a numeric label. Event 124 is not
    	// a timed event, so preHandleInt leaves it alone, and TCAgent and Event both receive 510.
    	onEvent("eUpdate_AverageSpeed_Event", speed.toString());
    }

    public static void sessionAction(String mode) { 
    	if (TextUtils.isEmpty(mode)) {
            CldLog.w("CldStatistic", "sessionAction --- mode name id empty! ");
            return;
        }
    	
    	// Pages S1, R1, N11, R5 and N2 count as session starts (flag 1); every other page is sent
    	// with flag 0.
    	boolean bStart = "S1".equals(mode)||"R1".equals(mode)||"N11".equals(mode)||"R5".equals(mode)||"N2".equals(mode);
    	long utc = CldKDeviceAPI.getSvrTime();
    	int pageId = getPageCode(mode);
    	CldLog.i("CldStatistic", "sessionAction ---" + mode + " start = " + bStart + ", pageId = " + pageId +", utc = "+utc+" sys = "+System.currentTimeMillis()/1000);
    	// Example: 'R1' sends flag 1, page id 820001 ('R' is 82, times 10000, plus 1) and the
    	// server time.
    	CldStatistics.getInstanc().Action(0,utc,bStart?1:0,pageId);
    }
    
    /**
	 * 一次搜索中结果选择
	 * 
	 * @param poiId
	 * @param behavior {@link POIBehavior}
	 */
    public static void POISearch(String poiId, int behavior) {
    	// Needs both a poiId and the current global search id in CldSearchUtils. If either is
    	// missing, the selection cannot be tied to a search and is only logged as a warning.
    	if (TextUtils.isEmpty(poiId) || TextUtils.isEmpty(CldSearchUtils.searchId)) {
            CldLog.w("CldStatistic", "POISearch --- poiId is empty, , poiId = " + poiId + ", searchId = " + CldSearchUtils.searchId + ", behavior = " + behavior);
            return;
    	}
        { CldLog.i("CldStatistic", "POISearch --- searchId = " + CldSearchUtils.searchId + ", poiId = " + poiId + ", behavior = " + behavior); }
        CldStatistics.getInstanc().SearchPOIDetail(CldSearchUtils.searchId, poiId, behavior);
    }
    
    /**
     * Stores the type and class for the next POISerachClass call; nothing is sent from here.
     */
    public static void setPOISearch(int type, String cmd) {    // 搜索关键字
    	mPOIType = type;
    	mPOIClass = cmd;
    }
    
    public static void POISerachClass(boolean bSuccess) {
    	// Reports only when the stored type is positive and the class is non-empty. The result
    	// code is 1 for success and 2 otherwise, stamped with server time.
    	if (mPOIType > 0 && !TextUtils.isEmpty(mPOIClass)) {
            long utc = CldKDeviceAPI.getSvrTime();
            { CldLog.d("CldStatistic", "POISerachClass --- mPOIType = " + mPOIType + " mPOIClass = " + mPOIClass + " show = " + bSuccess + " utc = " + utc); }
            CldStatistics.getInstanc().SearchPOIClass(mPOIType, mPOIClass, bSuccess ? 1 : 2, utc);
    	}
    }
    
    public static void onResume(Activity cxt) {
    	// TCAgent is told on every resume; the engine hears only after load. onPause follows the
    	// same split for background.
    	TCAgent.onResume(cxt);
    	if (mbLoad) {
    		CldStatistics.getInstanc().ForeGround();
    	}
    }
    
    public static void onPause(Activity cxt) {
    	TCAgent.onPause(cxt);
    	if (mbLoad) {
    		CldStatistics.getInstanc().BackGround();
    	}
    }
    
    public static void onPageStart(String pageName) {
        // Page timing goes only to TCAgent, using the application context rather than an activity.
        TCAgent.onPageStart(CldNaviCtx.getAppContext(), pageName);
    }

    public static void onPageEnd(String pageName) {
        TCAgent.onPageEnd(CldNaviCtx.getAppContext(), pageName);
    }
    
    /**
     * 
     * @param eventID
     */
    public static void onEvent(String eventID) {
        // Only registered keys are sent, and only to TCAgent with the display name; this
        // one-argument form records no native Event. Unknown keys return quietly.
        StatisItem tu = mStatis.get(eventID);
        if (tu == null) {
            return;
        }
        
        // string value
        logToFile("EVENT_ID: " + eventID);
        TCAgent.onEvent(CldNaviCtx.getAppContext(), tu.value);
    }
    
    public static boolean onEvent(String eventID, String eventLabel) {
        // The label is also tried as a registered key. If it is one, its display name and id are
        // used; if not, it is handled below as a number or as free text.
        StatisItem tu = mStatis.get(eventID), iv = mStatis.get(eventLabel);
        if (tu == null) {
            return false;
        } 
        
        logToFile("EVENT_ID: " + eventID + ", EVENT_LABEL: " + eventLabel);
        CldLog.d("Statistics", "EVENT_ID: " + eventID + ", EVENT_LABEL: " + eventLabel);
        
        // string value or int value
        Context cxt = CldNaviCtx.getAppContext();
        // A label that is not a registered key must be non-null, because matches is called on it
        // next.
        if (iv == null) {
            // The pattern allows an optional sign followed by zero or more digits, so '42', '-7',
            // '+3', '+' and the empty string all take the numeric branch.
            if (eventLabel.matches("^(\\+|-)?[0-9]*$")) { // int
                int iv_ = CldNumber.parseInt(eventLabel);
                // TCAgent gets the figure rounded by preHandleInt, while Event below gets the raw
                // parsed number: for a timed event the label '345' shows as '300' in TCAgent but
                // is sent as 345 to the engine.
                Integer _iv = preHandleInt(tu.id, iv_);
                TCAgent.onEvent(cxt, tu.value, _iv.toString());
                CldLog.d("Statistics", "id: " + tu.id + ", iv: " + iv_ + ", _iv: " + _iv);
                logToFile("id: " + tu.id + ", iv: " + iv_ + ", _iv: " + _iv);
                
                // transfer value id
                { mValueId[0] = iv_; }
                // A count of 1 tells Event that mValueId holds one value.
                CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
            } else { // string value
                // Free text reaches TCAgent as it is, but the engine gets only the event id with a
                // null array and a count of 0, so the text is not stored natively.
                TCAgent.onEvent(cxt, tu.value, eventLabel);
                CldLog.d("Statistics", "id: " + tu.id + ", iv: 0");
                logToFile("id: " + tu.id + ", iv: 0");
                CldStatistics.getInstanc().Event(tu.id, 0, 0, null, 0);
            }
        } else {
            // TCAgent is told before preHandleEvent runs, so events diverted to Operate still
            // appear in TCAgent.
            TCAgent.onEvent(cxt, tu.value, iv.value);
            // For eNavi_Event the label's id goes to Operate and the method returns true without
            // calling Event. Example: eNavi_Event with eNavi_ZoomInValue calls Operate(3405).
            if (preHandleEvent(tu.id, iv.id)) {
            	return true;
            }
            // transfer value id
            { mValueId[0] = iv.id; }
            CldLog.d("Statistics", "id: " + tu.id + ", iv.id: " + iv.id);
            logToFile("id: " + tu.id + ", iv.id: " + iv.id);
            CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
        }
        // True means the event key was registered and was sent; false comes only from an unknown
        // event key.
        return true;
    }
    
    /** 活动统计 */
    public static boolean onEventActivity(String eventID, CldBllKLogo.CldWebActivity webAct) {
        // A null activity or an unknown key returns false. The activity id string is parsed into
        // slot 0 of mValueId, and that same number, as text, is TCAgent's label.
        if (webAct == null) {
        	logToFile("webAct is null");
            return false;
        }
        StatisItem tu = mStatis.get(eventID);
        if (tu == null) {
            return false;
        }
        mValueId[0] =CldNumber.parseInt(webAct.getId(), 0);
        logToFile("EVENT_ID: " + eventID + ", actId: " + mValueId[0]);
        CldLog.d("Statistics", "EVENT_ID: " + eventID + ", actId: " + mValueId[0]);
        TCAgent.onEvent(CldNaviCtx.getAppContext(), tu.value, "" + mValueId[0]);
        CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
        return true;
    }

    /** 常用功能统计 */
    public static boolean onEventFunctions(String id) {
        // Always uses the fixed key eCommon_Functions, so the argument is a function id, not a
        // key; it is parsed into the value slot. It returns false only when the key is missing,
        // that is, before init.
        StatisItem tu = mStatis.get("eCommon_Functions");
        if (tu == null) {
        	return false;
        }
        mValueId[0] =CldNumber.parseInt(id, 0);
        logToFile("EVENT_ID: " + "eCommon_Functions" + ", actId: " + mValueId[0]);
        CldLog.d("Statistics", "EVENT_ID: "+ "eCommon_Functions" + ", actId: " + mValueId[0]);
        TCAgent.onEvent(CldNaviCtx.getAppContext(), tu.value, "" + mValueId[0]);
        CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
        return true;
    }
    
    /** 腾讯搜索错误 */
    public static boolean onTXSearchError(String id) {
        // Same shape as onEventFunctions, with the fixed key eTX_Search_Error; the argument is an
        // error code string parsed into the value slot.
        StatisItem tu = mStatis.get("eTX_Search_Error");
        if (tu == null) {
        	return false;
        }
        mValueId[0] =CldNumber.parseInt(id, 0);
        logToFile("EVENT_ID: " + "eTX_Search_Error" + ", actId: " + mValueId[0]);
        CldLog.d("Statistics", "EVENT_ID: "+ "eTX_Search_Error" + ", errorCode: " + mValueId[0]);
        TCAgent.onEvent(CldNaviCtx.getAppContext(), tu.value, "" + mValueId[0]);
        CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
        return true;
    }

    /** 以数字字符串作为事件ID和值的统计 */
    public static boolean onEventEx(String eventID, String eventLabel) {
        // Does not use mStatis: the numeric id string is parsed and sent directly, and TCAgent
        // gets the raw id string instead of a display name. Only an empty eventID returns false.
        if (TextUtils.isEmpty(eventID)) {
        	return false;
        }
        logToFile("EVENT_ID: " + eventID + ", EVENT_LABEL: " + eventLabel);
        CldLog.d("Statistics", "EVENT_ID: " + eventID + ", EVENT_LABEL: " + eventLabel);
        
        Context cxt = CldNaviCtx.getAppContext();
        int id = CldNumber.parseInt(eventID);
        // With no label, only the id is sent (null array, count 0); with a label, the label is
        // parsed and sent as the single value, and TCAgent gets both raw strings.
        if (TextUtils.isEmpty(eventLabel)) {
        	TCAgent.onEvent(cxt, eventID);
        	CldLog.d("Statistics", "id: " + id);
            logToFile("id: " + id);
            CldStatistics.getInstanc().Event(id, 0, 0, null, 0);
        }else{
			int iv_ = CldNumber.parseInt(eventLabel);
			TCAgent.onEvent(cxt, eventID,eventLabel);
			{ mValueId[0] = iv_; } 
			CldLog.d("Statistics", "id: " + id + ", iv.id: " + iv_);
			logToFile("id: " + id + ", iv.id: " + iv_);
			CldStatistics.getInstanc().Event(id, 0, 0, mValueId, 1);
        }
        return true;
    }
    
    /**
     * 
     * @param eventID
     * @param eventLabel
     * @param attributes Map {@code <String, Object>}
     */
    public static void onEvent(String eventID, String eventLabel,
            Map<String, Object> attributes) {
        // Works like the two-argument form except in the numeric branch: there the raw parsed
        // number goes in Event's third argument with no value array, instead of through mValueId.
        // The label must be non-null unless it is a registered key, and there is no return value.
        StatisItem tu = mStatis.get(eventID), iv = mStatis.get(eventLabel);
        if (tu == null) {
            return;
        } 
        
        Context cxt = CldNaviCtx.getAppContext();
        if (iv == null) {
            if (eventLabel.matches("^(\\+|-)?[0-9]*$")) { // int
                int iv_ = CldNumber.parseInt(eventLabel);
                Integer _iv = preHandleInt(tu.id, iv_);
                TCAgent.onEvent(cxt, tu.value, _iv.toString());
                logToFile("id: " + tu.id + ", iv: " + iv_ + ", _iv: " + _iv);
                CldStatistics.getInstanc().Event(tu.id, 0, iv_, null, 0);
            } else { // string value
                TCAgent.onEvent(cxt, tu.value, eventLabel);
                logToFile("id: " + tu.id + ", iv: 0");
                CldStatistics.getInstanc().Event(tu.id, 0, 0, null, 0);
            }
        } else {
            TCAgent.onEvent(cxt, tu.value, iv.value);
            if (preHandleEvent(tu.id, iv.id)) {
            	return;
            }
            // transfer value id
            { mValueId[0] = iv.id; }
            logToFile("id: " + tu.id + ", iv.id: " + iv.id);
            CldStatistics.getInstanc().Event(tu.id, 0, 0, mValueId, 1);
        }
    }
    
    /**
     * 
     * @param eventID
     * @param Label
     * 			  标签，可以为空
     * @param Num
     * 			  数值，不可为空
     */
    public static void onEvent(String eventID, String Label, int Num) {
		// Goes only to TCAgent. The display name serves as both event id and label, and Label
		// becomes the single attribute key with Num as its value. The engine receives nothing.
		StatisItem tu = mStatis.get(eventID);
		if(tu==null){
			return;
		}
		
		Context cxt = CldNaviCtx.getAppContext();
		Map<String,Object> attributes=new HashMap<String, Object>();
		attributes.put(Label, Num);
		TCAgent.onEvent(cxt, tu.value, tu.value, attributes);
	}
    
    /**
     * 
     * @param id
     * @return {@code false} for no local handle
     */
    private static boolean preHandleEvent(int id, int value) {
    	// Only eNavi_Event is diverted; any other id returns false, so the caller goes on to the
    	// generic Event call.
    	if (eNavi_Event == id) {
    		CldStatistics.getInstanc().Operate(value);
    		return true;
		}
    	return false;
    }
    
    /**
     * Coarsens timed figures for TCAgent only. Under 100, every value (0 and negatives too)
     * becomes 50. From 100 to 999 it drops to the hundred below (345 to 300, 999 to 900). From
     * 1000 up it drops to the thousand below (2345 to 2000). Other event ids pass through
     * unchanged.
     */
    private static int preHandleInt(int id, int value) {
    	int ret = value;
    	// 时间类事件取整
    	if (eSearchClock_Event == id
    			|| eRouteClock_Event == id 
    			|| eOnLineSearchClock_Event == id 
    			|| eReport_Time_Event == id
    			|| eGPS_Time_Event == id
    			|| eSearchExit_Time_Event == id
    			|| eSearchResult_Time_Event == id
    			|| eSearchInit_Time_Event == id
    			|| eNaviInit_Time_Event == id
    			|| eReportInit_Time_Event == id
    			|| eGPSInit_Time_Event == id) {
    		if (value < 100) {
    			return 50;
    		}
    		
    		if (value < 1000) {
    			ret -= value % 100;
    		} else {
    			ret -= value % 1000;
    		}
        }
    	return ret;
    }
    
    /**
     * change to .lay file page id mapping
     * @param pageName {@code null} or empty for invalid
     * @return 首字母字符码 * 10000 加后缀数字（后缀为0时减1）
     **/        
    private static int getPageCode(String pageName) {
    	// The empty-name check keeps charAt(0) below from reading an empty string.
    	if (TextUtils.isEmpty(pageName)) {
    		return 0;
    	}
    	
    	// Every '.lay' in the name is removed, so 'A1' and 'A1.lay' give the same code.
    	String lay = pageName.replace(".lay", "");
    	// charAt(0) widens to its character code. 'A1' gives 65 × 10000 + 1 = 650001; 'A0' gives
    	// 649999 because a zero suffix subtracts 1; a lone 'A' gives 650000.
    	int pageId = 10000 * lay.charAt(0);
    	if (lay.length() > 1) {
    		int id = CldNumber.parseInt(lay.substring(1));
        	pageId += (id == 0 ? -1 : id);
    	}
    	return pageId;
    }
    
    /**
     * Schedules the periodic statistics task through CldTask, with the first run after 10 s and
     * later runs every 30 s.
     */
    private static void startCycleEvent() {
        CldTask.schedule(new TimerTask() {

            @Override
            public void run() {
            	long begin = System.currentTimeMillis();
            	
            	// netflow
            	CldBluetoothApi.reConnStatictis();
            	// The Bluetooth reconnection and flow summaries run on every tick, before the
            	// location check that can end the run early.
            	CldNetFlowUtil.summarize();

                // local record
                int mem = CldRuntime.getCurrentProcessUsedMemory();
                // Memory goes to the local log here. The used figure is read again below when the
                // app state is sent to the engine.
                logToFile(String.format(Locale.CHINA, "mem:%d/%d", mem, CldRuntime.getAvailableMemory()));
                
                // statistics
                HFModeWidget mode = HFModesManager.getCurrentMode();
                // With no current mode, the app-state report is skipped for this tick.
                if (mode != null) {
                    int pageCode = CldNvStatistics.getPageCode(mode.getName());
                    mem = CldRuntime.getCurrentProcessUsedMemory();
                    CldStatistics.getInstanc().UpdateAppState(mem, pageCode);
                	CldLog.d("Statistics CycleEvent pageCode:" + pageCode + ", mem:" + mem);
                }
                
                // 定位
            	if (CldLocator.getLocationPosition() == null) {
            		// With no position yet, the map and TMC flow sampling and the timing log are
            		// skipped for this tick; the steps above have already run.
            		return;
            	}
                // The engine is asked for two traffic totals using fixed argument pairs, marked
                // MAP and TMC, and the totals feed the matching flow beans.
                long fNow1 = CldStatistics.getInstanc().GetNet50Flow(10000, 10200); // MAP
                long fNow2 = CldStatistics.getInstanc().GetNet50Flow(20000, 0);// TMC
                mapFlow.updateAllFlow(fNow1);
                tmcFlow.updateAllFlow(fNow2);
                
                // test time
                long elapse = System.currentTimeMillis() - begin;
                // A tick longer than 300 ms is logged as a warning; shorter ticks are logged at
                // debug level.
                if (elapse > 300) {
                	CldLog.w("Statistics CycleEvent time too much! elapse: " + elapse);
                } else {
                	CldLog.d("Statistics CycleEvent time elapse: " + elapse);
                }
            }
            
        }, 1000 * 10, 1000 * 30);
    }
    
    public static void logToFile(String log) {
        // Writes only in E-mode or in test builds; otherwise the message is dropped. The file is
        // cldnv_statistics.log in the app log directory.
        if (CldNvBaseEnv.isEMode() || CldNaviUtil.isTestVerson()) {
            String path = CldNvBaseEnv.getAppLogFilePath() + "/cldnv_statistics.log";
            CldLog.logToFile(path, log);
        }
	}

	/**
	 * 统计渠道名
	 * @return
	 */
	private static String getChannel() {
        // Channel numbers map to fixed store names for TCAgent's channel field. A number with no
        // case, such as 5 or 99, gives a label built from the number, for example 渠道(99).
        int channelNo = CldNaviCtx.getChannelNo();
        switch (channelNo) {
        case 1: 		return "家园";
        case 2: 		return "腾讯应用中心";
        case 3: 		return "安卓市场";
        case 4: 		return "机锋市场";
        case 6: 		return "安智市场";
        case 7: 		return "魅族商店";
        case 8: 		return "应用汇";
        case 10: 		return "华为";
        case 13: 		return "360手机管家";
        case 14: 		return "沃商店";
        case 18: 		return "小米商店";
        case 23: 		return "百度应用";
        case 24: 		return "网易应用";
        case 26: 		return "oppo";
        case 27: 		return "vivo";
        case 28: 		return "N多网";
        case 46: 		return "HTC";
        case 59: 		return "豌豆荚";
        case 60: 		return "搜狗应用市场";
        case 61: 		return "淘宝应用市场";
        case 62: 		return "易用汇";
        case 63: 		return "联想乐商店";
        case 64: 		return "酷派";
        case 65: 		return "木蚂蚁";
        case 66: 		return "三星应用市场";
        default: 		return "渠道(" + channelNo + ")";
        }
	}
	
	/**
	 * Fills mStatis with one StatisItem per key: id is the number sent to the engine, ID is the
	 * lookup key and value is the display name TCAgent receives. Lookups compare exact strings, so
	 * these ID strings must match what callers pass.
	 */
	private static void init() {
        StatisItem em;
        
        // 首页
        em = new StatisItem();
        em.id = eVertical_Event;
        em.ID = "eVertical_Event";
        em.value = "竖屏入口";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eVerticalFunction_Event;
        em.ID = "eVerticalFunction_Event";
        em.value = "竖屏功能";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eLandscape_Event;
        em.ID = "eLandscape_Event";
        em.value = "横屏入口";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eLandscapeSearchGo_Event;
        em.ID = "eLandscapeSearchGo_Event";
        em.value = "横屏去这里/查找转化率";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eVerticalSearch_RouteNaviEvent;
        em.ID = "eVerticalSearch_RouteNaviEvent";
        em.value = "规划、导航/搜索转化率";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePOIDetail_Event;
        em.ID = "ePOIDetail_Event";
        em.value = "图面、列表/详情转化率";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSugClick_Event;
        em.ID = "eSugClick_Event";
        em.value = "Sug点击的绝对次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eHistoryClick_Event;
        em.ID = "eHistoryClick_Event";
        em.value = "历史记录绝对次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // This entry and the other timed entries below are the ids preHandleInt rounds.
        em.id = eSearchClock_Event;
        em.ID = "eSearchClock_Event";
        em.value = "开始输入到检索的时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoRoute_Event;
        em.ID = "eGoRoute_Event";
        em.value = "以出发为起点的转化率";
        mStatis.put(em.ID, em);
        
        // This entry lets eNavi_Event reach preHandleEvent; without it, every guidance operation
        // would stop at the key lookup.
        em = new StatisItem();
        em.id = eNavi_Event;
        em.ID = "eNavi_Event";
        em.value = "导航时的操作";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eRouteClock_Event;
        em.ID = "eRouteClock_Event";
        em.value = "计算路径时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOnLineSearchClock_Event;
        em.ID = "eOnLineSearchClock_Event";
        em.value = "在线检索时间";
        mStatis.put(em.ID, em);
        
        // TCAgent shows this string, so editing the display name changes the reported name but
        // leaves the engine id alone.
        em = new StatisItem();
        em.id = eOnLineSearchResult_Event;
        em.ID = "eOnLineSearchResult_Event";
        em.value = "在线检索失败状态";
        mStatis.put(em.ID, em);
      
        // Event ids 60 to 78, registered the same way.
        em = new StatisItem();
		em.id = eSearchPOI_Event;
		em.ID = "eSearchPOI_Event";
		em.value = "搜索结果操作";
		mStatis.put(em.ID, em);
        
        em = new StatisItem();
		em.id = eGoHere_Event;
		em.ID = "eGoHere_Event";
		em.value = "去这里来源";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eRouteCondition_Event;
		em.ID = "eRouteCondition_Event";
		em.value = "偏好设置类型";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eOffenUsed_Event;
		em.ID = "eOffenUsed_Event";
		em.value = "常用地点操作";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = e2KMExitNavi_Event;
		em.ID = "e2KMExitNavi_Event";
		em.value = "结束导航类型";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eManualExitNavi_Event;
		em.ID = "eManualExitNavi_Event";
		em.value = "被动结束距离";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eA1Loaction_Event;
		em.ID = "eA1Loaction_Event";
		em.value = "首页定位后操作";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eN1Loaction_Event;
		em.ID = "eN1Loaction_Event";
		em.value = "周边定位后操作";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eB51Loaction_Event;
		em.ID = "eB51Loaction_Event";
		em.value = "横版定位后操作";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eShare_Event;
		em.ID = "eShare_Event";
		em.value = "分享方式";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eAllSpeech_Event;
		em.ID = "eAllSpeech_Event";
		em.value = "语音入口分布";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eAllAKey_Event;
		em.ID = "eAllAKey_Event";
		em.value = "一键通入口分布";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eKFriend_Event;
		em.ID = "eKFriend_Event";
		em.value = "点击K友分布";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eReport_Event;
		em.ID = "eReport_Event";
		em.value = "爆料场景分布";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eNaviEnd_Event;
		em.ID = "eNaviEnd_Event";
		em.value = "导航结束表态";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eB1Search_Event;
		em.ID = "eB1Search_Event";
		em.value = "搜索结果行为";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eR1Route_Event;
		em.ID = "eR1Route_Event";
		em.value = "规划结果行为";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eRouteError_Event;
		em.ID = "eRouteError_Event";
		em.value = "路径计算失败的错误码";
		mStatis.put(em.ID, em);
		
		em = new StatisItem();
		em.id = eReRouteError_Event;
		em.ID = "eReRouteError_Event";
		em.value = "重算计算失败的错误码";
		mStatis.put(em.ID, em);
        
        
        // 所有活动分布
        em = new StatisItem();
        // Activity events 100 to 105 and 135 to 136; onEventActivity can send any of them with an
        // activity id as the value.
        em.id = eActivity_Event;
        em.ID = "eActivity_Event";
        em.value = "活动统计";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Lottery_Button;
        em.ID = "eActivity_Lottery_Button";
        em.value = "我要抽奖按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Get_Button;
        em.ID = "eActivity_Get_Button";
        em.value = "领取奖品按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Share_Button;
        em.ID = "eActivity_Share_Button";
        em.value = "分享按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Lottery_Event;
        em.ID = "eActivity_Lottery_Event";
        em.value = "抽奖界面";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Prize_Event;
        em.ID = "eActivity_Prize_Event";
        em.value = "中奖界面";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Browse;
        em.ID = "eActivity_Browse";
        em.value = "展示(单个活动的总量)";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity_Click;
        em.ID = "eActivity_Click";
        em.value = "点击(单个活动的总量)";
        mStatis.put(em.ID, em);
        
        
        // 导航事件统计:导航中直接Clicked事件
        em = new StatisItem();
        // Guidance events 107 to 110 and NLP events 111 and 113.
        em.id = eNavi_MapMode_Event;
        em.ID = "eNavi_MapMode_Event";
        em.value = "地图模式";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_ReportMode_Event;
        em.ID = "eNavi_ReportMode_Event";
        em.value = "播报模式";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_HUDMode_Event;
        em.ID = "eNavi_HUDMode_Event";
        em.value = "HUD模式";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WaySearch_Event;
        em.ID = "eNavi_WaySearch_Event";
        em.value = "沿途搜索";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNlp_Success_Event;
        em.ID = "eNlp_Success_Event";
        em.value = "NLP成功";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNlp_Fail_Event;
        em.ID = "eNlp_Fail_Event";
        em.value = "NLP失败";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearch_Enter_Event;
        em.ID = "eSearch_Enter_Event";
        em.value = "搜索入口分布";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eKU_Share_Route_Event;
        em.ID = "eKU_Share_Route_Event";
        em.value = "K友指路来源";
        mStatis.put(em.ID, em);
        
        // Timed events 116 to 123 are all on preHandleInt's list, so numeric labels sent with them
        // are bucketed for TCAgent.
        em = new StatisItem();
        em.id = eReport_Time_Event;
        em.ID = "eReport_Time_Event";
        em.value = "报错上传时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGPS_Time_Event;
        em.ID = "eGPS_Time_Event";
        em.value = "GPS搜星时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchExit_Time_Event;
        em.ID = "eSearchExit_Time_Event";
        em.value = "从输入到离开结果页时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchResult_Time_Event;
        em.ID = "eSearchResult_Time_Event";
        em.value = "从显示结果到点击POI时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchInit_Time_Event;
        em.ID = "eSearchInit_Time_Event";
        em.value = "搜索初始化时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNaviInit_Time_Event;
        em.ID = "eNaviInit_Time_Event";
        em.value = "计算路径初始化时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReportInit_Time_Event;
        em.ID = "eReportInit_Time_Event";
        em.value = "报错初始化时间";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGPSInit_Time_Event;
        em.ID = "eGPSInit_Time_Event";
        em.value = "GPS初始化时间";
        mStatis.put(em.ID, em);
        
        // updateAPKSpeed looks this entry up by its literal key.
        em = new StatisItem();
        em.id = eUpdate_AverageSpeed_Event;
        em.ID = "eUpdate_AverageSpeed_Event";
        em.value = "Android端升级平均速度";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchResult_NaviWay_Event;
        em.ID = "eSearchResult_NaviWay_Event";
        em.value = "搜索结果导航方式";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity4_Button_Event;
        em.ID = "eActivity4_Button_Event";
        em.value = "活动按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity4_HomePage_Event;
        em.ID = "eActivity4_HomePage_Event";
        em.value = "活动首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eActivity4_Page_Event;
        em.ID = "eActivity4_Page_Event";
        em.value = "页面统计";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_CarServer;
        em.ID = "eMore_CarServer";
        em.value = "车主服务";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_ToolBox;
        em.ID = "eMore_ToolBox";
        em.value = "工具箱";
        mStatis.put(em.ID, em);
        
     //统计是否启动货车进行计算
        em = new StatisItem();
        em.id = eNavi_Limit;
        em.ID = "eNavi_Limit";
        em.value = "忽略限行";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RP_Weight;
        em.ID = "eNavi_RP_Weight";
        em.value = "回避限重";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT;
        em.ID = "eMore_MULTI_CONECT";
        em.value = "多端设备互联";
        mStatis.put(em.ID, em);
        
        
        // The three-argument constructor gives the same result as setting the fields one at a
        // time.
        em = new StatisItem(eSee_TMC, "eSee_TMC", "看路况");
        mStatis.put(em.ID, em);
        
        // onEventFunctions looks up this key, and onTXSearchError the eTX_Search_Error key below,
        // by literal string.
        em = new StatisItem(eCommon_Functions, "eCommon_Functions", "常用功能");
        mStatis.put(em.ID, em);
        
        em = new StatisItem(eMy_Info, "eMy_Info", "我的");
        mStatis.put(em.ID, em);
        
        em = new StatisItem(eTeam_Travel, "eTeam_Travel", "结伴游功能");
        mStatis.put(em.ID, em);
        
        em = new StatisItem(eTX_Search_Error, "eTX_Search_Error", "腾讯搜索失败结果");
        mStatis.put(em.ID, em);
        
        // 搜索结果操作
        em = new StatisItem();
        // Value entries start here. When a value key is passed as a label, its id reaches the
        // engine through mValueId and its display name is TCAgent's label.
        em.id = eSearchPOI_DetailValue;
        em.ID = "eSearchPOI_DetailValue";
        em.value = "POI详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_GoHereValue;
        em.ID = "eSearchPOI_GoHereValue";
        em.value = "POI去这里";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_CollectionValue;
        em.ID = "eSearchPOI_CollectionValue";
        em.value = "POI收藏";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_ShareValue;
        em.ID = "eSearchPOI_ShareValue";
        em.value = "POI分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_MapValue;
        em.ID = "eSearchPOI_MapValue";
        em.value = "POI地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_TelValue;
        em.ID = "eSearchPOI_TelValue";
        em.value = "POI电话";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_DisplaySubValue;
        em.ID = "eSearchPOI_DisplaySubValue";
        em.value = "POI展开";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_BusValue;
        em.ID = "eSearchPOI_BusValue";
        em.value = "POI公交";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_DisplayBusValue;
        em.ID = "eSearchPOI_DisplayBusValue";
        em.value = "POI更多公交";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoHere_DetailValue;
        em.ID = "eGoHere_DetailValue";
        em.value = "GoHere详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoHere_MapValue;
        em.ID = "eGoHere_MapValue";
        em.value = "GoHere地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoHere_ListValue;
        em.ID = "eGoHere_ListValue";
        em.value = "GoHere列表";
        mStatis.put(em.ID, em);
        
        // These keys keep the Condtion spelling of their constants.
        em = new StatisItem();
        em.id = eRouteCondtion_AvoidTmcValue;
        em.ID = "eRouteCondtion_AvoidTmcValue";
        em.value = "偏好躲避";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eRouteCondtion_HighWayValue;
        em.ID = "eRouteCondtion_HighWayValue";
        em.value = "偏好高速";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eRouteCondtion_LeastTollValue;
        em.ID = "eRouteCondtion_LeastTollValue";
        em.value = "偏好少走";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eRouteCondtion_SuggesttedValue;
        em.ID = "eRouteCondtion_SuggesttedValue";
        em.value = "偏好默认";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOffenUsed_SetValue;
        em.ID = "eOffenUsed_SetValue";
        em.value = "常用设置";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOffenUsed_EditValue;
        em.ID = "eOffenUsed_EditValue";
        em.value = "常用编辑";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOffenUsed_NaviValue;
        em.ID = "eOffenUsed_NaviValue";
        em.value = "常用导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOffenUsed_ShortcutValue;
        em.ID = "eOffenUsed_ShortcutValue";
        em.value = "常用创建快捷";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eOffenUsed_DeleteValue;
        em.ID = "eOffenUsed_DeleteValue";
        em.value = "常用删除";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = e2KMExit_NormalValue;
        em.ID = "e2KMExit_NormalValue";
        em.value = "2KM自动结束";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = e2KMExit_AbnormalValue;
        em.ID = "e2KMExit_AbnormalValue";
        em.value = "2KM被动结束";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_NullValue;
        em.ID = "eA1Loaction_NullValue";
        em.value = "首页无操作";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_ShareValue;
        em.ID = "eA1Loaction_ShareValue";
        em.value = "首页分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_CollectionValue;
        em.ID = "eA1Loaction_CollectionValue";
        em.value = "首页收藏";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_DetailValue;
        em.ID = "eA1Loaction_DetailValue";
        em.value = "首页详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_NearValue;
        em.ID = "eA1Loaction_NearValue";
        em.value = "首页周边";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Loaction_GoHereValue;
        em.ID = "eA1Loaction_GoHereValue";
        em.value = "首页去这里";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eN1Loaction_NullValue;
        em.ID = "eN1Loaction_NullValue";
        em.value = "N1无操作";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eN1Loaction_ReLocValue;
        em.ID = "eN1Loaction_ReLocValue";
        em.value = "N1重新定位";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eN1Loaction_ChangeLocValue;
        em.ID = "eN1Loaction_ChangeLocValue";
        em.value = "N1切换区域";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eB51Loaction_NullValue;
        em.ID = "eB51Loaction_NullValue";
        em.value = "B51无操作";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eB51Loaction_ReLocValue;
        em.ID = "eB51Loaction_ReLocValue";
        em.value = "B51重新定位";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eB51Loaction_ShareValue;
        em.ID = "eB51Loaction_ShareValue";
        em.value = "B51分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eB51Loaction_Collection;
        em.ID = "eB51Loaction_Collection";
        em.value = "B51收藏";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_MyCarValue;
        em.ID = "eShare_MyCarValue";
        em.value = "分享我的汽车";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_SMSValue;
        em.ID = "eShare_SMSValue";
        em.value = "分享短信";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_KFriendValue;
        em.ID = "eShare_KFriendValue";
        em.value = "分享k友";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_WeiXinValue;
        em.ID = "eShare_WeiXinValue";
        em.value = "分享微信";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_QQFriendValue;
        em.ID = "eShare_QQFriendValue";
        em.value = "分享朋友圈";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_WeiboValue;
        em.ID = "eShare_WeiboValue";
        em.value = "分享微博";
        mStatis.put(em.ID, em);
        
        // 语音入口
        em = new StatisItem();
        // Speech-entry values 1900 to 1907, one per screen.
        em.id = eAllSpeech_AValue;
        em.ID = "eAllSpeech_AValue";
        em.value = "竖屏首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_A0Value;
        em.ID = "eAllSpeech_A0Value";
        em.value = "横屏首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_S1Value;
        em.ID = "eAllSpeech_S1Value";
        em.value = "搜索首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_S2Value;
        em.ID = "eAllSpeech_S2Value";
        em.value = "规划搜索首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_N1Value;
        em.ID = "eAllSpeech_N1Value";
        em.value = "竖屏附近首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_N11Value;
        em.ID = "eAllSpeech_N11Value";
        em.value = "竖屏更多首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_LandValue;
        em.ID = "eAllSpeech_LandValue";
        em.value = "横屏快捷首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllSpeech_S6Value;
        em.ID = "eAllSpeech_S6Value";
        em.value = "竖屏查公交首页";
        mStatis.put(em.ID, em);
        
        // 一键通入口
        em = new StatisItem();
        // One-key-call entry values; the same display name can appear under several keys because
        // each key has its own id.
        em.id = eAllAKey_AValue;
        em.ID = "eAllAKey_AValue";
        em.value = "竖屏首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllAKey_A0Value;
        em.ID = "eAllAKey_A0Value";
        em.value = "横屏首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllAKey_R1Value;
        em.ID = "eAllAKey_R1Value";
        em.value = "规划首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllAKey_MValue;
        em.ID = "eAllAKey_MValue";
        em.value = "车主服务";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAllAKey_LandValue;
        em.ID = "eAllAKey_LandValue";
        em.value = "横屏快捷首页";
        mStatis.put(em.ID, em);
        
        // K友
        em = new StatisItem();
        em.id = eKFriend_AValue;
        em.ID = "eKFriend_AValue";
        em.value = "竖屏首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eKFriend_A2Value;
        em.ID = "eKFriend_A2Value";
        em.value = "规划结果";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eKFriend_A1Value;
        em.ID = "eKFriend_A1Value";
        em.value = "导航";
        mStatis.put(em.ID, em);
        
        // 爆料
        em = new StatisItem();
        // Report scene values 2200 to 2203.
        em.id = eReport_NoMoveValue;
        em.ID = "eReport_NoMoveValue";
        em.value = "未行驶";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReport_More20Value;
        em.ID = "eReport_More20Value";
        em.value = "大于20KM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReport_Less20Value;
        em.ID = "eReport_Less20Value";
        em.value = "小于20KM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReport_NearByDestValue;
        em.ID = "eReport_NearByDestValue";
        em.value = "目的地500M";
        mStatis.put(em.ID, em);
        
        // 导航结束
        em = new StatisItem();
        // Navigation-end reaction values 2300 to 2302.
        em.id = eNaviEnd_CancelValue;
        em.ID = "eNaviEnd_CancelValue";
        em.value = "结束取消";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNaviEnd_LikeValue;
        em.ID = "eNaviEnd_LikeValue";
        em.value = "结束点赞";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNaviEnd_DislikeValue;
        em.ID = "eNaviEnd_DislikeValue";
        em.value = "结束不爽";
        mStatis.put(em.ID, em);
        
        // 规划结果
        em = new StatisItem();
        // Route-result values 2400 to 2405.
        em.id = eR1Route_NullValue;
        em.ID = "eR1Route_NullValue";
        em.value = "规划结果无";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eR1Route_NaviValue;
        em.ID = "eR1Route_NaviValue";
        em.value = "规划结果导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eR1Route_EmuValue;
        em.ID = "eR1Route_EmuValue";
        em.value = "规划结果模拟";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eR1Route_RoadSearchValue;
        em.ID = "eR1Route_RoadSearchValue";
        em.value = "规划结果沿途";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eR1Route_DetailValue;
        em.ID = "eR1Route_DetailValue";
        em.value = "规划结果详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eR1Route_BrowserValue;
        em.ID = "eR1Route_BrowserValue";
        em.value = "规划结果分段";
        mStatis.put(em.ID, em);
        
        // 竖屏首页
        em = new StatisItem();
        em.id = eA1Search_Value;
        em.ID = "eA1Search_Value";
        em.value = "一筐搜";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Near_Value;
        em.ID = "eA1Near_Value";
        em.value = "附近";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Go_Value;
        em.ID = "eA1Go_Value";
        em.value = "出发";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1More_Value;
        em.ID = "eA1More_Value";
        em.value = "更多";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Landscape_Value;
        em.ID = "eA1Landscape_Value";
        em.value = "横竖切换";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Map-control values 2600 to 2606 follow the 2500 block.
        em.id = eLocation_Value;
        em.ID = "eLocation_Value";
        em.value = "定位";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eZoomOut_Value;
        em.ID = "eZoomOut_Value";
        em.value = "缩小";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eZoomIn_Value;
        em.ID = "eZoomIn_Value";
        em.value = "放大";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSpeech_Value;
        em.ID = "eSpeech_Value";
        em.value = "语音";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAkey_Value;
        em.ID = "eAkey_Value";
        em.value = "一键通";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMapLay_Value;
        em.ID = "eMapLay_Value";
        em.value = "图层开关";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eRoadTraffic_Value;
        em.ID = "eRoadTraffic_Value";
        em.value = "路况开关";
        mStatis.put(em.ID, em);
        
        // 横屏首页
        em = new StatisItem();
        // Landscape home values 2700 to 2708.
        em.id = eA0Navi_Value;
        em.ID = "eA0Navi_Value";
        em.value = "导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Route_Value;
        em.ID = "eA0Route_Value";
        em.value = "规划";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Location_Value;
        em.ID = "eA0Location_Value";
        em.value = "定位";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Search_Value;
        em.ID = "eA0Search_Value";
        em.value = "查地址";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Near_Value;
        em.ID = "eA0Near_Value";
        em.value = "附近";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Akey_Value;
        em.ID = "eA0Akey_Value";
        em.value = "一键通";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Speech_Value;
        em.ID = "eA0Speech_Value";
        em.value = "语音";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Shortcut_Value;
        em.ID = "eA0Shortcut_Value";
        em.value = "快捷";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA0Landscape_Value;
        em.ID = "eA0Landscape_Value";
        em.value = "切换竖屏";
        mStatis.put(em.ID, em);
        
        // 手动结束导航距离
        em = new StatisItem();
        // Manual-exit distance buckets; these display names are what TCAgent shows for them.
        em.id = eManualExitNavi_Less100;
        em.ID = "eManualExitNavi_Less100";
        em.value = "小余100米";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eManualExitNavi_Less500;
        em.ID = "eManualExitNavi_Less500";
        em.value = "小余500米";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eManualExitNavi_Less1000;
        em.ID = "eManualExitNavi_Less1000";
        em.value = "小余1KM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eManualExitNavi_Less2000;
        em.ID = "eManualExitNavi_Less2000";
        em.value = "小余2KM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eManualExitNavi_Less5000;
        em.ID = "eManualExitNavi_Less5000";
        em.value = "小余5KM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eManualExitNavi_More5000;
        em.ID = "eManualExitNavi_More5000";
        em.value = "大于5KM";
        mStatis.put(em.ID, em);
        
        // Values 2900 to 3101 for the three conversion-rate events.
        em = new StatisItem();
        em.id = eLandscapeSearchGo_SearchValue;
        em.ID = "eLandscapeSearchGo_SearchValue";
        em.value = "查找";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eLandscapeSearchGo_GoValue;
        em.ID = "eLandscapeSearchGo_GoValue";
        em.value = "去这里";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eVerticalSearch_SearchValue;
        em.ID = "eVerticalSearch_SearchValue";
        em.value = "一筐搜";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eVerticalSearch_RouteValue;
        em.ID = "eVerticalSearch_RouteValue";
        em.value = "规划";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eVerticalSearch_NaviValue;
        em.ID = "eVerticalSearch_NaviValue";
        em.value = "导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePOIDetail_ListValue;
        em.ID = "ePOIDetail_ListValue";
        em.value = "列表";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePOIDetail_MapValue;
        em.ID = "ePOIDetail_MapValue";
        em.value = "地图";
        mStatis.put(em.ID, em);
        
        // 导航入口
        em = new StatisItem();
        // Navigation-entry values 3300 to 3303.
        em.id = eGoRoute_GoValue;
        em.ID = "eGoRoute_GoValue";
        em.value = "出发";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoRoute_RouteValue;
        em.ID = "eGoRoute_RouteValue";
        em.value = "规划结果";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoRoute_NaviValue;
        em.ID = "eGoRoute_NaviValue";
        em.value = "结果到导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eGoNavi_NaviValue;
        em.ID = "eGoNavi_NaviValue";
        em.value = "出发直接导航";
        mStatis.put(em.ID, em);
        
        // 导航中操作
        em = new StatisItem();
        // Guidance action values 3400 to 3418; sent with eNavi_Event, they go to Operate instead
        // of Event.
        em.id = eNavi_FullScreenValue;
        em.ID = "eNavi_FullScreenValue";
        em.value = "全屏引导";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_TMCValue;
        em.ID = "eNavi_TMCValue";
        em.value = "TMC开关";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RoadSearchValue;
        em.ID = "eNavi_RoadSearchValue";
        em.value = "沿途搜";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_ReportValue;
        em.ID = "eNavi_ReportValue";
        em.value = "爆料";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_MapViewValue;
        em.ID = "eNavi_MapViewValue";
        em.value = "地图视图切换";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_ZoomInValue;
        em.ID = "eNavi_ZoomInValue";
        em.value = "放大";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_ZoomOutValue;
        em.ID = "eNavi_ZoomOutValue";
        em.value = "缩小";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_SettingValue;
        em.ID = "eNavi_SettingValue";
        em.value = "设置";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RoadConditionValue;
        em.ID = "eNavi_RoadConditionValue";
        em.value = "偏好";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_BroadcastValue;
        em.ID = "eNavi_BroadcastValue";
        em.value = "路况播报";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_CameraValue;
        em.ID = "eNavi_CameraValue";
        em.value = "电子眼播报";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_MapRenderModeValue;
        em.ID = "eNavi_MapRenderModeValue";
        em.value = "白天黑夜";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WholeRoadValue;
        em.ID = "eNavi_WholeRoadValue";
        em.value = "全程";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_AddPassPosValue;
        em.ID = "eNavi_AddPassPosValue";
        em.value = "经由地";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RoadScaleValue;
        em.ID = "eNavi_RoadScaleValue";
        em.value = "标尺";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RoadListValue;
        em.ID = "eNavi_RoadListValue";
        em.value = "路况列表";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_KfreindIconValue;
        em.ID = "eNavi_KfreindIconValue";
        em.value = "K友图标";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_RoadIconValue;
        em.ID = "eNavi_RoadIconValue";
        em.value = "路况图标";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_HideJVValue;
        em.ID = "eNavi_HideJVValue";
        em.value = "隐藏JV";
        mStatis.put(em.ID, em);
        
      //web活动
        em = new StatisItem();
        // Web activity source values; several display names start with a space, and TCAgent
        // receives them exactly as written.
        em.id = eAct_Banner;
        em.ID = "eAct_Banner";
        em.value = " 活动banner(活动专区)";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_Navi_End;
        em.ID = "eAct_Navi_End";
        em.value = " 导航结束页按钮";
        mStatis.put(em.ID, em);	
        
        em = new StatisItem();
        em.id = eAct_HistoryBtn;
        em.ID = "eAct_HistoryBtn";
        em.value = "活动首页查看中奖记录按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_PushClick;
        em.ID = "eAct_PushClick";
        em.value = "push(从系统通知栏点击)";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_MsgBoxClick;
        em.ID = "eAct_MsgBoxClick";
        em.value = "消息盒子（从我的消息点击）";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_IndexPage;
        em.ID = "eAct_IndexPage";
         em.value = "活动首页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_HistoryFloat;
        em.ID = "eAct_HistoryFloat";
        em.value = "查看中奖记录浮层";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_NearBanner;
        em.ID = "eAct_NearBanner";
        em.value = "附近banner";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_HomeTips;
        em.ID = "eAct_HomeTips";
        em.value = "首页便利贴";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryBanner;
        em.ID = "eAct_LotteryBanner";
        em.value = "banner";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryNaviEnd;
        em.ID = "eAct_LotteryNaviEnd";
        em.value = "导航结束页按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryPush;
        em.ID = "eAct_LotteryPush";
        em.value = "Push";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryMsgBox;
        em.ID = "eAct_LotteryMsgBox";
        em.value = "消息盒子";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryShare;
        em.ID = "eAct_LotteryShare";
        em.value = "用户分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryNearBanner;
        em.ID = "eAct_LotteryNearBanner";
        em.value = "附近banner";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_LotteryTips;
        em.ID = "eAct_LotteryTips";
        em.value = "便利贴";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_ShareIndex;
        em.ID = "eAct_ShareIndex";
        em.value = "活动首页分享按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_SharePrize;
        em.ID = "eAct_SharePrize";
        em.value = "中奖页面分享按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_ShareHistory;
        em.ID = "eAct_ShareHistory";
        em.value = "中奖记录浮层按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_ShareClint;
        em.ID = "eAct_ShareClint";
        em.value = "客户端顶栏分享入口";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnHomeShare;
        em.ID = "eAct_BtnHomeShare";
        em.value = "活动首页分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnAllotShare;
        em.ID = "eAct_BtnAllotShare";
        em.value = "奖品分配页分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnWinShare;
        em.ID = "eAct_BtnWinShare";
        em.value = "中奖成功页分享";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnPartIn;
        em.ID = "eAct_BtnPartIn";
        em.value = "活动首页参与活动";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnGetPrize;
        em.ID = "eAct_BtnGetPrize";
        em.value = "领取奖品按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BtnActivePrize;
        em.ID = "eAct_BtnActivePrize";
        em.value = "激活奖品按钮";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_PageInputNO;
        em.ID = "eAct_PageInputNO";
        em.value = "输入手机号页";
        mStatis.put(em.ID, em);
 
        em = new StatisItem();
        em.id = eAct_PageAllotPrize;
        em.ID = "eAct_PageAllotPrize";
        em.value = "奖品分配页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_PageGetPrize;
        em.ID = "eAct_PageGetPrize";
        em.value = "领奖成功页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // eAct_BrowseBanner is also put again further down with the same fields.
        em.id = eAct_BrowseBanner;
        em.ID = "eAct_BrowseBanner";
        em.value = "活动专区浏览";
        mStatis.put(em.ID, em);
        
	/*      闪屏活动浏览以及点击统计  */
        em = new StatisItem();
        // Splash, tips and pop-up browse and click values.
        em.id = eAct_BrowseSplash;
        em.ID = "eAct_BrowseSplash";
        em.value = "闪屏活动展示";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_ClickSplash;
        em.ID = "eAct_ClickSplash";
        em.value = "闪屏活动点击";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BrowerIndex;
        em.ID = "eAct_BrowerIndex";
        em.value = "主界面tips浏览";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BrowerPopUp;
        em.ID = "eAct_BrowerPopUp";
        em.value = "主界面弹窗浏览";
        mStatis.put(em.ID, em);
        
        // put replaces any item already stored under the same key, so the last registration of a
        // key is what lookups return.
        em = new StatisItem();
        em.id = eAct_BrowseBanner;
        em.ID = "eAct_BrowseBanner";
        em.value = "活动专区浏览";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_ClickPopUp;
        em.ID = "eAct_ClickPopUp";
        em.value = "主界面弹窗点击";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_NaviDown;
        em.ID = "eAct_NaviDown";
        em.value = "导航结束页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eAct_BrowseNear;
        em.ID = "eAct_BrowseNear";
        em.value = "附近活动浏览";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();//导航中直接Clicked事件
        // Map-view, announcement-mode and along-route category values 5401 to 5434.
        em.id = eNavi_Map_M_Nor2D;
        em.ID = "eNavi_Map_M_Nor2D";
        em.value = "地图正北";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Map_M_2D;
        em.ID = "eNavi_Map_M_2D";
        em.value = "车头朝前";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Map_M_3D;
        em.ID = "eNavi_Map_M_3D";
        em.value = "3D视角";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Report_M_Concise;
        em.ID = "eNavi_Report_M_Concise";
        em.value = "简洁";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Report_M_Detail;
        em.ID = "eNavi_Report_M_Detail";
        em.value = "详细";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Report_M_Mute;
        em.ID = "eNavi_Report_M_Mute";
        em.value = "静音";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_GAS;
        em.ID = "eNavi_WS_GAS";
        em.value = "加油站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Toilet;
        em.ID = "eNavi_WS_Toilet";
        em.value = "厕所";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_ATM;
        em.ID = "eNavi_WS_ATM";
        em.value = "ATM";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_More;
        em.ID = "eNavi_WS_More";
        em.value = "更多";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Park;
        em.ID = "eNavi_WS_Park";
        em.value = "停车场";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Food;
        em.ID = "eNavi_WS_Food";
        em.value = "美食";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Hotel;
        em.ID = "eNavi_WS_Hotel";
        em.value = "酒店";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Scenic;
        em.ID = "eNavi_WS_Scenic";
        em.value = "景点";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Repair;
        em.ID = "eNavi_WS_Repair";
        em.value = "维修站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_vehicle_Repair;
        em.ID = "eNavi_WS_vehicle_Repair";
        em.value = "汽车维修";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Distribut_Station;
        em.ID = "eNavi_WS_Distribut_Station";
        em.value = "配货站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Filling_Station;
        em.ID = "eNavi_WS_Filling_Station";
        em.value = "加气站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Wheel_Fix;
        em.ID = "eNavi_WS_Wheel_Fix";
        em.value = "轮胎维修";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_WS_Check;
        em.ID = "eNavi_WS_Check";
        em.value = "超限检查站";
        mStatis.put(em.ID, em);
        
        // Search-result label values 1009 to 1011.
        em = new StatisItem();
        em.id = eSearchPOI_MapScriptValue;
        em.ID = "eSearchPOI_MapScriptValue";
        em.value = "地图标签";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_ListScriptValue;
        em.ID = "eSearchPOI_ListScriptValue";
        em.value = "列表标签";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchPOI_NaviValue;
        em.ID = "eSearchPOI_NaviValue";
        em.value = "导航";
        mStatis.put(em.ID, em);
        
        // Search-entry values 5501 to 5503.
        em = new StatisItem();
        em.id = eSearchEnter_HomePage;
        em.ID = "eSearchEnter_HomePage";
        em.value = "主页";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchEnter_Navi;
        em.ID = "eSearchEnter_Navi";
        em.value = "导航";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eSearchEnter_NearBy;
        em.ID = "eSearchEnter_NearBy";
        em.value = "搜附近";
        mStatis.put(em.ID, em);
        
        /*  KU share  */
        em = new StatisItem();
        // Friend-route source values 5511 to 5515.
        em.id = eKUShare_LongPress;
        em.ID = "eKUShare_LongPress";
        em.value = "地图长按";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eKUShare_POIDetail;
        em.ID = "eKUShare_POIDetail";
        em.value = "POI详情";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eKUShare_SearchResult;
        em.ID = "eKUShare_SearchResult";
        em.value = "搜索结果";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eKUShare_Click;
        em.ID = "eKUShare_Click";
        em.value = "单击地图";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eKUShare_MyLocation;
        em.ID = "eKUShare_MyLocation";
        em.value = "我的位置";
        mStatis.put(em.ID, em);

        // Search-result travel-mode values 5521 to 5523.
        em = new StatisItem();
        em.id = eSearchResult_NaviWay_Car;
        em.ID = "eSearchResult_NaviWay_Car";
        em.value = "驾车";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eSearchResult_NaviWay_Bus;
        em.ID = "eSearchResult_NaviWay_Bus";
        em.value = "公交";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eSearchResult_NaviWay_Walk;
        em.ID = "eSearchResult_NaviWay_Walk";
        em.value = "步行";
        mStatis.put(em.ID, em);
        
        /* carserver */
        em = new StatisItem();
        // Owner-service values; there is no entry for 5607.
        em.id = eCarServer_Akeycall;
        em.ID = "eCarServer_Akeycall";
        em.value = "一键通";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Query_Violation;
        em.ID = "eCarServer_Query_Violation";
        em.value = "违章查询";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Autoinsurance;
        em.ID = "eCarServer_Autoinsurance";
        em.value = "车险计算";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Priceevaluation;
        em.ID = "eCarServer_Priceevaluation";
        em.value = "车价评估";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Wireless;
        em.ID = "eCarServer_Wireless";
        em.value = "无线热联";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Bluetooth;
        em.ID = "eCarServer_Bluetooth";
        em.value = "蓝牙互联";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Station;
        em.ID = "eCarServer_Station";
        em.value = "配货站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Repair;
        em.ID = "eCarServer_Repair";
        em.value = "汽车维修";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Gas;
        em.ID = "eCarServer_Gas";
        em.value = "加气站";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Wheel;
        em.ID = "eCarServer_Wheel";
        em.value = "轮胎维修";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eCarServer_Check;
        em.ID = "eCarServer_Check";
        em.value = "超限检查站";
        mStatis.put(em.ID, em);
        
        /* toolbox */
        em = new StatisItem();
        // Toolbox values 5701 to 5707.
        em.id = eToolBox_Offmap;
        em.ID = "eToolBox_Offmap";
        em.value = "离线地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_OffenAddress;
        em.ID = "eToolBox_OffenAddress";
        em.value = "常用地点";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_Collect;
        em.ID = "eToolBox_Collect";
        em.value = "收藏夹";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_Qr;
        em.ID = "eToolBox_Qr";
        em.value = "扫一扫";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_Subway;
        em.ID = "eToolBox_Subway";
        em.value = "地铁图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_Carparam;
        em.ID = "eToolBox_Carparam";
        em.value = "货车参数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eToolBox_Checkcar;
        em.ID = "eToolBox_Checkcar";
        em.value = "授权查车";
        mStatis.put(em.ID, em);
        
      //货车忽略限行的统计方式
         
        em = new StatisItem();
        // Restriction set/not-set pairs for the parameter page, the result page and guidance.
        em.id = eNavi_Limit_Parm_Set;
        em.ID = "eNavi_Limit_Parm_Set";
        em.value = "货车参数设置忽略限行";
        mStatis.put(em.ID, em);
            
        em = new StatisItem();
        em.id = eNavi_Limit_Parm_NoSet;
        em.ID = "eNavi_Limit_Parm_NoSet";
        em.value = "货车参数设置不忽略限行";
        mStatis.put(em.ID, em);
                  
        em = new StatisItem();
        em.id = eNavi_Limit_Result_Set;
        em.ID = "eNavi_Limit_Result_Set";
        em.value = "结果参数设置忽略限行";
        mStatis.put(em.ID, em);
            
        em = new StatisItem();
        em.id = eNavi_Limit_Result_NoSet;
        em.ID = "eNavi_Limit_Result_NoSet";
        em.value = "结果参数设置不忽略限行";
        mStatis.put(em.ID, em);
            
        em = new StatisItem();
        em.id = eNavi_Limit_Navi_Set;
        em.ID = "eNavi_Limit_Navi_Set";
        em.value = "导航中设置忽略限行";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eNavi_Limit_Navi_NoSet;
        em.ID = "eNavi_Limit_Navi_NoSet";
        em.value = "导航中设置不忽略限行";
        mStatis.put(em.ID, em);
        
      //限重的统计方式
        
        em = new StatisItem();
        // Weight set/not-set pairs for the parameter and result pages.
        em.id = eNavi_RP_Weight_Parm_Set;
        em.ID = "eNavi_RP_Weight_Parm_Set";
        em.value = "路线规划货车参数设置重量参与";
        mStatis.put(em.ID, em);
            
        em = new StatisItem();
        em.id = eNavi_RP_Weight_Parm_NoSet;
        em.ID = "eNavi_RP_Weight_Parm_NoSet";
        em.value = "路线规划货车参数设置重量不参与";
        mStatis.put(em.ID, em);
                  
        em = new StatisItem();
        em.id = eNavi_RP_Weight_Result_Set;
        em.ID = "eNavi_RP_Weight_Result_Set";
        em.value = "路线规划结果参数设置重量参与";
        mStatis.put(em.ID, em);
            
        em = new StatisItem();
        em.id = eNavi_RP_Weight_Result_NoSet;
        em.ID = "eNavi_RP_Weight_Result_NoSet";
        em.value = "路线规划结果参数设置重量不参与";
        mStatis.put(em.ID, em);
        
        // 多端设备互联
        em = new StatisItem();
        // Device-link success values 6001 to 6006 and the reconnect count 6007.
        em.id = eMore_MULTI_CONECT_C550;
        em.ID = "eMore_MULTI_CONECT_C550";
        em.value = "与C550蓝牙成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_K380;
        em.ID = "eMore_MULTI_CONECT_K380";
        em.value = "与K380蓝牙成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_NW202;
        em.ID = "eMore_MULTI_CONECT_NW202";
        em.value = "与NW202蓝牙成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_HOT_SPOT;
        em.ID = "eMore_MULTI_CONECT_HOT_SPOT";
        em.value = "无线热联成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_XF_HUD;
        em.ID = "eMore_MULTI_CONECT_XF_HUD";
        em.value = "先锋HUD成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_HY_HUD;
        em.ID = "eMore_MULTI_CONECT_HY_HUD";
        em.value = "华阳HUD成功连接";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMore_MULTI_CONECT_C550_RECCOUNT;
        em.ID = "eMore_MULTI_CONECT_C550_RECCOUNT";
        em.value = "C550重连次数每半个小时统计";
        mStatis.put(em.ID, em);
        
        // City traffic map and subscription values, using the three-argument constructor.
        em = new StatisItem(eTraffic_See_TMC, "eTraffic_See_TMC", "城市简图");
        mStatis.put(em.ID, em);
        
        em = new StatisItem(eTraffic_SUB, "eTraffic_SUB", "路况订阅");
        mStatis.put(em.ID, em);
        
        // Main-screen click values 2505 to 2512, in the same block as 2500 to 2504.
        em = new StatisItem();
        em.id = eA1Click_Message;
        em.ID = "eA1Click_Message";
        em.value = "主界面消息盒子";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_Report;
        em.ID = "eA1Click_Report";
        em.value = "主界面报料";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoHome;
        em.ID = "eA1Click_GoHome";
        em.value = "地图-回家-放大";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoCompany;
        em.ID = "eA1Click_GoCompany";
        em.value = "地图-去公司-放大";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoHome_Cal;
        em.ID = "eA1Click_GoHome_Cal";
        em.value = "地图-回家-计算路径";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoCompany_Cal;
        em.ID = "eA1Click_GoCompany_Cal";
        em.value = "地图-去公司-计算路径";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoHome_Close;
        em.ID = "eA1Click_GoHome_Close";
        em.value = "地图-回家-关闭";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eA1Click_GoCompany_Close;
        em.ID = "eA1Click_GoCompany_Close";
        em.value = "地图-去公司-关闭";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Report click values 2204 to 2206, in the same block as 2200 to 2203.
        em.id = eReport_click_point;
        em.ID = "eReport_click_point";
        em.value = "主界面-报料-地点报错";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReport_click_new;
        em.ID = "eReport_click_new";
        em.value = "主界面-报料-新增地点";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eReport_click_feedback;
        em.ID = "eReport_click_feedback";
        em.value = "主界面-报料-意见反馈";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Personal-page values 6301 to 6308.
        em.id = eMy_Integral_Mall;
        em.ID = "eMy_Integral_Mall";
        em.value = "积分商城";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Click_Personal_Center;
        em.ID = "eMy_Click_Personal_Center";
        em.value = "个人中心";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Click_Setting;
        em.ID = "eMy_Click_Setting";
        em.value = "设置";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Click_Activity_list;
        em.ID = "eMy_Click_Activity_list";
        em.value = "我的-活动列表";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Click_Personal_Data;
        em.ID = "eMy_Click_Personal_Data";
        em.value = "我的-个人中心";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Contribution_newPoints;
        em.ID = "eMy_Contribution_newPoints";
        em.value = "我的-新增地点管理";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Contribution_merchant;
        em.ID = "eMy_Contribution_merchant";
        em.value = "我的-商家认领管理";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eMy_Contribution_feedback;
        em.ID = "eMy_Contribution_feedback";
        em.value = "我的-意见反馈";
        mStatis.put(em.ID, em);
        
        // 未加入统计表
        new StatisItem(eFunction_SeeAll, "eFunction_SeeAll", "我的-查看全部");
      
       //结伴游
        em = new StatisItem();
        // Team values 6401 to 6409; 6410 and 6411 are registered further down.
        em.id = eTeam_Click_Mute;
        em.ID = "eTeam_Click_Mute";
        em.value = "对讲静音点击次数";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eTeam_Req_Speeking;
        em.ID = "eTeam_Req_Speeking";
        em.value = "请求发言";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTeam_Req_Speeking_Sucess;
        em.ID = "eTeam_Req_Speeking_Sucess";
        em.value = "请求发言成功(开始讲话)";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eTeam_Click_Stop_Share;
        em.ID = "eTeam_Click_Stop_Share";
        em.value = "结束共享按钮点击次数";
        mStatis.put(em.ID, em);
        
        
        em = new StatisItem();
        em.id = eTeam_Click_Dismiss_Team;
        em.ID = "eTeam_Click_Dismiss_Team";
        em.value = "手动解散车队点击次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTeam_Click_OneKey_Call_Back_Teammate;
        em.ID = "eTeam_Click_OneKey_Call_Back_Teammate";
        em.value = "一键邀请离线队员归队点击次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTeam_Click_Join_Team_Link;
        em.ID = "eTeam_Click_Join_Team_Link";
        em.value = "通过链接加入结伴出行车队的次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTeam_Click_Share_Trip_In_Navi;
        em.ID = "eTeam_Click_Share_Trip_In_Navi";
        em.value = "导航时行程共享点击次数";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTeam_Share_H5_In_App;
        em.ID = "eTeam_Share_H5_In_App";
        em.value = "导航内调起分享H5";
        mStatis.put(em.ID, em);
        
        //统计功能是否使用
        em = new StatisItem();
        // Function-usage event 142 and friend values 6501 to 6507.
        em.id = eGood_Friend;
        em.ID = "eGood_Friend";
        em.value = "好友相关";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eFriend_Click_Good_Friend;
        em.ID = "eFriend_Click_Good_Friend";
        em.value = "好友按钮点击量次数统计";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eFriend_Click_Import_Friend_List;
        em.ID = "eFriend_Click_Import_Friend_List";
        em.value = "好友-点击导入通讯录统计";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eFriend_Click_Share_Into_Team_List;
        em.ID = "eFriend_Click_Share_Into_Team_List";
        em.value = "好友-行程共享按钮进入车队列表次数统计";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eFriend_Shareing_Into_Team;
        em.ID = "eFriend_Shareing_Into_Team";
        em.value = "好友-正在共享进入当前组队次数统计";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id =eFriend_Detail;
        em.ID = "eFriend_Detail";
        em.value ="好友详情";
        mStatis.put(em.ID, em);
        

        
        em = new StatisItem();
        em.id = eFriend_Click_Share_Trip;
        em.ID = "eFriend_Click_Share_Trip";
        em.value = "共享行程";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eFriend_Show_KFriend_Panel;
        em.ID = "eFriend_Show_KFriend_Panel";
        em.value = "点击图幅上k友次数统计";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Function-usage events 143 to 146.
        em.id = eAvoid_Route;
        em.ID = "eAvoid_Route";
        em.value = "实时避堵功能";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_Map;
        em.ID = "eShare_Map";
        em.value = "共享地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTogether_road;
        em.ID = "eTogether_road";
        em.value = "同路人";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePoi_Detail;
        em.ID = "ePoi_Detail";
        em.value = "poi详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Team values 6410 and 6411.
        em.id = eTeam_Navi_To_Team;
        em.ID = "eTeam_Navi_To_Team";
        em.value = "导航进入结伴游界面";
        mStatis.put(em.ID, em);
        
        
        em = new StatisItem();
        em.id = eTeam_Together_Speek;
        em.ID = "eTeam_Together_Speek";
        em.value = "发起对讲次数（同路人）";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Avoidance values 6601 and 6602.
        em.id = eAvoid_Route_Switch_Close;
        em.ID = "eAvoid_Route_Switch_Close";
        em.value = "设置中开关关闭";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // Callers must use this key with its leading w, exactly as the constant is spelled.
        em.id = wAvoid_Route_Use_New_Road;
        em.ID = "wAvoid_Route_Use_New_Road";
        em.value = "使用新路线";
        mStatis.put(em.ID, em);
        
        //地图分享统计
        em = new StatisItem();
        // Shared-map values 6701 to 6706.
        em.id = eShare_Map_My;
        em.ID = "eShare_Map_My";
        em.value = "我的地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_Map_Collection;
        em.ID = "eShare_Map_Collection";
        em.value = "收藏夹地图";
        mStatis.put(em.ID, em);

        em = new StatisItem();
        em.id = eShare_Map_Create_Map;
        em.ID = "eShare_Map_Create_Map";
        em.value = "创建地图";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_Map_Create_Map_Private;
        em.ID = "eShare_Map_Create_Map_Private";
        em.value = "设为私有";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eShare_Map_Detail;
        em.ID = "eShare_Map_Detail";
        em.value = "浏览详情";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        // A separate entry from eShare_Map_Collection above; the two keys differ only in spelling
        // and carry ids 6706 and 6702.
        em.id = eShare_Map_Colletcion;
        em.ID = "eShare_Map_Colletcion";
        em.value = "收藏共享地图";
        mStatis.put(em.ID, em);
        
        //poi交互统计
        em = new StatisItem();
        // POI detail values 6901, 6902, 6921 and 6922.
        em.id = ePoi_Detail_Discount;
        em.ID = "ePoi_Detail_Discount";
        em.value = "优惠";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePoi_Detail_Group;
        em.ID = "ePoi_Detail_Group";
        em.value = "团购";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePoi_Detail_Click_Discount;
        em.ID = "ePoi_Detail_Click_Discount";
        em.value = "点击优惠";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = ePoi_Detail_Click_Group;
        em.ID = "ePoi_Detail_Click_Group";
        em.value = "点击团购";
        mStatis.put(em.ID, em);
        
      //同路人相关
        em = new StatisItem();
        // Companion values 6801 and 6802, the last entries in the table.
        em.id = eTogether_Road_Use_Now;
        em.ID = "eTogether_Road_Use_Now";
        em.value = "导航中收到同路人弹框点击立即使用";
        mStatis.put(em.ID, em);
        
        em = new StatisItem();
        em.id = eTogether_Road_Stop_Share;
        em.ID = "eTogether_Road_Stop_Share";
        em.value = "导航中手动点击结束共享";
        mStatis.put(em.ID, em);
	}
	
	/**
	 * Behavior codes for POISearch's behavior argument, sent to SearchPOIDetail unchanged: List
	 * codes 1 to 5, Map codes 6 to 11 and Detail codes 12 to 18.
	 */
	public static class POIBehavior {
		public final static int ListScript = 1;
    	public final static int ListDetail = 2;
    	public final static int ListMap = 3;
    	public final static int ListRoute = 4;
    	public final static int ListNavi = 5;
    	public final static int MapScript = 6;
    	public final static int MapDetail = 7;
    	public final static int MapNear = 8;
    	public final static int MapShare = 9;
    	public final static int MapRoute = 10;
    	public final static int MapNavi = 11;
    	public final static int DetailMap = 12;
    	public final static int DetailRoute = 13;
    	public final static int DetailNavi = 14;
    	public final static int DetailNear = 15;
    	public final static int DetailShare = 16;
    	public final static int DetailCollect = 17;
    	public final static int DetailReport = 18;
    }
	
	/**
	 * Registration record: id goes to the engine, ID is the mStatis key and value is the name
	 * shown in TCAgent. The fields are mutable; init sets them right after construction.
	 */
	private static class StatisItem {
        protected int id;
        protected String ID;
        protected String value;
        
        /**
         * Empty defaults; init assigns all three fields before putting the item in the map.
         */
        public StatisItem() {
        	id = 0;
            ID = "";
            value = "";
        }

		/**
		 * Sets all three fields in one step: the second parameter becomes the lookup key and the
		 * third the display name, whatever their parameter names suggest.
		 */
		public StatisItem(int id, String eShareMapColletcion,
				String string) {
			this.id=id;
			this.ID=eShareMapColletcion;
			this.value=string;
		}
    }
}
