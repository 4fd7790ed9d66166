/*
 * Maps an integer dialog code to a title, a message and a list of options, then passes them to
 * HMIModeUtils.showAlert, which builds and shows the selectable alert. Most texts and option
 * arrays come from the app resources, and some are fixed Chinese strings written inline. A few
 * cases also read runtime state first: the Wi-Fi hotspot connection, the app start type, the first
 * stored route message or the last scanned QR URL. The three static showDialog overloads share one
 * code space. The first works out every text itself and returns the Dialog, the second takes its
 * message from the caller, and the third adds a style value, a status string and a count for
 * offline-map management. Two cases also store the shown dialog in a static field of another
 * class.
 */
package com.belbetra.navicm.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.cm.share.CldQrScanShare;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

/**
 * Holds only static constants and static methods and keeps no instance state, so callers never
 * create it. The codes above take the values 0 through 92, each used exactly once, but they are
 * declared out of numeric order, so check the whole list before choosing a new value. A switch
 * with two case labels of the same value does not compile, so codes handled by the same overload
 * must stay distinct.
 */
public class CldCustomDialogUtil {

    /**路线规划选项对话框*/
    public static final int DIALOG_ROUTEPLAN_TYPE = 0;
    /** 增加位置操作窗口*/
    public static final int DIALOG_ROUTEPLAN_ADDOPERATION = 1;
    /** 删除位置操作窗口*/
    public static final int DIALOG_ROUTEPLAN_DELETEOPERATION = 2;
    /**批量编辑地址操作*/
    public static final int DIALOG_M14_GROUP = 3;
    /** 清空全部路线规划确认对话框*/
    public static final int DIALOG_M18_CLEARALLROUTE = 4;
    /** 删除单条路线规划确认对话框*/
    public static final int DIALOG_M18_CLEARONEROUTE = 5;
    /**删除组操作*/
    public static final int DIALOG_M12_DELETEGROUP = 6;
    /**回家设置*/
    public static final int DIALOG_M2_TOHOME = 7;
    /**去公司设置*/
    public static final int DIALOG_M2_TOCOMPANY = 8;
    /**缓存清理*/
    public static final int DIALOG_M3_1_EMPTYCACHE = 9;
    /**历史记录*/
    public static final int DIALOG_M3_1_CLEARRECORD = 10;
    /**恢复出厂设置*/
    public static final int DIALOG_M3_1_RESTORESETTINGS = 11;
    /**恢复至软件默认状态*/
    public static final int DIALOG_M3_1_RESTORESTATE = 12;
    /**首次点击K-Cloud*/
    public static final int DIALOG_M3_2_FIRST_CLICKKCLOUD = 13;
    /**更多操作选择对话框*/
    public static final int DIALOG_M22_MOREOPERATION = 14;
    /**
     * Code 15. The first overload shows it with the set_through title, message and option array.
     */
    public static final int DIALOG_M22_SETTINGTHROUGHATION = 15;
    /**
     * Code 16. The first overload shows it with the add_through title, message and option array.
     */
    public static final int DIALOG_M22_ADDTHROUGHATION = 16;
    /**清除历史记录, 路线历史*/
    public static final int DIALOG_COMMON_CLEARNAVIHISORY = 17;
    /**清除历史记录, 搜索历史*/
    public static final int DIALOG_COMMON_CLEARSEARCHHISORY = 18;
    /**删除已经经过的路线*/
    public static final int DIALOG_NAVI_DELETE_PASSED = 19;
    /**删除单个收藏点和删除单条路线规划;删除批量地址内部信息*/
    public static final int DIALOG_M14_DELETEPOI = 20;
    /**删除所有收藏点和删除所有路线规划；删除分组的家 和公司地址信息*/
    public static final int DIALOG_M14_EMPTYPOI = 21;
    /**删除信息对话框*/
    public static final int DIALOG_MESSAGE_DELETE = 22;
    /**清空云消息对话框*/
    public static final int DIALOG_CLOUD_MESSAGE_EMPTY = 23;
    /**清空我的信息-个人消息*/
    public static final int DIALOG_OKEY_MESSAGE_EMPTY = 24;
    /**清空我的信息-系统消息*/
    public static final int DIALOG_SYSTEM_MESSAGE_EMPTY = 25;
    /**同步确认提示*/
    public static final int DIALOG_SYNCH_COLLECTED = 26;
    /**选择路线地点对话框*/
    public static final int DIALOG_ROUTEPLAN_CHOOSE_PLACE = 27;
    /**选择路线地点规划路线无效时*/
    public static final int DIALOG_ROUTEPLAN_CHOOSE_PASSED = 28;
    /**收藏点操作对话框*/
    public static final int DIALOG_M22_COLLECTEDACTION = 29;
    /**重命名对话框*/
    public static final int DIALOG_COLLECTED_RENAME_ACTION = 30;
    /**点击设为起点对话框*/
    public static final int DIALOG_B1_SETSTARTED = 31;
    /**点击设为目的地对话框*/
    public static final int DIALOG_B1_DESTINATION = 32;
    /**点击立即更新收藏夹对话框*/
    public static final int DIALOG_B1_UPDATECOLLECTATION = 33;
    /**使用手机网络下载离线地图提示*/
    public static final int DIALOG_DOWNLOAD_MOBILE = 34;
    /**没有足够的空闲空间*/
    public static final int DIALOG_DOWNLOAD_NO_FREE = 35;
    /**当前下载的离线地图是全国地图,是否覆盖当前省和直辖市的离线地图*/
    public static final int DIALOG_DOWNLOAD_COVER_NATIONAL = 36;
    /**当前下载的离线地图是某个省/直辖市地图,是否覆盖当前全国的离线地图*/
    public static final int DIALOG_DOWNLOAD_COVER_PROVINCE = 37;
    /**选择要设置的照片*/
    public static final int DIALOG_M24_MODIFY_USER_PHOTO = 38;
    /** 导航服务到期 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_TIMES_UP = 39;
    /** 导航服务判断当前无网络 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_NO_NETWORK = 40;
    /** 导航服务判断当前未登陆 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_NO_LOGIN = 41;
    /** 导航服务判断正在登陆 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_LOGINING = 42;
    /** 导航服务判断登陆失败 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_LOGIN_FAILED = 43;
    /** 导航服务判断当前帐号未购买 */
    public static final int DIALOG_CHECK_NAVI_SERVICE_NOT_BUY = 44;
    /** 导航服务到期兑换*/
    public static final int DIALOG_CHECK_NAVI_SERVICE_EXCHANGE = 45;
    /** 导航服务到期购买*/
    public static final int DIALOG_CHECK_NAVI_SERVICE_CASH_BUY = 46;
    /** 导航服务到期且无网络*/
    public static final int DIALOG_NAVI_TIMES_UP_NO_NETWORK = 47;
    /** 导航服务到期且用户未登陆*/
    public static final int DIALOG_NAVI_TIMES_UP_NO_LOGIN = 48;
    /** 导航服务到期且用户未购买*/
    public static final int DIALOG_NAVI_TIMES_UP_NOT_BUY = 49;
    /** 版本更新提示*/
    public static final int DIALOG_CHECK_UPDATE = 50;
    /** 用户删除OAuth登陆帐号提示*/
    public static final int DIALOG_DELETE_OAUTH = 51;
    /** 停止导航提示*/
    public static final int DIALOG_NAVI_STOPNAVI = 52;
    /** 3g/wifi切网提示*/
    public static final int DIALOG_SHOW_HOTSPOTS = 53;
    
    /** 退出程序提示  已经下载离线国家地图*/
    public static final int DIALOG_NAVI_EXITAPP_HAVE_DOWNLOAD = 54;
    /** 退出程序提示 */
    public static final int DIALOG_NAVI_EXITAPP = 55;
    /** 继续导航到目的地*/
    public static final int DIALOG_NAVI_CONTINUENAVI = 56;
    /** 导航邀请成功*/
    public static final int DIALOG_INVALID_SUCCESS = 57;
    /**正在送数据到设备*/
    public static final int DIALOG_SEND_DATA_DEVICE = 64;
    /**拨打电话*/
    public static final int DIALOG_CALL_PHONE = 65;
    /**车来接我*/
    public static final int DIALOG_CLD_AKEYCALL_DIAL = 66;
    /**有消息*/
    public static final int DIALOG_CLD_AKEYCALL_ASK_CHANGEORREMOVE = 67;
    /**解绑*/
    public static final int DIALOG_CLD_AKEYCALL_ASK_REMOVE = 68;
    /**已结束对话框*/
    public static final int DIALOG_CLD_AKEYCALL_DISABLE = 69;
    /**看目的地*/
    public static final int DIALOG_CLD_AKEYCALL_LOOK_DESTNATION = 70;
    /**无消息*/
    public static final int DIALOG_CLD_AKEYCALL_NO_MSG = 71;
    /**规划路线失败*/
    public static final int DIALOG_CLD_AKEYCALL_PLANROUD_FAIL = 83;
    
    /**APP需要重启*/
    public static final int DIALOG_APP_RESTART = 92;
    
    /**所有规划失败*/
    public static final int DIALOG_PLANROUTE_FAILED = 58;
    /**有已经规划成功，是否继续*/
    public static final int DIALOG_PLANROUTE_FAILED_GOON = 59;
    /** 没有定位无效数据*/
    public static final int DIALOG_COMMON_NOGPS = 60;
    
    /**
     * Code 61. Only the message-taking overload handles it, with the mode_map_intent_navi title
     * and options, so passing it to the returning overload shows nothing.
     */
    public static final int DIALOG_NAVI_INTENTNAVI = 61;
    /** 离线地图管理*/
    public static final int DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE = 62;
    /** 离线地图删除*/
    public static final int DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE_DELETE = 63;
    /** 导入地图成功提示重启应用*/
    public static final int DIALOG_OFFLINEMAP_DOWNLOAD_RESTART = 72;
    
    /** 扫描二维码地图版本和实际地图版本不一致提示*/
    public static final int DIALOG_QR_TIP_CURMAPVERSION_OLD = 74;
    /**
     * Code 75. The returning overload shows it with one fixed inline text and a single confirm
     * option.
     */
    public static final int DIALOG_QR_TIP_QRMAPVERSION_OLD = 75;
    
    /** 二维码打开提示*/
    public static final int DIALOG_QR_OPENURL = 73;
    
    /** 离线地图更新*/
    public static final int DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE_UPDATE = 76;
    
    /** 退出登录提示*/
    public static final int M24_DIALOG_LOGINOUT = 77;
    
    /** 设置路径方式 */
    public static final int DIALOG_CONNECTED_TYPE = 78;
    /** 设置路径方式 内容接入：连接设备提示 */
    public static final int DIALOG_CONNECTED_SUCCESS_OPEN = 79;
    /** 设置路径方式 内容接入：连接设备不提示*/
    public static final int DIALOG_CONNECTED_SUCCESS_NO= 80;
    
    /** 取消单个避让提示*/
    public static final int DIALOG_T3_CANCEL_AVOID = 81;
    /** 取消所有避让提示*/
    public static final int DIALOG_T3_CANCEL_ALL_AVOID = 82;
//-------------------------分享--------------------------  
    /**分享地点到设备*/
    public static final int DIALOG_PLACE_SHARE= 87;
    public static final int DIALOG_CLD_CLD_SHARE= 85;
    public static final int DIALOG_CLD_CLD_SHARE_CAR= 89;
    /**好友分享消息对话框*/
    public static final int DIALOG_CLD_CLD_SHARE_MSG= 86;
    public static final int DIALOG_CLD__SHARE_MAPVERSION= 88;
    /**
     * Code 90. The returning overload chooses between two option arrays depending on whether
     * WifiApOp reports a connection.
     */
    public static final int DIALOG_UMENG_ZXING_SHARE= 90;
   /**下载地图版本再次更新提示*/
    public static final int DIALOG_DOWNLOAD_UPDATE_QUANGUO= 91;
    /**
     * Code 84. The returning overload shows the senddata_device message and options with no title,
     * passing 0 and false as the trailing arguments.
     */
    public static final int DIALOG_NAVI_SENDDATA_DEVICE= 84;
    /**显示对话框并返回该对话框*/
    public static Dialog showDialog(Context context, int type,
                                    HMIModeUtils.OnAlertSelectId lister) {
        // Stays null unless a case assigns a showAlert result to it. The method therefore returns
        // null for a null context, for a code with no case here, for DIALOG_APP_RESTART, and for
        // DIALOG_CLD_AKEYCALL_LOOK_DESTNATION when no route message exists.
        Dialog customDialog = null;
        // Returns before any resource lookup, because context.getResources() would throw on null.
        if(context == null){
            return customDialog;
        }
        // Fetched once and shared by every branch of the switch.
        final Resources resources = context.getResources();
        // Starts as null, but every case that calls showAlert sets it first, either from a
        // resource array or from an inline literal.
        String[] items = null;
        // Java's definite-assignment rule forbids reading title or message before they are set.
        // Cases that want no title or no message therefore pass the literal null rather than the
        // variable.
        String title;
        String message;
        // Each case has the same shape: look up the texts, call showAlert with the code passed on
        // as the sixth argument, then break. The seventh argument (-1 or 0) and the boolean after
        // it vary from case to case and must be copied exactly when a case is added or changed.
        switch (type) {
        case DIALOG_ROUTEPLAN_TYPE:/**设置线路的优先级dialog*/
            /**线路类型*/
            title = resources.getString(R.string.routeplan_diaog_type_tile);
            message=null;
            // The option array sets the number and order of the choices shown. Index-based
            // handling elsewhere depends on this resource keeping its order.
            items = resources.getStringArray(R.array.routeplan_diaog_type);
            // The first three cases are option pickers. They pass -1 as the seventh argument and
            // true as the eighth.
            customDialog = HMIModeUtils.showAlert(context,
                    title, message, items, lister, type, -1,true);
            break;
        case DIALOG_ROUTEPLAN_ADDOPERATION:/**增加路线选项*/
            title = resources.getString(R.string.routeplan_diaog_operatation_tile);
            message=null;
            // Add and delete share the title resource and differ only in the option array they
            // load.
            items = resources.getStringArray(R.array.routeplan_diaog_add_operatation);
            customDialog = HMIModeUtils.showAlert(context,
                    title, message, items, lister, type, -1,true);
            break;
        case DIALOG_ROUTEPLAN_DELETEOPERATION:/**删除路线选项*/
            title = resources.getString(R.string.routeplan_diaog_operatation_tile);
            message=null;
            items = resources.getStringArray(R.array.routeplan_diaog_delete_operatation);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type, -1,true);
            break;
        case DIALOG_M14_GROUP:
            // Batch address editing. The title comes from edit_address_message and there is no
            // message line.
            title=resources.getString(R.string.edit_address_message);
            message=null;
            items=resources.getStringArray(R.array.edit_address);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type, -1,true);
            break;
        case DIALOG_M18_CLEARALLROUTE:
            // Clear-all, delete-one and delete-group confirmations pass 0 as the seventh argument,
            // where the option pickers above pass -1.
            title=resources.getString(R.string.comfirm_empty_message);
            message=null;
            items=resources.getStringArray(R.array.conmfirm_empty);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M18_CLEARONEROUTE:
            title=resources.getString(R.string.comfirm_delete_message);
            message=null;
            items=resources.getStringArray(R.array.conmfirm_delete);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M12_DELETEGROUP:
            title=resources.getString(R.string.comfirm_delete_group);
            message=null;
            items=resources.getStringArray(R.array.conmfirm_delete_group);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M2_TOHOME:
            // Home and company settings load the same Offenaddress_dialog array and differ only by
            // title.
            title=resources.getString(R.string.Offen_home_message);
            message=null;
            items=resources.getStringArray(R.array.Offenaddress_dialog);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M2_TOCOMPANY:
            title=resources.getString(R.string.Offen_company_message);
            message=null;
            items=resources.getStringArray(R.array.Offenaddress_dialog);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M3_1_EMPTYCACHE:
            // The four M3_1 cases use numbered resource sets, dialog0 through dialog3, and each
            // loads a title, a message and an option array. A new variant in this group should
            // follow the same numbering.
            title=resources.getString(R.string.system_init_dialog0_title_str);
            message=resources.getString(R.string.system_init_dialog0_message);
            items=resources.getStringArray(R.array.system_initializtion_dialog0);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M3_1_CLEARRECORD:
            title=resources.getString(R.string.system_init_dialog1_title_str);
            message=resources.getString(R.string.system_init_dialog1_message);
            items=resources.getStringArray(R.array.system_initializtion_dialog1);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M3_1_RESTORESETTINGS:
            title=resources.getString(R.string.system_init_dialog2_title_str);
            message=resources.getString(R.string.system_init_dialog2_message);
            // The restore-settings case uses the dialog2 set. Its order among the four M3_1 cases
            // matches codes 9 to 12.
            items=resources.getStringArray(R.array.system_initializtion_dialog2);
          
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M3_1_RESTORESTATE:
            title=resources.getString(R.string.system_init_dialog3_title_str);
            message=resources.getString(R.string.system_init_dialog3_message);
            items=resources.getStringArray(R.array.system_initializtion_dialog3);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message,items, lister, type,0,true);
            break;
        case DIALOG_M3_2_FIRST_CLICKKCLOUD:
            // title is never set in this case, so the null literal is passed below in its place.
            message=resources.getString(R.string.kcloud__message);
            items=resources.getStringArray(R.array.kcloud__dialog);
            customDialog = HMIModeUtils.showAlert(context,
                    null,message,items, lister, type,0,true);
            break;
        case DIALOG_M22_MOREOPERATION:
            // More-operations picker. It has a title and options but passes a null message, with
            // -1 and true.
            title = resources.getString(R.string.operation_more_title_str);
            items = resources.getStringArray(R.array.kcode_operation_more);
            customDialog = HMIModeUtils.showAlert(context,
                    title, null, items, lister, type,
                    -1,true);
        break;
        case DIALOG_M22_SETTINGTHROUGHATION:
            title = resources.getString(R.string.set_through_title);
            message= resources.getString(R.string.set_through_message);
            items = resources.getStringArray(R.array.set_through);
            customDialog = HMIModeUtils.showAlert(context,
                    title, message, items, lister, type, -1,true);
            break;
        case DIALOG_M22_ADDTHROUGHATION:
            // Same structure as the setting case above, with the add_through resources in place of
            // set_through.
            title = resources.getString(R.string.add_through_title);
            message= resources.getString(R.string.add_through_message);
            items = resources.getStringArray(R.array.add_through);
            customDialog = HMIModeUtils.showAlert(context,
                    title, message, items, lister, type, -1,true);
            break;
        case DIALOG_COMMON_CLEARNAVIHISORY:
            // Route history and search history clearing share this title resource and differ only
            // by option array.
            title = resources.getString(R.string.common_cleat_navihistory_title);
            items = resources.getStringArray(R.array.common_cleat_navihistory);
            customDialog = HMIModeUtils.showAlert(context,
                    title, null, items, lister, type,
                    0,true);
            break;
        case DIALOG_COMMON_CLEARSEARCHHISORY:
            title = resources.getString(R.string.common_cleat_navihistory_title);
            items = resources.getStringArray(R.array.common_cleat_searchhistory);
            customDialog = HMIModeUtils.showAlert(context,
                    title, null, items, lister, type,
                    0,true);
            break;  
        case DIALOG_M14_DELETEPOI:
            // Reuses the comfirm_delete_message title that DIALOG_M18_CLEARONEROUTE and
            // DIALOG_MESSAGE_DELETE also load. Changing that string changes all three dialogs.
            title = resources.getString(R.string.comfirm_delete_message);
            items = resources.getStringArray(R.array.conmfirm_poi_delete);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_M14_EMPTYPOI:
            // Empty-all confirmation for saved points. It uses its own title and array, passing 0
            // and true like the other confirmations.
            title = resources.getString(R.string.comfirm_empty_poi_message);
            items = resources.getStringArray(R.array.conmfirm_poi_empty);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_MESSAGE_DELETE:
            title = resources.getString(R.string.comfirm_delete_message);
            items = resources.getStringArray(R.array.conmfirm_message_delete);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_CLOUD_MESSAGE_EMPTY:
            // The cloud, personal and system message clearing cases share one title and differ
            // only by their option arrays.
            title = resources.getString(R.string.comfirm_empty_message_message);
            items = resources.getStringArray(R.array.conmfirm_cloud_msg_empty);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_OKEY_MESSAGE_EMPTY:
            title = resources.getString(R.string.comfirm_empty_message_message);
            items = resources.getStringArray(R.array.conmfirm_okey_msg_empty);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_SYSTEM_MESSAGE_EMPTY:
            title = resources.getString(R.string.comfirm_empty_message_message);
            items = resources.getStringArray(R.array.conmfirm_system_msg_empty);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_SYNCH_COLLECTED:
            // Unlike its neighbours, the sync confirmation passes false as the last argument.
            title = resources.getString(R.string.set_synch_title);
            message = resources.getString(R.string.set_synch_message);
            items = resources.getStringArray(R.array.set_synch);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;
        case DIALOG_ROUTEPLAN_CHOOSE_PLACE:
            // Choose-place and choose-passed both show only a title and options, with -1 and true.
            title = resources.getString(R.string.routeplan_choose_place);
            items = resources.getStringArray(R.array.routeplan_choose_place_operatation);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,true);
            break;
        case DIALOG_ROUTEPLAN_CHOOSE_PASSED:
            title = resources.getString(R.string.routeplan_choose_passed);
            items = resources.getStringArray(R.array.routeplan_choose_passed_operatation);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,true);
            break;
        case DIALOG_M22_COLLECTEDACTION:
            // Saved-point action dialog with title, message and options.
            title = resources.getString(R.string.kcode_collected_title);
            message = resources.getString(R.string.kcode_collected_message);
            items = resources.getStringArray(R.array.kcode_collected);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_COLLECTED_RENAME_ACTION:
            // The rename dialog is built the same way as any other here: showAlert receives only
            // the rename title, message and option array.
            title = resources.getString(R.string.rename_collected_title);
            message = resources.getString(R.string.rename_collected_message);
            items = resources.getStringArray(R.array.rename_collected);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_B1_SETSTARTED:
            // Set-start, set-destination and update-favourites confirmations follow the same
            // title, message and items pattern, with -1 and true.
            title = resources.getString(R.string.set_started_title);
            message = resources.getString(R.string.set_started_message);
            items = resources.getStringArray(R.array.set_started);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_B1_DESTINATION:
            title = resources.getString(R.string.set_destination_title);
            message = resources.getString(R.string.set_destination_message);
            items = resources.getStringArray(R.array.set_destination);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_B1_UPDATECOLLECTATION:
            title = resources.getString(R.string.set_collect_update_title);
            message = resources.getString(R.string.set_collect_update_message);
            items = resources.getStringArray(R.array.set_update);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_DOWNLOAD_MOBILE:/**提示使用手机网络下载*/
            // Mobile-network download prompt. Its texts come from the consumption_traffic_tips
            // resources.
            title = resources.getString(R.string.consumption_traffic_tips_title);
            message = resources.getString(R.string.consumption_traffic_tips_msg);
            items = resources.getStringArray(R.array.consumption_traffic_tips_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_DOWNLOAD_NO_FREE:/**没有足够的空闲空间*/
            // Shown when free space is too low. The download_nofree resources supply title,
            // message and options.
            title = resources.getString(R.string.download_nofree_title);
            message = resources.getString(R.string.download_nofree_msg);
            items = resources.getStringArray(R.array.download_nofree_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_DOWNLOAD_COVER_NATIONAL:/**覆盖当前全国地图*/
            // The national and province overwrite prompts load the same download_map_item array
            // and differ only in title and message.
            title = resources.getString(R.string.download_national_map_title);
            message = resources.getString(R.string.download_national_map_msg);
            items = resources.getStringArray(R.array.download_map_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_DOWNLOAD_COVER_PROVINCE:/**覆盖当前省*/
            title = resources.getString(R.string.download_province_map_title);
            message = resources.getString(R.string.download_province_map_msg);
            items = resources.getStringArray(R.array.download_map_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_M24_MODIFY_USER_PHOTO:/**个人设置-修改图片*/
            // Photo source picker. It has a title and options but no message.
            title = resources.getString(R.string.modify_user_photo_title);
            items = resources.getStringArray(R.array.modify_user_photo_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_TIMES_UP:
            /**判断服务到期*/
            title = resources.getString(R.string.check_navi_service_times_up_navi_title);
            message = resources.getString(R.string.check_navi_service_times_up_navi_message);
            items = resources.getStringArray(R.array.check_navi_service_times_up_navi_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_NO_NETWORK:
            // No-network variant of the service check.
            title = resources.getString(R.string.check_navi_service_no_network_title);
            message = resources.getString(R.string.check_navi_service_no_network_message);
            items = resources.getStringArray(R.array.check_navi_service_no_network_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_NO_LOGIN:
            // Not-logged-in variant of the service check.
            title = resources.getString(R.string.check_navi_service_no_login_title);
            message = resources.getString(R.string.check_navi_service_no_login_message);
            items = resources.getStringArray(R.array.check_navi_service_no_login_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_LOGINING:
            // Logging-in variant of the service check.
            title = resources.getString(R.string.check_navi_service_logining_title);
            message = resources.getString(R.string.check_navi_service_logining_message);
            items = resources.getStringArray(R.array.check_navi_service_logining_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_LOGIN_FAILED:
            // Login-failed variant of the service check.
            title = resources.getString(R.string.check_navi_service_login_failed_title);
            message = resources.getString(R.string.check_navi_service_login_failed_message);
            items = resources.getStringArray(R.array.check_navi_service_login_failed_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_NOT_BUY:
            // Not-purchased variant of the service check.
            title = resources.getString(R.string.check_navi_service_not_buy_title);
            message = resources.getString(R.string.check_navi_service_not_buy_message);
            items = resources.getStringArray(R.array.check_navi_service_not_buy_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_EXCHANGE:
            title = resources.getString(R.string.check_navi_service_expire_title);
            message = resources.getString(R.string.check_navi_service_expire_title);
            items = resources.getStringArray(R.array.check_navi_service_expire_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CHECK_NAVI_SERVICE_CASH_BUY:
            // Cash purchase variant of the service check, with its own resource set.
            title = resources.getString(R.string.check_navi_service_cash_buy_title);
            message = resources.getString(R.string.check_navi_service_cash_buy_message);
            items = resources.getStringArray(R.array.check_navi_service_cash_buy_items);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_NAVI_TIMES_UP_NO_NETWORK:
            // The three TIMES_UP variants that follow pass false as the last argument, while the
            // CHECK_NAVI_SERVICE cases above pass true.
            title = resources.getString(R.string.dialog_navi_times_up_no_network_title);
            message = resources.getString(R.string.dialog_navi_times_up_no_network_message);
            items = resources.getStringArray(R.array.dialog_navi_times_up_no_network_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;
        case DIALOG_NAVI_TIMES_UP_NO_LOGIN:
            // Expired and not logged in.
            title = resources.getString(R.string.dialog_navi_times_up_no_login_title);
            message = resources.getString(R.string.dialog_navi_times_up_no_login_message);
            items = resources.getStringArray(R.array.dialog_navi_times_up_no_login_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;
        case DIALOG_NAVI_TIMES_UP_NOT_BUY:
            // Expired and not purchased.
            title = resources.getString(R.string.dialog_navi_times_up_not_buy_title);
            message = resources.getString(R.string.dialog_navi_times_up_not_buy_message);
            items = resources.getStringArray(R.array.dialog_navi_times_up_not_buy_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;
        case DIALOG_CHECK_UPDATE:
            // This overload shows the update_version_msg resource. The message-taking overload
            // shows the same code with caller text instead.
            title = resources.getString(R.string.update_version_title);
            message = resources.getString(R.string.update_version_msg);
            items = resources.getStringArray(R.array.update_version_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_DELETE_OAUTH:
            /** 确定要移除该授权吗？*/
            title = resources.getString(R.string.delete_oauth_title);
            items = resources.getStringArray(R.array.delete_oauth_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,true);
            break;
        case DIALOG_NAVI_STOPNAVI:/**是否要退出硬导航*/
            /** 确定要离开导航吗？*/
            title = "";
            /** 非普通启动方式时使用另一组选项*/
            if (NaviAppCtx.getAppStartType() != 0) {
                items = resources.getStringArray(R.array.navi_stop_navi_item1);
            }else{
                items = resources.getStringArray(R.array.navi_stop_navi_item);
            }
            // Stop-navigation passes 0 and true, like the exit-app confirmations below.
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
            
        case DIALOG_NAVI_EXITAPP:  /**是否要退出软件*/
            /** 确定要离开导航吗？*/
            title = resources.getString(R.string.navi_exit_navi_title);
            items = resources.getStringArray(R.array.navi_exit_navi_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    0,true);
            break;
        case DIALOG_NAVI_EXITAPP_HAVE_DOWNLOAD:  /**是否要退出软件  退出出现下载离线界面*/
            /** 确定要离开导航吗？*/
            title = resources.getString(R.string.navi_exit_navi_title);
            // When offline data has been downloaded, the exit prompt adds a message line and loads
            // its own option array.
            message = resources.getString(R.string.navi_ext_have_download_content);
            items = resources.getStringArray(R.array.navi_exit_navi_item_have_download);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    0,true);
            break;
        case DIALOG_INVALID_SUCCESS:
            // Invitation success notice, passing -1 and false.
            title=resources.getString(R.string.Invitation_suceess_title);
            message=resources.getString(R.string.Invitation_suceess_content);
            items=resources.getStringArray(R.array.Invitation_suceess_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;
        case DIALOG_CLD_AKEYCALL_DIAL://拨打车来接的电话
            // No title. The message is the configured server-domain entry at index 11 from
            // CldKConfigAPI, formatted by HMIModeUtils.PhoneNumberFormatter.
            message = HMIModeUtils.PhoneNumberFormatter(CldKConfigAPI.getInstance().getSvrDomain(11));
            items = resources.getStringArray(R.array.cld_akeycall_dial);
            customDialog = HMIModeUtils.showAlert(context,
                    null, message, items, lister, type,
                    -1,true);
            break;
        case DIALOG_CLD_AKEYCALL_ASK_CHANGEORREMOVE:
            // Shows only options, with no title or message, passing 0 and true.
            items = resources.getStringArray(R.array.cld_akeycall_ask_changeorremove);
            customDialog = HMIModeUtils.showAlert(context,
                    null, null, items, lister, type,
                    0,true);
            break;
        case DIALOG_CLD_AKEYCALL_ASK_REMOVE:
            items = resources.getStringArray(R.array.cld_akeycall_ask_remove);
            customDialog = HMIModeUtils.showAlert(context,
                    "解除手机号", "确定解除手机号", items, lister, type,
                    0,true);
            break;
        case DIALOG_CLD_AKEYCALL_DISABLE:
            // Single-option array built inline, so this dialog has one choice at index 0.
            items = new String[]{"确定"};
            customDialog = HMIModeUtils.showAlert(context,
                    "提示", "一键通服务体验已结束", items, lister, type,
                    -1,true);
            break;
        case DIALOG_CLD_AKEYCALL_LOOK_DESTNATION:
            // With an empty route message list no dialog is built, customDialog stays null, and
            // the method returns null.
            if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
                // Only the first entry of the list is shown. The list getter is called twice, once
                // for the size check and once here.
                CldMyNewsgroup.RouteNewsinfo routeNewsinfo = CldMyRouteNews.GetWholeNewsList().get(0);
                HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
                // Builds a world point from the destination's EndPoint_lx and EndPoint_ly so
                // HPCommonAPI.worldToKCode can turn it into a code string.
                HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                point.setX(routeNewsinfo.EndPoint_lx);
                point.setY(routeNewsinfo.EndPoint_ly);
                // The grouping below takes substrings up to index 9, so kCode must have at least
                // nine characters or substring throws StringIndexOutOfBoundsException. For
                // example, "ABCDEFGHI" becomes "ABC DEF GHI", and anything past the ninth
                // character is dropped.
                String kCode = commonapi.worldToKCode(point);
                /** K码按三位一组显示*/
                String kCodeShow = kCode.substring(0, 3) + " " + kCode.substring(3, 6) + " " + kCode.substring(6, 9);
                items = resources.getStringArray(R.array.cld_akeycall_look_destination);
                // Uses the showAlert_akeycall variant, which takes the destination name and the
                // grouped code as two separate texts after the fixed title.
                customDialog = HMIModeUtils.showAlert_akeycall(context,
                        "收到目的地(来自一键通)", routeNewsinfo.EndPoint_name, kCodeShow, items, lister, type,
                        -1,true);
            }
            break;
        case DIALOG_CLD_AKEYCALL_NO_MSG:
            // Single inline confirm option with a fixed message and no title.
            items = new String[]{"确定"};
            customDialog = HMIModeUtils.showAlert(context,
                    null, "暂未收到一键通消息，稍后尝试。", items, lister, type,
                    -1,true);
            break;
        case DIALOG_OFFLINEMAP_DOWNLOAD_RESTART: /**离线地图导入*/
            // Completion notice for an imported offline map, passing -1 and false.
            title = resources.getString(R.string.download_finish_title);
            message = resources.getString(R.string.download_finish_content);
            items = resources.getStringArray(R.array.download_finish_item);
            customDialog = HMIModeUtils.showAlert(context,
                        title,message, items, lister, type,
                        -1,false);
            // The same dialog is also kept in the static
            // CldOffLineMapDownLoadService.appRestartDialog, so the service can reach it after
            // this method returns it.
            CldOffLineMapDownLoadService.appRestartDialog = customDialog;
            break;
        case DIALOG_QR_OPENURL:
            // Two inline options: index 0 is open and index 1 is cancel.
            items = new String[]{"打开","取消"};
            // Reads the static CldQrScanShare.QRurl. It must be set before this code is requested,
            // because length() is called on it next.
            String urlClike = CldQrScanShare.QRurl;
            /** 链接过长时截断显示*/
            if(urlClike.length()>25){
                // A URL longer than 25 characters is cut to its first 25 characters plus "?". For
                // example, a 40-character URL displays as 26 characters, while one of exactly 25
                // is shown unchanged.
                urlClike = CldQrScanShare.QRurl.substring(0, 25)+"?";
            }
            customDialog = HMIModeUtils.showAlert(context,
                        null, "是否打开连接:"+urlClike, items, lister, type,
                        -1,true);
            break;
        case DIALOG_QR_TIP_CURMAPVERSION_OLD:
            /**当前使用的地图版本过旧*/
            items = new String[1];
            // One fixed confirm option. The message text is inline.
            items[0] = "确定"; 
            customDialog = HMIModeUtils.showAlert(context,
                null, "当前使用的地图版本过旧,可能引起查看的路线有所不同,请更新地图。", items, lister, type,
                        -1,true);
            break;
        case DIALOG_QR_TIP_QRMAPVERSION_OLD:
        /**另一个地图版本过低*/
            items = new String[1];
            // Same single-option layout as the case above, with a different inline message.
            items[0] = "确定"; 
            customDialog = HMIModeUtils.showAlert(context,
                null, "路线来自旧版本地图,可能引起查看的地图有所不同。", items, lister, type,
                -1,true);
            break;
        case M24_DIALOG_LOGINOUT:
            // Logout confirmation. It has a title and options, no message, and passes false as the
            // last argument.
            title = resources.getString(R.string.M24_SURE_but_LOGINOUT);
            items = resources.getStringArray(R.array.M24_but_SURE_LOGINOUT_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,false);
            break;  
            
        case DIALOG_CONNECTED_TYPE:
            title = resources.getString(R.string.send_navigation_title);
            message = resources.getString(R.string.send_navigation_content);
            // Reuses the routeplan_diaog_type array from the first case, but with the
            // send_navigation title and message.
            items = resources.getStringArray(R.array.routeplan_diaog_type);
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    -1,false);
            break;  
        case DIALOG_CONNECTED_SUCCESS_OPEN:
            items = new String[1];
            // Single confirm option. The message comes from the connected_success_open resource,
            // passing 0 and true.
            items[0] = "确定";
            customDialog = HMIModeUtils.showAlert(context,
                    null,resources.getString(R.string.connected_success_open), items, lister, type,
                    0,true);
            break;  
        case DIALOG_CONNECTED_SUCCESS_NO:
            items = new String[2];
            // Two inline options, open at index 0 and cancel at index 1, passing -1 and false.
            items[0] = "开启";
            items[1] = "取消";
            customDialog = HMIModeUtils.showAlert(context,
                    null,resources.getString(R.string.connected_success_no), items, lister, type,
                    -1,false);
            break;  
        case DIALOG_T3_CANCEL_AVOID:
            title = resources.getString(R.string.mode_t3_cancel_avoid_title);
            // Both avoid-cancel cases reuse the check_navi_service_times_up_navi_item array, so
            // editing that resource changes these dialogs too.
            items = resources.getStringArray(R.array.check_navi_service_times_up_navi_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,false);
            break;
        case DIALOG_T3_CANCEL_ALL_AVOID:
            title = resources.getString(R.string.mode_t3_cancel_all_avoid_title);
            // All-avoid variant. It differs from the single one only by title.
            items = resources.getStringArray(R.array.check_navi_service_times_up_navi_item);
            customDialog = HMIModeUtils.showAlert(context,
                    title,null, items, lister, type,
                    -1,false);
            break;
        case DIALOG_CLD_AKEYCALL_PLANROUD_FAIL:
            title=resources.getString(R.string.akeycall_planroud_fail_dialog_titile);
            message=resources.getString(R.string.akeycall_planroud_fail_dialog_msg);
            items = resources.getStringArray(R.array.akeycall_planroud_fail_dialog_item);
            // Route planning failure. It passes 0 and false.
            customDialog = HMIModeUtils.showAlert(context,
                    title,message, items, lister, type,
                    0,false);
            break;
        case DIALOG_NAVI_SENDDATA_DEVICE:
            // No title. The message and options come from the senddata_device resources.
            message = resources.getString(R.string.senddata_device_msg);
            items = resources.getStringArray(R.array.senddata_device_item);
            customDialog = HMIModeUtils.showAlert(context,
                    null, message, items, lister, type,0,false);
            break;  
        case DIALOG_PLACE_SHARE:
            // WifiApOp.isConnected() is checked once, when the dialog is built, so the options
            // shown do not change if the connection changes while the dialog is open.
            if(WifiApOp.isConnected()){
                items = resources.getStringArray(R.array.wifi_place_share_item);
            }else{
                items = resources.getStringArray(R.array.place_share_item);
            }
            customDialog = HMIModeUtils.showAlert(context,
                    null, null, items, lister, type,
                    -1,true);
            break;  
        case DIALOG_UMENG_ZXING_SHARE:
            // Same connection check as the place-share case, choosing between its own two option
            // arrays.
            if(WifiApOp.isConnected()){
                items = resources.getStringArray(R.array.wifi_umeng_zxing_share_item);
            }else{
                items = resources.getStringArray(R.array.umeng_zxing_share_item);
            }
            customDialog = HMIModeUtils.showAlert(context,
                    null, null, items, lister, type,
                    -1,true);
            break;  
        case DIALOG_DOWNLOAD_UPDATE_QUANGUO:/**下载地图版本再次更新提示*/
            // Asks again about the national map version update, passing -1 and true.
            title = resources.getString(R.string.download_update_titile);
            message = resources.getString(R.string.download_update_quanguo_msg);
            items = resources.getStringArray(R.array.download_update_item);
            customDialog = HMIModeUtils.showAlert(context,
                        title,message, items, lister, type,-1,true);
            break;
        case DIALOG_APP_RESTART: /**导航服务接口返回需要重启*/
            title = resources.getString(R.string.app_restart_title);
            message = resources.getString(R.string.app_restart_content);
            items = resources.getStringArray(R.array.app_restart_item);
            // The result goes to HMIModeUtils.appRestartDialog and not to customDialog, so this
            // overload returns null for this code. Callers reach the dialog through that static
            // field.
            HMIModeUtils.appRestartDialog = HMIModeUtils.showAlert(context,
                        title,message, items, lister, type,
                        -1,false);
            break;
        // Codes with no case here, including those handled only by the other overloads, show
        // nothing and return null.
        default:
            break;
        }
        return customDialog;
    }
    
    /**
     * Caller-supplied message variant. It returns nothing, and the showAlert result is discarded.
     * A null context or a code not listed here shows nothing. DIALOG_CHECK_UPDATE also appears in
     * the returning overload, but here it shows the caller's text and passes false as the last
     * argument.
     */
    public static void showDialog(Context context, String message, int type,
            HMIModeUtils.OnAlertSelectId listener){
        if(context == null){
            return;
        }
        // Every case sets its option array before showAlert is called.
        String[] items = null;
        // Each case sets title before use, except DIALOG_CALL_PHONE, which passes a null title
        // directly.
        String title;
        Resources resources = context.getResources();
        switch(type){
            case DIALOG_CHECK_UPDATE:
                // The title and options come from resources, while the message is the caller's
                // text, shown as given.
                title = resources.getString(R.string.update_version_title);
                items = resources.getStringArray(R.array.update_version_item);
                HMIModeUtils.showAlert(context,
                        title,message, items, listener, type,
                        -1,false);
                break;
            case DIALOG_NAVI_CONTINUENAVI:
                // Continue-navigation prompt. The caller's message is placed under the mode_a1
                // title.
                title=resources.getString(R.string.mode_a1_continue_navi_title);
                items=resources.getStringArray(R.array.mode_a1_continue_navi_item);
                HMIModeUtils.showAlert(context,
                        title,message, items, listener, type,
                        -1,false);
                break;
            case DIALOG_PLANROUTE_FAILED:
                // Planning failure. The caller's message explains the failure under a fixed
                // resource title.
                title=resources.getString(R.string.common_plan_route_dialogtitle_failed);
                items=resources.getStringArray(R.array.common_plan_route_dialogtitle_faileditem);
                HMIModeUtils.showAlert(context,
                        title,message, items, listener, type,
                        -1,false);
                break;
            case DIALOG_COMMON_NOGPS:
                // No-GPS prompt with the common_selected_setgps options.
                title=resources.getString(R.string.common_selected_title_setgps);
                items=resources.getStringArray(R.array.common_selected_setgps);
                HMIModeUtils.showAlert(context,
                        title,message, items, listener, type,
                        -1,false);
                break;
            case DIALOG_NAVI_INTENTNAVI:
                // Intent-navigation prompt, with -1 and false like the other cases in this
                // overload except the call prompt.
                title=resources.getString(R.string.mode_map_intent_navi_title);
                items=resources.getStringArray(R.array.mode_map_intent_navi_item);
                HMIModeUtils.showAlert(context,
                        title,message, items, listener, type,
                        -1,false);
                break;
            case DIALOG_CALL_PHONE:
                // Two inline options, call at index 0 and cancel at index 1. This is the only case
                // here that passes true as the last argument.
                items = new String[]{"呼叫","取消"};
                HMIModeUtils.showAlert(context, null, message, items, listener, type,-1, true);
                break;
            // Codes with no case in this overload are ignored without a dialog.
            default:
                break;
        }
    }
    
/**
 * Offline-map management variant. styletype picks which option set the manage dialog shows. msg
 * and size together decide an extra ninth argument, which goes to a nine-argument showAlert. It
 * returns nothing, and a null context returns at once.
 */
public static void showDialog(Context context,int styletype, int type,String msg,int size,
            HMIModeUtils.OnAlertSelectId listener){
        if(context == null){
            return;
        }
        // Each of the three cases assigns its option array before showAlert.
        String[] items = null;
        String title;
        // Only the delete case sets message. The other two pass null.
        String message;
        Resources resources = context.getResources();
        switch(type){
            case DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE:/**离线地图管理转态*/
                title = resources.getString(R.string.offlinemap_download_manage_title);
                // styletype 4 or 1 loads the pause_delete array, and any other value loads
                // continue_delete. For example, styletype 1 gives pause_delete and 2 gives
                // continue_delete.
                items = 4==styletype||1==styletype?resources.getStringArray(R.array.offlinemap_download_manage_item_pause_delete):
                    resources.getStringArray(R.array.offlinemap_download_manage_item_continue_delete);
                // The ninth argument is 1 only when msg is non-empty, equals "0" or "0n", and size
                // is not 1; otherwise it is -1. For example, msg "0" with size 3 gives 1, msg "0"
                // with size 1 gives -1, and msg "5" gives -1. A null msg makes TextUtils.isEmpty
                // true, which stops the check before equals is called.
                HMIModeUtils.showAlert(context,
                            title,null, items, listener, type,
                            -1,true,(!(TextUtils.isEmpty(msg))&&((msg.equals("0"))||(msg.equals("0n")))&&1!=size)?1:-1);
                    break;
            case DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE_DELETE:/**离线地图 删除*/
                // The message shown comes from resources. In this case msg is used only in the
                // condition.
                title = resources.getString(R.string.offlinemap_download_manage_delete_title);
                message = resources.getString(R.string.offlinemap_download_manage_delete_content);
                items = resources.getStringArray(R.array.offlinemap_download_manage_item_delete);
                // Uses the same test as the manage case, but yields 0 instead of 1 when it holds,
                // and passes 0 as the seventh argument.
                HMIModeUtils.showAlert(context,
                            title,message, items, listener, type,
                            0,true,(!(TextUtils.isEmpty(msg))&&((msg.equals("0"))||(msg.equals("0n")))&&1!=size)?0:-1);
                break;
            case DIALOG_OFFLINEMAP_DOWNLOAD_MANAGE_UPDATE:/**离线地图 更新*/
                // The update case uses the same msg and size test as the manage case, yielding 1
                // or -1.
                title = resources.getString(R.string.offlinemap_download_manage_update_title);
                items = resources.getStringArray(R.array.offlinemap_download_manage_item_update);
                HMIModeUtils.showAlert(context,
                            title,null, items, listener, type,-1,true,(!(TextUtils.isEmpty(msg))&&((msg.equals("0"))||(msg.equals("0n")))&&1!=size)?1:-1);
                break;
            // Other codes do nothing in this overload.
            default:
                break;
        }
    }
}
