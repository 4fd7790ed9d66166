/*
 * Static access point for Norvitia data and settings. getNorvitiaInfo fetches entries from the
 * native CldNorvitia library once and caches the list. The enabled flag is held in memory;
 * saveNj_status writes it to CldSetting and initNj_status reads it back. showNorvitiaVideo opens
 * the picture viewer for one entry, including a readable direction text.
 */
package com.belbetra.cm.norvitia;

import android.content.Context;
import android.content.Intent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.norvitia.CldNorvitia;
import com.belbetra.norvitia.CldNorvitiaInfo;
import com.belbetra.setting.CldSetting;

import java.util.LinkedList;
import java.util.List;

public class CldNorvitiaApi {
    /**
     * Stays null until the first getNorvitiaInfo call; after that the same list is returned, even
     * if it is empty.
     */
    private static List<CldNorvitiaInfo> m_lstNorvitiaInfo = null;
    /**
     * Defaults to true, matching the default initNj_status uses when no setting is stored.
     */
    private static boolean m_bSupportNorvitia =true;
    public static List<CldNorvitiaInfo> getNorvitiaInfo(){
        if(m_lstNorvitiaInfo == null){
            m_lstNorvitiaInfo = new LinkedList<CldNorvitiaInfo>();
            Integer iNum = new Integer(0);
            int iBufNum = 500;
            // Fixed room for 500 entries. Each slot is created up front so the native call has
            // objects to fill in.
            CldNorvitiaInfo[] arrInfo = new CldNorvitiaInfo[iBufNum]; 
            for(int i = 0; i < iBufNum; i++){
                arrInfo[i] = new CldNorvitiaInfo();
            }
            int ret = CldNorvitia.getNorvitiaInfo(arrInfo, iNum);
            // Entries are copied only when the native call returns 0; otherwise the cached list
            // stays empty and is not fetched again.
            if(ret == 0 && iNum > 0){
                for(int i = 0; i< iNum; i++){
                    m_lstNorvitiaInfo.add(arrInfo[i]);
                }
            }
        }
        return m_lstNorvitiaInfo;
    }

    public static boolean isSupportNorvitia(){
        return m_bSupportNorvitia;
    }

    public static void setSupportNorvitia(boolean bEnable){
            m_bSupportNorvitia = bEnable;
    }

    public static String getDirectionDesc(int direct){
        // For example, direct 3 gives the prefix followed by "由南向北"; an unknown code gives only
        // the prefix.
        return "方向："+getDirectByNum(direct);
    }

    public static void showNorvitiaVideo(Context mContext,CldNorvitiaInfo itsInfo){
        // A null context does nothing. Without a network only a toast is shown.
        if(mContext != null){
            if(!NaviAppUtil.isNetConnected()){
                CldDialog.showToast(mContext, R.string.no_network);
            } else {
                Intent intent = new Intent();
                intent = new Intent(NaviAppCtx.getCurrentContext(), VideoPointViewPicActivity.class);
                // NEW_TASK is set because the intent may be started from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("DISPLAY_NAME", itsInfo.Name);
                intent.putExtra("POINTNO", itsInfo.No);
                // The POINTNO extra has already taken the untrimmed number. Here the first four
                // characters are dropped whenever "0000" appears anywhere in it, and the caller's
                // object is changed in place. For example, "00001234" becomes "1234", giving
                // "/monitorpic/1234.jpg".
                if(itsInfo.No.contains("0000")){
                    itsInfo.No = itsInfo.No.substring(4);
                }
                intent.putExtra("imageUrl", "/monitorpic/"+itsInfo.No + ".jpg");
                intent.putExtra("DIRECTION", getDirectByNum(itsInfo.direct));
                HFModesManager.createMode(intent);
            }
        }
    }
    /**
     * Codes 1 to 8 map to the four main and four diagonal directions; any other code gives an
     * empty string.
     */
    private static String getDirectByNum(int direct){
        String desc = "";
        switch(direct){
        case 1:
            desc += "自东向西";
            break;
        case 2:
            desc += "由西向东";
            break;
        case 3:
            desc += "由南向北";
            break;
        case 4:
            desc += "由北向南";
            break;
        case 5:
            desc += "由东南向西北";
            break;
        case 6:
            desc += "由西北向东南";
            break;
        case 7:
            desc += "由东北向西南";
            break;
        case 8:
            desc += "由西南向东北";
            break;
        default:
            break;
        }
        return desc;
    }

    /**
     * Writes the in-memory flag, so setSupportNorvitia must be called before this to store a new
     * value.
     */
    public static void saveNj_status() {
        CldSetting.put("m_bSupportNorvitia", m_bSupportNorvitia);

    }

    public static void initNj_status() {
        // Falls back to true when no value has been saved.
        boolean isOpen_Nj = CldSetting.getBoolean("m_bSupportNorvitia", true);
        setSupportNorvitia(isOpen_Nj);

    }

}
