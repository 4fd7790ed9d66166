/*
 * Shares a position's POI name and district through one of five channels chosen by an integer
 * type: another Android device, the user's car, a fellow driver, a QR code screen, or UMeng social
 * sharing. Instances hold one position and turn either a ShareType value or a button picked in
 * dialog 87 into that type, then call the static share. share packs the position and the current
 * mode's kcode into a CldSharePosBean, which only the car and driver routes send on. Both of those
 * routes open the login mode M23 first when no user is logged in.
 */
package com.belbetra.cm.navi.ui.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.search.CldPositonInfos;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CM_Mode_M46;
import com.belbetra.navicm.activity.CM_Mode_M49;
import com.belbetra.navicm.activity.CM_Mode_M51;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 共享位置类
 */
public class CldShareUtil implements HMIModeUtils.OnAlertSelectId{

    /**
     * Read again on every click or share action, so the POI and district names are taken at share
     * time, not at construction.
     */
    private CldPositonInfos.PositionInfor mPositionInfor;
    /**
     * Used only as the context for showing dialog 87; the static share path uses
     * HFModesManager.getCurrentMode() instead.
     */
    private HFModeWidget pobjMode;
    
    public CldShareUtil(CldPositonInfos.PositionInfor positionInfor, HFModeWidget pobjMode) {
    	this.mPositionInfor = positionInfor;
    	this.pobjMode = pobjMode;
    }

    /**
     * Only dialog type 87, which shareActionType opens with this object as listener, is handled;
     * other dialog types and out-of-range buttons do nothing.
     */
    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
    	String poiName = mPositionInfor.getPoiName();
        String districtName = mPositionInfor.getDistrictName();
        if (87 == dialogType) {
            // When WifiApOp reports a connection the buttons map straight to types 0 to 4.
            // Otherwise every button is shifted by one, so type 0 (device share) cannot be chosen.
            // For example, button 2 gives type 2 (driver) when connected and type 3 (QR) when not.
            if (WifiApOp.isConnected()) {
                switch (whichButton) {
                    case 0:
                        share(poiName, districtName,0);
                        break;
                    case 1:
                        share(poiName, districtName,1);
                        break;
                    case 2:
                        share(poiName, districtName,2);
                        break;
                    case 3:
                        share(poiName, districtName,3);
                        break;
                    case 4:
                        share(poiName, districtName,4);
                        break;
                    default:
                        break;
                }
            } else {
                switch (whichButton) {
                    case 0:
                        share(poiName, districtName,1);
                        break;
                    case 1:
                        share(poiName, districtName,2);
                        break;
                    case 2:
                        share(poiName, districtName,3);
                        break;
                    case 3:
                        share(poiName, districtName,4);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Enum constants are mapped by hand, not by ordinal: SHARE_UMENG (ordinal 4) gives type 4, but
     * SHARE_QR (ordinal 5) gives type 3. SHARE_SHARELOCATION opens the picker dialog instead of
     * sharing.
     */
    public void shareActionType(ShareType mShareType){
    	String poiName = mPositionInfor.getPoiName();
        String districtName = mPositionInfor.getDistrictName();
    	switch(mShareType){
    	case SHARE_DEVICE:
    		share(poiName, districtName,0);
    		break;
    	case SHARE_SENDTOCAR:
    		share(poiName, districtName,1);
    		break;
    	case SHARE_KFRIENDTOWAY:
    		share(poiName, districtName,2);
    		break;
    	case SHARE_SHARELOCATION:
    		// Passes this object as the listener, so the user's choice comes back through
    		// onDialogItemClick.
    		CldCustomDialogUtil.showDialog(pobjMode.getContext(), 87, this);
    		break;
    	case SHARE_UMENG:
    		share(poiName, districtName,4);
    		break;
    	case SHARE_QR:
    		share(poiName, districtName,3);
    		break;
    	}
    }
    /**
     * 分享位置
     * @param type
     * 0 :分享到安卓android设备
     * 1 :发送到车机
     * 2 ：分享给车友
     * 3: 二维码
     * 4 :分享到友盟
     * @param poiName
     * @param districtName 区域名称
     */
    public static void share(String poiName, String districtName,int type) {
        // The bean and bundle are built for every type, but only types 1 and 2 send the bundle;
        // types 0, 3 and 4 ignore it, and any type outside 0 to 4 builds it and does nothing more.
        CldSharePosBean sharePos = (CldSharePosBean)CldShareTypeFactory.createObject(1);
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        Bundle bundle = new Bundle();
        sharePos.setPosName(poiName);
        sharePos.setkCode(HMIModeUtils.getCurrentKcode(curMode));
        sharePos.setAreaName(districtName);
        bundle.putSerializable("sharePos", sharePos);
        switch(type){
        case 0:
        	// 分享到android安卓设备
            CldCustomDialogUtil.showDialog(curMode.getContext(), 78, (HMIModeUtils.OnAlertSelectId)curMode);
        	break;
        case 1:
        	shareLocationToCar(bundle);
        	break;
        case 2:
        	shareLocationToKUser(bundle);
        	break;
        case 3:
        	// 二维码分享
            if (!HMIModeUtils.isPromptNoNet()){
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M46.class);
                intent.putExtra("M46_POINAME", poiName);
                intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(curMode));
                HFModesManager.createMode(intent, 0);
            }
        	break;
        case 4:
        	// 分享到友盟
            shareUMeng(poiName,districtName, null);
        	break;
        }
    }
    
    /**
     * 友盟分享
     * @param bmp 分享图片
     * @param poiName
     */
    private static void shareUMeng(String poiName, String areaName,Bitmap bmp) {
        // The current mode must be a BaseHFModeFragment so that its hosting Activity can be passed
        // on; the CldUMengShare object is not stored.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        new CldUMengShare(((BaseHFModeFragment) curMode).getActivity(), mController, poiName, HMIModeUtils.getCurrentKcode(curMode), areaName, bmp);
    }
    
    /**
     * 共享给车友
     */
    public static void shareLocationToKUser(Bundle mDestinationBundle) {
        // Logged-in users go straight to M51 with the position bundle. Others are sent to M23,
        // which carries the current mode's name under "shareModeM51" together with the same
        // bundle.
        if (CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).isLogined()) {
            Intent intent = new Intent(HFModesManager.getContext(), CM_Mode_M51.class);
            intent.putExtras(mDestinationBundle);
            HFModesManager.createMode(intent, 0);
        } else {
            Intent intent = new Intent(HFModesManager.getContext(), CM_Mode_M23.class);
            intent.putExtra("shareModeM51", HFModesManager.getCurrentMode().getName());
            intent.putExtras(mDestinationBundle);
            HFModesManager.createMode(intent, 0);
        }
    }

    /**
     * 共享给我的车
     */
    public static void shareLocationToCar(Bundle mDestinationBundle) {
        // Same login split as shareLocationToKUser, but the target is M49 and the key for the
        // current mode's name is "shareModeM49".
        if (CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication()).isLogined()) {
            Intent intent = new Intent(HFModesManager.getContext(), CM_Mode_M49.class);
            intent.putExtras(mDestinationBundle);
            HFModesManager.createMode(intent, 0);
        } else {
            Intent intent = new Intent(HFModesManager.getContext(), CM_Mode_M23.class);
            intent.putExtra("shareModeM49", HFModesManager.getCurrentMode().getName());
            intent.putExtras(mDestinationBundle);
            HFModesManager.createMode(intent, 0);
        }
    }
    
    
    /**
     * 共享类型
     *
     */
    public enum ShareType{
    	/**
    	 * Declaration order does not follow share's numeric types; shareActionType holds the
    	 * mapping.
    	 */
    	SHARE_DEVICE,
    	SHARE_SENDTOCAR,
    	SHARE_KFRIENDTOWAY,
    	SHARE_SHARELOCATION,
    	SHARE_UMENG,
    	SHARE_QR
    }
}
