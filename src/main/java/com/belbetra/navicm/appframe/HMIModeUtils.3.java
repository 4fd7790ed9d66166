package com.belbetra.navicm.appframe;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.activity.CM_Mode_M22_1;
import com.belbetra.navicm.adapter.AlertAdapter;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.MyStyleSpan;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.utils.GBK2Alpha;
import com.belbetra.wifiap.WifiApOp;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HMIModeUtils {

    /**
     * Receives the dialogType passed to the show method and the clicked row's position.
     */
    public interface OnAlertSelectId {
        void onDialogItemClick(int dialogType, int position);
    }

    public static void shutDownSystem(Context context, BaseHFModeFragment baseModeFragment, boolean isSetKeyListener) {
        //退出程序
        Dialog mDialog;
        final HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        int lDistrictDownloadID = 0;
        CnvDownFileInfo pDownFileInfo = new CnvDownFileInfo();
        // Picks dialog type 54 when getCurDownFile returns a current download, otherwise dialog
        // type 55.
        if (CnvMapMgr.getInstance().getCurDownFile(new Integer(lDistrictDownloadID), pDownFileInfo) != null) {
            mDialog = CldCustomDialogUtil.showDialog(context, 54, baseModeFragment);
        } else {
            mDialog = CldCustomDialogUtil.showDialog(context, 55, baseModeFragment);
        }
        if (mDialog != null && isSetKeyListener) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean bReturn = false;
                    // Back dismisses the dialog, exits the app, then saves the current position,
                    // and consumes the key. Other keys are left to default handling.
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        exitApp();
                        //直接将当前的保存起来
                        mSysEnv.getLocAPI().saveCurrentPosition();
                        bReturn = true;
                    }
                    return bReturn;
                }
            });
        }
    }

    public static void loginOut(Context context, BaseHFModeFragment baseModeFragment) {
        // 退出登录账号
        CldCustomDialogUtil.showDialog(context, 77, baseModeFragment);
    }

    /**
     * Only codes 2 and 4 map to a side. Every other value returns null, so callers must handle
     * null.
     */
    public static String getLefOrRight(int  dirtType) {
        String direction = null;
        switch (dirtType) {
            case 0:
            	break;
            case 1:
            	break;
            case 2:
            	direction="右";
            	break;
            case 3:
                break;
            case 4:
             	direction="左";
            	break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            default:
                break;
        }
        return direction;
    }

    public static String getDirection(int dirtType) {
        String direction = null;
        switch (dirtType) {
            case 0:
            		direction = "";
            		break;
            case 1:
            		direction = "东";
            		break;
            case 2:
            		direction = "南";
            		break;
            case 3:
            		direction = "西";
                break;
            case 4:
            		direction = "北";
            		break;
            case 5:
            		direction = "东南";
                break;
            case 6:
            		direction = "东北";
                break;
            case 7:
            		direction = "西北";
                break;
            case 8:
            		direction = "西南";
                break;
            // Code 0 gives an empty string, but codes outside 0–8 give null.
            default:
                break;
        }
        return direction;
    }
	public static Dialog showAlert_akeycall(final Context context, String title, String destinationstr,String Kcodestr,
								Object[] items,	final OnAlertSelectId alertDo, final int dialogType, final int custom, boolean cancelable) {
		
		return createAKeyCallDialog( context, title, destinationstr,Kcodestr, items, alertDo, dialogType,  custom, cancelable, -1);
	}
    public static Dialog showOfflineAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                          final int dialogType, final int custom, boolean cancelable) {
        return createOfflineDialog(context, title, content, items, alertDo, dialogType,  custom, cancelable, -1);
    }

    public static Dialog showAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                   final int dialogType, final int custom, boolean cancelable) {
        return createDialog( context, title, content, items, alertDo, dialogType,  custom, cancelable, -1);
    }

    public static Dialog showAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                   final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	return createDialog( context, title, content, items, alertDo, dialogType,  custom, cancelable, disenableItem);
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createAKeyCallDialog(final Context context, String title,String destinationstr,String Kcodestr, Object[] items, 
    									final OnAlertSelectId alertDo,final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	String cancel="取消";
    	final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置dialog的布局
		LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.aler_dialog_akeycall, null);
		//弹出对话框的标题
		TextView titlexv = (TextView) layout.findViewById(R.id.akeycall_title);
		// A very large minimum width makes the dialog span the full window width and overrides the
		// width set in the layout XML.
		layout.setMinimumWidth(10000);
        titlexv.setText(title);
        //设置目的地
        TextView destnation= (TextView) layout.findViewById(R.id.tv_02);
        if(destnation!=null){
        	destnation.setText(destinationstr);
        }
        TextView kcode= (TextView) layout.findViewById(R.id.tv_K);
        if(kcode!=null){
        	kcode.setText(Kcodestr);
        }
        TextView whatisKcode= (TextView) layout.findViewById(R.id.tv_05);
        TextView howinputKcode= (TextView) layout.findViewById(R.id.tv_06);

        // Both help links are needed for either to be wired. Each dismisses the dialog and then
        // opens the CM_Mode_M22_1 mode.
        if(whatisKcode!=null&&howinputKcode!=null){
        	whatisKcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
            howinputKcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
            View.OnClickListener listener=new View.OnClickListener(){
            	@Override
            	public void onClick(View v) {
            		dlg.dismiss();
    				Intent intent = new Intent();
    				intent.setClass(context,CM_Mode_M22_1.class );
    				HFModesManager.createMode(intent);
            	}
            	
            };
        	whatisKcode.setOnClickListener(listener);
        	howinputKcode.setOnClickListener(listener);
        }
        
        ImageView img_AP=(ImageView) layout.findViewById(R.id.img_AP);
        TextView auto_send=(TextView) layout.findViewById(R.id.auto_send);
        // The AP icon and auto-send text are shown only while WifiApOp reports a connection.
        if(!WifiApOp.isConnected()){
        	img_AP.setVisibility(View.GONE);
        	auto_send.setVisibility(View.GONE);
        }
        //弹出对话框中选项
		final ListView list = (ListView) layout.findViewById(R.id.akeycall_content_list);
		AlertAdapter adapter = new AlertAdapter(context,
				title, items, cancel, custom);
		list.setAdapter(adapter);
		if (-1 != disenableItem) {
			adapter.setDisenable(disenableItem);
		}
		list.setDividerHeight(0);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callback runs before the dialog is dismissed.
				if (alertDo != null) {
					alertDo.onDialogItemClick(dialogType, position);
				}
				dlg.dismiss();
				list.requestFocus();
			}
		});
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(cancelable);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createOfflineDialog(final Context context, String title,String content, Object[] items,
                                              final OnAlertSelectId alertDo,  final int dialogType, final int custom, boolean cancelable, int disenableItem) {
        String cancel="取消";
        final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设置dialog的布局
        LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_offline_layout, null);
        //弹出对话框的内容
        final TextView contentTxv = (TextView) layout.findViewById(R.id.content);
        TextView titlexv = (TextView) layout.findViewById(R.id.title);
        //提示选择框
        CheckBox prompt_cb =(CheckBox) layout.findViewById(R.id.prompt_cb);
        prompt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        layout.setMinimumWidth(10000);//用于控制对话框显示的宽度，会覆盖xml中的设置值。
        titlexv.setText(title);
        if (content != null) {
            contentTxv.setVisibility(View.VISIBLE);
            contentTxv.setText(content);
            ViewTreeObserver observer = contentTxv.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = contentTxv
                            .getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    if (contentTxv.getLineCount() > 1) {
                        contentTxv.setGravity(Gravity.LEFT);
                    }
                }
            });
        } else {
            contentTxv.setVisibility(View.GONE);
        }
        //弹出对话框中选项
        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        AlertAdapter adapter = new AlertAdapter(context,
                title, items, cancel, custom);
        list.setAdapter(adapter);
        if (-1 != disenableItem) {
            adapter.setDisenable(disenableItem);
        }
        list.setDividerHeight(0);
        list.setDivider(null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dlg.dismiss();
                list.requestFocus();
                if (alertDo != null) {
                    alertDo.onDialogItemClick(dialogType, position);
                }
            }
        });
        Window w=dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;

        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(cancelable);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createDialog(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,  final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	String cancel="取消";
    	final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置dialog的布局
		LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_layout, null);
        // items must hold at least one element. A HotSpot first item switches to the list layout,
        // whose own cancel text just dismisses the dialog.
        if(items[0] instanceof HotSpot){
            layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_list_layout, null);
            TextView tv_cancel = (TextView) layout.findViewById(R.id.popup_text_2);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        }
		//弹出对话框的内容
		final TextView contentTxv = (TextView) layout.findViewById(R.id.content);
		TextView titlexv = (TextView) layout.findViewById(R.id.title);
		layout.setMinimumWidth(10000);//用于控制对话框显示的宽度，会覆盖xml中的设置值。
		View line=layout.findViewById(R.id.dialog_title_line);
		// An empty title hides both the title and its divider line.
		if(TextUtils.isEmpty(title)){
			titlexv.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			titlexv.setText(title);
		}

		if (content != null) {
				contentTxv.setVisibility(View.VISIBLE);
			if(content.contains("http://")){
				int index_http=content.indexOf("http://");
				SpannableStringBuilder style=new SpannableStringBuilder(content);
				style.setSpan(new ForegroundColorSpan(Color.BLUE),index_http,content.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				contentTxv.setText(style);
			}else{
				contentTxv.setPadding(15,35,15,20);
				contentTxv.setText(content);
			}
			ViewTreeObserver observer = contentTxv.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	ViewTreeObserver obs = contentTxv
                			.getViewTreeObserver();
                	// The listener removes itself, so it runs only on the first layout. Content
                	// that wraps to several lines is left-aligned; single-line content keeps the
                	// gravity from the layout.
                	obs.removeGlobalOnLayoutListener(this);
                	if (contentTxv.getLineCount() > 1) {
                		contentTxv.setGravity(Gravity.LEFT);
                	}
                }
            });
        } else {
        	// Reached only with null content. When the title is empty as well, a blank 35-pixel
        	// content view is kept, so the list does not sit right at the dialog's top edge.
        	if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(content)){
				contentTxv.setVisibility(View.VISIBLE);
				contentTxv.setText(null);
				contentTxv.setHeight(35);
			}

        }
        
        //弹出对话框中选项
		final ListView list = (ListView) layout.findViewById(R.id.content_list);
		AlertAdapter adapter = new AlertAdapter(context,
				title, items, cancel, custom);
		DialogAdapter D_adapter = new DialogAdapter(context,
				title, items, cancel, custom,0);
		DialogAdapter D_adapter1 = new DialogAdapter(context,
				title, items, cancel, custom,1);
        // Which adapter is used depends on isDialog_Warn. Any result other than 0, 1 or 2 leaves
        // the list with no adapter.
        switch (isDialog_Warn(items)){
            case 0:
                list.setAdapter(adapter);
                break;
            case 1:
                list.setAdapter(D_adapter);
                break;
            case 2:
                list.setAdapter(D_adapter1);
                break;
        }
		if (-1 != disenableItem) {
			adapter.setDisenable(disenableItem);
		}
		list.setDividerHeight(0);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here the dialog is dismissed before the callback runs, whereas the one-key-call
				// dialog runs the callback first. Keep this in mind if the callback opens another
				// dialog.
				dlg.dismiss();
				if (alertDo != null) {
					alertDo.onDialogItemClick(dialogType, position);
				}
				list.requestFocus();
			}
		});
		// Bottom gravity with a large negative y pins the dialog to the bottom edge. The
		// attributes take effect through onWindowAttributesChanged.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(cancelable);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

    //得到地址的名称
    private static String cnv_hmi_GetNaviIDRecordName(
            HPPOISearchAPI.HPPSDistrictInfo record)
    {
        String tempName;

        // For a top-level record (parent 0) with no short name, return the full name, or "UNKNOWN"
        // if that is empty too. Every other record prefers the short name and falls back to the
        // full name, which may be empty.
        if(record.getParentID() == 0){
            tempName = record.getName();
            String s = record.getShortName();
            if(TextUtils.isEmpty(s)){
                if (TextUtils.isEmpty(tempName)) {
                    tempName = new String("UNKNOWN");
                }
                return tempName;
            }
        }
        if (!TextUtils.isEmpty(record.getShortName())) {
            tempName = record.getShortName();
        } else {
            tempName = record.getName();
        }

        return tempName;
    }

    /**
     * Walks up to three levels from the given district toward its parents and prepends each name,
     * so the result reads from the highest level down. IDs of zero or below give an empty string.
     */
    public static String cnv_hmi_GetAdaptiveDistrictName(HPSysEnv mSysEnv, int in_lDistrictID, boolean isFilter)
    {
        String strName = "";
        int lDistrictID = in_lDistrictID;
        if( lDistrictID <= 0 ){
            return  strName;
        }
        int lCounter		= 0;	// 已查询的层级数
        strName = new String();
        HPPOISearchAPI.HPPSDistrictInfo Info = new HPPOISearchAPI.HPPSDistrictInfo();
        HPDefine.HPWPoint sCoord = new HPDefine.HPWPoint();
        HPPOISearchAPI pPoiSearch = mSysEnv.getPOISearchAPI();

        //1、省级  2、地级市  3、县级市，县，区
        while(lCounter < 3)
        {
            // A zero return means the lookup succeeded. On failure lDistrictID is not advanced, so
            // the next pass queries the same ID again. lCounter still rises, so the loop always
            // ends after three tries.
            if (pPoiSearch.getDistrictInfo(lDistrictID, Info, sCoord) == 0x0) {
                lDistrictID = (int)Info.getParentID();
                String temp = cnv_hmi_GetNaviIDRecordName(Info);
                // With isFilter set, any non-empty name not ending in "区" is passed through
                // alterCityName before it is joined.
                if( isFilter && temp != null && temp.length() > 0 ){
                    if( !temp.endsWith("区") ) {
                        temp = alterCityName(temp);
                    }
                }
                strName = temp + strName;
            }
            lCounter++;
        }

        return strName;
    }
    /*
     * 获取行政区域
     */
    public static String getDistrictConent(HPPOISearchAPI pPOISearchApi, HPSysEnv mSysEnv, HPDefine.HPWPoint wPoint){
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult() ;
        // A district ID of zero or below from this lookup makes the name come back as an empty
        // string.
        HMISearchUtils.getDistrictIDByCoord(wPoint,lpDistrictID,-1,null,false);
        int districtId = lpDistrictID.getData();
        String str = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(mSysEnv, districtId,false);
        return str;
    }

    public static Spanned formatKeyword(String keString, String orcString,String color){
        if (keString==null||orcString==null) {
            return null;
        }
        // keString is compiled as a regular expression, not literal text. Each match is wrapped in
        // a font tag of the given colour. Null in either string returns null.
        Pattern pattern = Pattern.compile(keString);
        Matcher matcher = pattern.matcher(orcString);
        StringBuffer sb = new StringBuffer();
        while(matcher.find()){
            matcher.appendReplacement(sb, "<font color='"+color+"'>" + matcher.group() + "</font>");
        }
        matcher.appendTail(sb);
        return Html.fromHtml( sb.toString() );
    }
    public static String formatTime(int iTimeSec) {

        // Seconds beyond whole minutes are dropped, e.g. 3725 s gives 1 h 2 min, "01:02". 45 s is
        // raised to one minute, "00:01", and 0 s gives "00:00".
        int lHour = iTimeSec / 3600;
        int lMinute = (iTimeSec % 3600) / 60;
        if(iTimeSec > 0 && iTimeSec < 60){
            lMinute  = 1; // 不足1分钟 按1分钟处理
        }

        String strTime;
        // From 100 hours on (360000 s) the two-digit format would overflow, so a placeholder is
        // shown instead.
        if(lHour > 99){
            strTime = "--:--";
        }
        else{
            strTime = String.format("%02d:%02d", lHour, lMinute);
        }

        return strTime;
    }
    //下面两个方法 用于高亮字符串
    public static Spanned highLightKeyWordColor(String keyword,String srcStr){
        String strFrom;
        String strTo;
        String strTmp=srcStr;
        StringBuffer sb=new StringBuffer();


        int length=keyword.length();
        char[] chars=keyword.toCharArray();

        for(int i=0;i<length;i++)
        {
            // Each keyword character is highlighted separately, case-insensitively, wherever it
            // occurs, not the keyword as a whole. Pattern.quote makes regex characters such as '.'
            // match literally.
            strFrom="(?i)"+Pattern.quote(String.valueOf(chars[i]));
            Pattern p = Pattern.compile(strFrom);
            Matcher m = p.matcher(strTmp);
            while (m.find()) {
                strTo = "<font color='#1dbc3c'>" + m.group() + "</font>";
                m.appendReplacement(sb, strTo);
            }
            m.appendTail(sb);
            strTmp=sb.toString();
            // appendReplacement and appendTail append to sb, so it must be cleared before the next
            // character's pass.
            sb.setLength(0);
        }
        return Html.fromHtml( strTmp);
    }

    public static Spanned highLightKeyWord(String keyword,String srcStr){
        String strFrom;
        String strTo;
        String strTmp=srcStr;
        StringBuffer sb=new StringBuffer();

        int length=keyword.length();
        char[] chars=keyword.toCharArray();
        for(int i=0;i<length;i++)
        {
            // Same per-character, case-insensitive passes as highLightKeyWordColor, wrapping each
            // match in bold tags instead of a colour.
            strFrom="(?i)"+Pattern.quote(String.valueOf(chars[i]));
            Pattern p = Pattern.compile(strFrom);
            Matcher m = p.matcher(strTmp);
            while (m.find()) {
                strTo = "<b>" + m.group() + "</b>";
                m.appendReplacement(sb, strTo);
            }
            m.appendTail(sb);
            strTmp=sb.toString();
            sb.setLength(0);
        }
        return Html.fromHtml( strTmp);
    }
    public static Spannable formateName(int colorId,String keyword,String srcStr){
		String keypinyin;
		String pinyin;
		SpannableStringBuilder ssb = null;
		// With a null keyword the text is returned unstyled. With a null srcStr an empty builder
		// is returned, never null.
		if (keyword==null || srcStr==null) {
			if (srcStr!=null) {
				ssb = new SpannableStringBuilder(srcStr);
			}else {
				ssb = new SpannableStringBuilder("");
			}
			return ssb;
		}
		// A keyword with any Chinese character is matched against the raw text. Otherwise both
		// strings go through GBK2Alpha.gbk2kp and are lowercased, so the match ignores case.
		if(isChinese(keyword)){
			keypinyin=keyword;
			pinyin=srcStr;
		}else{
			keypinyin=GBK2Alpha.gbk2kp(keyword).toLowerCase();
			pinyin=GBK2Alpha.gbk2kp(srcStr).toLowerCase();

		}

		ssb = new SpannableStringBuilder(srcStr);
		int start=pinyin.indexOf(keypinyin);//开始位置
		if(start!=-1){
			ssb.setSpan( new MyStyleSpan(Typeface.BOLD,true,true,colorId), start, start + keypinyin.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	public static Spannable formateNameColor(int colorId,String keyword,String srcStr){
		String keypinyin;
		String pinyin;
		// Unlike formateName, neither keyword nor srcStr is checked for null. A null keyword fails
		// inside isChinese.
		if(isChinese(keyword)){
			keypinyin=keyword;
			pinyin=srcStr;
		}else{
			keypinyin=GBK2Alpha.gbk2kp(keyword).toLowerCase();
			pinyin=GBK2Alpha.gbk2kp(srcStr).toLowerCase();
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(srcStr);
		int start = pinyin.indexOf(keypinyin);//开始位置
		int first = start;
		if (start != -1) {
			// first equals start here, so this test holds exactly when keyword is non-empty. The
			// span then covers keyword.length() characters from start.
			if (keyword.length() + first - start > 0) {
				ssb.setSpan(new MyStyleSpan(Typeface.NORMAL, false, true, colorId),
						start, keyword.length() + first, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
	
	public static boolean isChinese(String str){   
		// True if any character of str lies in U+4E00–U+9FA5. str must be non-null.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
	}
    /**
     *   判断当前车辆所处位置K码
     */
    public static  String getCurrentKcode(HFModeWidget pobjMode) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView=mSysEnv.getMapView();
        String currentKcode=null;
        HPDefine.HPStringResult  strKCode= new HPDefine.HPStringResult();
    	mMapView.getKCodeCenter(2, strKCode, 16);
		// Needs at least nine characters. Only the first nine are used, grouped 3-3-3, e.g.
		// "123456789" becomes "123 456 789". Shorter results return null.
		if(strKCode.getLength()>=9 ){
			String txtKCode=strKCode.getArrayList();
			String kcodestr=txtKCode.substring(0, 3)+" "+txtKCode.substring(3, 6)+" "+txtKCode.substring(6, 9);
			if(kcodestr!=null&&kcodestr.length()>0)
				currentKcode=kcodestr;
		}
        return currentKcode;
    }
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined. A matching service beyond that count is
        // reported as not running.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(className)) {
                return true;
            }
        }
        return false;
    }
}
