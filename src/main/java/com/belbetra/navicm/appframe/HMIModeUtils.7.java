package com.belbetra.navicm.appframe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CM_Mode_M46;
import com.belbetra.navicm.activity.CM_Mode_M49;
import com.belbetra.navicm.activity.CM_Mode_M51;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.utils.CldSerializer;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVector2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HMIModeUtils {

    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();

    private static boolean isReportRouteRc = false;

    // 气泡点
    private static HPDefine.HPWPoint bubblePoint = null;

    /**
     * 分享位置
     */
    public static void sharePos(String poiName, String districtName, int shareTag) {
        // The factory result is cast to CldSharePosBean, so type 1 must produce that class.
        CldSharePosBean sharePos = null;
        sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);

        // The current mode must be non-null, since every tag dereferences it.
        HFModeWidget curMode = HFModesManager.getCurrentMode();

        Bundle bundle = new Bundle();
        sharePos.setPosName(poiName);
        sharePos.setkCode(getCurrentKcode(curMode));
        sharePos.setAreaName(districtName);
        bundle.putSerializable("sharePos", sharePos);
        
        switch (shareTag) {
        case 0:
            // Tag 0 casts the current mode to OnAlertSelectId. Any mode calling with this tag must
            // implement it, or the cast throws.
            CldCustomDialogUtil.showDialog(curMode.getContext(), 78, (OnAlertSelectId) curMode);
            break;
        case 1:
            // 未登录时先进入登录界面
            if (CldUserCenterUtil.getInstance(curMode.getApplication()).isLogined()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M49.class);
                intent.putExtras(bundle);
                HFModesManager.createMode(intent, 0);
            }else {
                Intent intent_nl = new Intent(curMode.getContext(), CM_Mode_M23.class);
                intent_nl.putExtra("shareModeM49", curMode.getName());
                intent_nl.putExtras(bundle);
                HFModesManager.createMode(intent_nl, 0);
            }
            break;
        case 2:
            if (CldUserCenterUtil.getInstance(curMode.getApplication()).isLogined()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M51.class);
                intent.putExtras(bundle);
                HFModesManager.createMode(intent, 0);
            }else {
            	Intent intent_nl = new Intent(curMode.getContext(), CM_Mode_M23.class);
                intent_nl.putExtra("shareModeM51", curMode.getName());
                intent_nl.putExtras(bundle);
                HFModesManager.createMode(intent_nl, 0);
            }
            break;
        case 3:
            // Tag 3 opens only when isPromptNoNet returns false. It passes the name and kcode as
            // separate extras instead of the bundle.
            if (!HMIModeUtils.isPromptNoNet()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M46.class);
                intent.putExtra("M46_POINAME", poiName);
                intent.putExtra("M46_KCODE", getCurrentKcode(curMode));
                HFModesManager.createMode(intent, 0);
            }
            break;
        case 4:
            /* 位置发送 */
            shareLocation(poiName, districtName, null);
            break;
        // Any other tag does nothing.
        default:
            break;
        }

    }
    
    /**
     * 地图控件显示
     */
    public static void showMapCtrlInfo(BaseHFModeFragment pobjMode, boolean isShow) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HFLayerWidget laySatellite = pobjMode.getLayer("layFunction");
        HFImageWidget imgFrosting = pobjMode.getImage("imgFrosting");
        if (imgFrosting != null) {
            imgFrosting.setVisible(isShow);
        }
        if (laySatellite != null) {
            laySatellite.setVisible(isShow);
        }
        if (isShow) {
            HFCheckBoxWidget rdsource_ = (HFCheckBoxWidget) HMIModeUtils.findWidgetById(pobjMode, 10012);
            HFCheckBoxWidget rdKfriend_ = (HFCheckBoxWidget) HMIModeUtils.findWidgetById(pobjMode, 10030);
            HPTMCAPI tmcApi_ = mSysEnv.getTMCAPI();
            HPTMCAPI.HPTMCUserSettings out_pUserSettings_ = new HPTMCAPI.HPTMCUserSettings();
            tmcApi_.getUserSettings(out_pUserSettings_);
            pobjMode.getMapWidget();

            // The checkboxes mirror the stored switches only when both widgets are found.
            if (rdsource_ != null && rdKfriend_ != null) {
                rdsource_.setChecked(initializationBeansKey.isDetatilsValue());
                rdKfriend_.setChecked(initializationBeansKey.isKValue());
            }
            HFLayerWidget layCenterControl = (HFLayerWidget) pobjMode.getLayer("layCenterControl");
            HFImageWidget imgSatellite1 = pobjMode.getImage("imgSatellite1");
            int imgSatellite1Width = 0;
            if(imgSatellite1 != null) {
                imgSatellite1Width = imgSatellite1.getBound().getWidth();
            }
            
            if (layCenterControl != null) {
                layCenterControl.setVisible(true);
                // The scale pivot is the layer width minus the satellite image width, on the top
                // edge. A 300-wide layer with a 60-wide image pivots at x=240. The layer grows
                // from nothing over 500 ms.
                layCenterControl.startScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, layCenterControl.getBound().getWidth() - imgSatellite1Width, 0.0f, 500, null, null);
            }
        } else {
            HFLayerWidget layCenterControl = (HFLayerWidget) pobjMode.getLayer("layCenterControl");
            HFImageWidget imgSatellite1 = pobjMode.getImage("imgSatellite1");
            int imgSatellite1Width = 0;
            if(imgSatellite1 != null) {
                imgSatellite1Width = imgSatellite1.getBound().getWidth();
            }
            if (layCenterControl != null) {
                layCenterControl.setVisible(false);
                // The hide path runs the same pivot and duration in reverse, scaling from full
                // size down to zero.
                layCenterControl.startScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, layCenterControl.getBound().getWidth() - imgSatellite1Width, 0.0f, 500, null, null);
            }
        }
    }


    
    /**
     * 判断是否点击气泡
     */
    public static boolean clickBubble(HPVector2D clickPoint, HPMapView mMapView, HFMapWidget mMapWidget) {
        long hPoiX = 0;
        long hPoiY = 0;
         HFModeWidget mode = HFModesManager.getCurrentMode();
         // This local copy hides the static field. The stored point is used only in modes "B2" and
         // "B3". Otherwise the world point stays (0,0).
         HPDefine.HPWPoint bubblePoint = HMIModeUtils.getBubblePoint();
        if ((null!= mode) && (!TextUtils.isEmpty(mode.getName())) && (mode.getName().equals("B2") || mode.getName().equals("B3"))) {
            if(null != bubblePoint) {
                hPoiX = bubblePoint.getX();
                hPoiY = bubblePoint.getY();
            }
        }
        HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(hPoiX, hPoiY);
        Drawable drawable = HFModesManager.getDrawable(43380);

        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        mHPWPoint.setX(hPoiX);
        mHPWPoint.setY(hPoiY);
        if (hPoint != null && drawable != null) {
            // The bubble image is drawn with its bottom centre on the point. With the point at
            // screen (100,200) and a 40x60 image, the hit area is (80,140)-(120,200).
            RectF locationAirBubblesRectF = new RectF(
                    (hPoint.getX() - (drawable.getBounds().width() / 2)),
                    (hPoint.getY() - drawable.getBounds().height()),
                    (hPoint.getX() + (drawable.getBounds().width() / 2)), hPoint.getY());

           
            if (locationAirBubblesRectF != null && mHPWPoint != null &&
                    locationAirBubblesRectF.contains(clickPoint.getX(), clickPoint.getY())) {
                // A hit recentres the map on the bubble and returns true, so the caller can treat
                // the click as handled.
                mMapView.setCenter(1, mHPWPoint);
                mMapWidget.update(true);
                return true;
                
            } 
        }
        return false;
    }
    
    public static void setBubblePoint(HPDefine.HPWPoint point) {
        // Passing null clears the point, and clickBubble then falls back to world (0,0).
        bubblePoint = point;
    }
    
    public static HPDefine.HPWPoint getBubblePoint() {
        return bubblePoint;
    }

    static class ViewHolder {
        public ImageView img;
        public TextView tvTitle;
        public TextView tvDistance;
        public TextView tvContent;
        TextView text;
        int type;
    }
    

    private static int isDialog_Warn(Object[] items) {
        // Starts at 1 and stays 1 when there is no current mode or mode name. Only the branches
        // below can change it.
        int resultFlag = 1;
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        String modeName = null;
        if (modeWidget != null) {
            modeName = modeWidget.getName();
            if (modeName != null && !(items.length > 1 && (items[0]
                    .equals("关闭凯立德导航系统") || items[0]
                    .equals("停止导航")))
                    && !(modeName.equals("M3_1") && 2 == items.length)) {
                if (modeName.equals("D1") && 2 == items.length && items[0].equals("删除")) {
                    resultFlag = 0;
                } else if (!(CnvMapMgr.getInstance().getCurDownFile(new Integer(0), new CnvDownFileInfo()) != null
                        && modeName.equals("A1") && 2 == items.length && items[0].equals("关闭"))
                        && !(modeName.equals("M2") && items[0].equals("删除") && 2 == items.length)
                        && !(modeName.equals("S2") && items[0].equals("清空搜索历史") && 2 == items.length)
                        && !(modeName.equals("M1") && items[0].equals("清空导航历史") && 2 == items.length)
                        && !(modeName.equals("M24") && items[0].equals("退出登录") && 2 == items.length)
                        && !(modeName.equals("M14") && 2 == items.length)
                        && !(modeName.equals("M18") && 2 == items.length)) {
                    resultFlag = modeName.equals("T3") && items[0].equals("确定") && 2 == items.length ? 0 : 0;
                }
            }

        }
        return resultFlag;

    }

    public interface OnAlertSelectId {
        public void onDialogItemClick(int id, int from);
    }

    public static class DialogAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private Resources resources;
        private int Color = 0;

        public DialogAdapter(Context context, String title, Object[] ins, String cancel, int custom, int btnColor) {
            this.context = context;
            this.resources = context.getResources();
            if (ins == null || ins.length == 0){
                this.items = new ArrayList<String>();
            } else {
                List<Object> list = Arrays.asList(ins);
                // Items are built only when the first element is a String. The toArray copy then
                // requires every element to be a String, or it throws ArrayStoreException.
                if(ins[0] instanceof String){
                    String[] strings = new String[ins.length];
                    list.toArray(strings);
                    this.items = CldSerializer.stringsToList(strings);
                    
                }
                
               
            }
            Color = btnColor;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_cancel_two,
                        null);
            
                // The last row uses the second text view with the cancel background. The other
                // rows use the first text view.
                if (position == items.size() - 1) {
                    holder.text = (TextView) convertView.findViewById(R.id.popup_text_1);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.dialog_item_cancel_background);
                    convertView.findViewById(R.id.popup_text).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.popup_text_1).setVisibility(View.GONE);
                    // A button colour of 0 selects the "two" background, and any other value
                    // selects the "three" background.
                    if (Color == 0) {
                        holder.text = (TextView) convertView.findViewById(R.id.popup_text);
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setBackgroundResource(R.drawable.dialog_item_background_two);
                    } else {
                        holder.text = (TextView) convertView.findViewById(R.id.popup_text);
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setBackgroundResource(R.drawable.dialog_item_background_three);
                    }

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String textString = (String) getItem(position);
            if (position == 2) {
                holder.text.setText(textString);
            } else {
                int color = resources.getColor(R.color.white);
                holder.text.setTextColor(color);
                holder.text.setText(textString);
            }

            return convertView;
        }
    }

    public static class Dialog_M22_Adapter extends BaseAdapter {
        private Context context;
        private String[] array;

        public Dialog_M22_Adapter(Context context, String[] array, Resources resources) {
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.k_ma_list_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.popup_text);

                // The last row gets its own background, and all other rows share one.
                if (position == array.length - 1) {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.k_dialog_item_background_three);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.k_dialog_item_background);

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String textString = (String) getItem(position);
            holder.text.setText(textString);

            return convertView;
        }
    }

    public static void setReportRouteRc(boolean bReport) {
        isReportRouteRc = bReport;
    }

    public static boolean getReportRouteRc() {
        return isReportRouteRc;
    }

    public static String getReportTime(long in_sendTime) {
        String time = "";
        SimpleDateFormat simpleDateFormat = null;
        SimpleDateFormat simpleDateFormatDay = null;
        SimpleDateFormat ThatDay = null;
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
        ThatDay = new SimpleDateFormat("HH:mm");

        String sFirDay = "";
        String sEndDay = "";
        // The send time is in seconds and is scaled to milliseconds here.
        sFirDay = simpleDateFormatDay.format(new Date(in_sendTime * 1000));
        sEndDay = simpleDateFormatDay.format(date);
        if ((!TextUtils.isEmpty(sFirDay)) && (!TextUtils.isEmpty(sEndDay))) {
            // 当天只显示时分
            if (sFirDay.equals(sEndDay)) {
                time = ThatDay.format(new Date(in_sendTime * 1000));
            } else {
                time = simpleDateFormat.format(new Date(in_sendTime * 1000));
            }
        }
        if (!TextUtils.isEmpty(time)) {
            return String.format("%s报料", time);
        } else {
            // Null is returned only when no time text was produced.
            return null;
        }
    }

    /**
     * K+业务事件请求刷新
     * @param in_lCtrlID 当前控件ID
     */
    public static void handleKClanDelayUpdate(int in_lCtrlID) {
        // Only controls 1000 and 1001 trigger a delayed refresh. Other IDs are ignored.
        switch(in_lCtrlID) {
        case 1000:
        case 1001:
            tryToUpdateKClanEvent(true);
            break;
        }
    }
    
    /**
     * 尝试去刷新KTMC 业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKtmc(boolean bUpdate) {
        if(initializationBeansKey.getRcmode()) {
            // A delayed refresh runs the local KTMC update at once and posts message 111 after
            // 3000 ms. Otherwise message 110 is posted with no delay. Nothing happens while rcmode
            // is off.
            if(bUpdate) {
                CldKtmcUtil.getInstance().localUpdate();
                mHandler.sendEmptyMessageDelayed(111, 3000);
            }else {
                mHandler.sendEmptyMessageDelayed(110, 0);
            }
        }
    }
    
    /**
     * 尝试去刷新KClan业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKUser(boolean bUpdate) {
        if(initializationBeansKey.isKValue()) {
            // Nothing happens unless the K switch is on. Otherwise message 101 is posted after
            // 3000 ms, or message 100 with no delay.
            if(bUpdate) {
                mHandler.sendEmptyMessageDelayed(101, 3000);
            }else {
                mHandler.sendEmptyMessageDelayed(100, 0);
            }
        }
    }

    /**
     * 尝试去刷新K＋业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKClanEvent(boolean bUpdate) {
        // Each refresh checks its own switch, so either one, both or neither may run.
        tryToUpdateKtmc(bUpdate);
        tryToUpdateKUser(bUpdate);
    }

    /**
     * 当前模式是否需要刷新K+业务
     * @return 当前是否需要刷新K+业务
     */
    public static boolean isKClanUpdateMode() {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if(null != curMode) {
            String strCurMode = curMode.getName();
            // Covers modes A1, A3, A7, B1, B2 and B3.
            if(!TextUtils.isEmpty(strCurMode) && (strCurMode.equals("A1") || strCurMode.equals("A3")
                    || strCurMode.equals("A7") || strCurMode.equals("B1") || strCurMode.equals("B2") || strCurMode.equals("B3"))) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isKClanRouteUpdateMode() {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if(null != curMode) {
            String strCurMode = curMode.getName();
            // This is the A1, A3 and A7 subset of the modes in isKClanUpdateMode.
            if(!TextUtils.isEmpty(strCurMode) && 
                    (strCurMode.equals("A1") || strCurMode.equals("A3") || strCurMode.equals("A7"))) {
                return true;
            }
        }
        return false;
    }

    public static void restartApp() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // The application is taken before the mode finishes. The mode's context must itself be an
        // HFModeWidget for the cast below.
        Application app = mode.getApplication();
        ((HFModeWidget) mode.getContext()).finish();
        Intent intent = new Intent(app, NaviOneActivity.class);
        // The launch comes from the application context, outside an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        app.startActivity(intent);
        // startActivity must come before this call, since exit ends the process at once.
        System.exit(0);
    }

    /**
     * 电话号码格式化：10位号码为3-3-4格式，更长的号码从末尾起每4位加“-”
     */
    public static String PhoneNumberFormatter(String PhoneNumber) {
        CldLog.i("call_num",PhoneNumber);
        StringBuffer str = new StringBuffer();
        if (!TextUtils.isEmpty(PhoneNumber)) {
            int numberLength = PhoneNumber.length();
            if (numberLength > 9) {
                String currentStr[] = new String[numberLength];
                // Digits are copied in reverse so the dash groups can be counted from the end of
                // the number. The string is reversed back at the end, dashes included.
                for (int i = numberLength - 1; i >= 0; i--) {
                    currentStr[numberLength - 1 - i] = PhoneNumber.charAt(i) + "";
                }
                // With 10 digits, "0123456789" reverses to "9876543210" and takes dashes after
                // reversed indexes 3 and 6, giving "9876-543-210". Reversed back, that is
                // "012-345-6789".
                if (numberLength == 10) {
                    for (int i = 0; i < currentStr.length; i++) {
                        str.append(currentStr[i]);
                        if (i == 3 || i == 6) {
                            if (i != currentStr.length - 1) {
                                str.append("-");
                            }
                        }
                    }
                } else {
                    // Longer numbers get a dash after every 4th reversed digit. For example,
                    // "13812345678" reverses to "87654321831", is grouped as "8765-4321-831" and
                    // comes back as "138-1234-5678".
                    int temp = 1;
                    for (int i = 0; i < currentStr.length; i++) {
                        str.append(currentStr[i]);
                        if (temp == 4) {
                            // No dash follows the last reversed digit, so a length divisible by 4
                            // never starts with a dash after reversing.
                            if (i != currentStr.length - 1) {
                                str.append("-");
                            }
                            temp = 0;
                        }
                        temp++;
                    }
                }
                str.reverse();

            } else {
                // Numbers of 9 digits or fewer are returned unchanged. A null or empty input gives
                // "".
                str = new StringBuffer(PhoneNumber);
            }
        }
        CldLog.i("call_num",str.toString());
        return str.toString();

    }

    /**
     * 根据cityID获取provinceID
     */
    public static long getProviceIDByCityID(int cityID) {
        long proviceID = cityID;
        // These IDs are returned as they are. Every other ID goes through the parent district
        // lookup.
        if (cityID == 10000 || cityID == 20000
                || cityID == 30000
                || cityID == 40000
                || cityID == 852000
                || cityID == 853000) {
            proviceID = cityID;
        } else {
            proviceID = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), cityID);
        }
        return proviceID;
    }
    public static void showLimitCountDialog(String msg) {
        String[] tasklist = { "知道了" };
        Context context = HFModesManager.getCurrentMode().getContext();
        final Context mContext = context;
        // The current mode's context must be an Activity, because the dialog is posted to its UI
        // thread.
        final Activity mActivity = (Activity) context;
        final String msg_error = msg;
        final String[] strings = tasklist;
        // The progress window is closed on the calling thread before the dialog is queued.
        HFModesManager.closeProgress();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The K download window is closed before the dialog is shown, and again when its
                // single button is pressed.
                CldModeUtils.closeKDownloadWindow(mContext);
                CldCustomDialogUtil
                        .showDialog(mContext, strings, false, msg_error,
                                new CldModeUtils.OnAlertSelectId() {
                                    @Override
                                    public void onDialogItemClick(int id, int index) {
                                        CldModeUtils.closeKDownloadWindow(mContext);
                                    }
                                });
            }
        });
    }
}
