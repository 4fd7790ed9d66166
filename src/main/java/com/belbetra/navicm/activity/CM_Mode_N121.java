/*
 * Shows one coupon, received as a serialized intent extra, with its source, title, scrollable
 * summary and the list of shops it applies to. Each shop row shows the name, the address, the
 * distance from the map centre and a call button. Tapping a name or address stores that shop in
 * the shared global vars and opens CldModeB2 with the whole shop list. Tapping call shows a
 * confirm dialog with key 65; onDialogItemClick handles the answer and dials currentPhoneNum.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.ols.sap.bean.CldSapKBDParm;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;

public class CM_Mode_N121 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK = 1;
    /**
     * Starts empty so getGroupCount has a size before any coupon is read. It is replaced by the
     * coupon's own list when that list has at least one shop.
     */
    private ArrayList<CldSapKBDParm.CldNearBean> shops = new ArrayList<CldSapKBDParm.CldNearBean>();//商铺信息集合
    private HPSysEnv mSysEnv;
    private HFExpandableListWidget mLstShops;
    private CldSapKBDParm.CldNearCoupon coupon;
    private HMIModeUtils.HMIGlobalVars hmiGvp;

    /**
     * Set just before the call dialog is shown and read when the dialog answers, because the
     * answer only carries a key and an item id.
     */
    public String currentPhoneNum; //当前拨打电话的电话号码

    @Override
    protected String getModeName() {
        return "N121.lay";
    }

    @Override
    protected boolean onInit() {
        // Widgets are bound before super.onInit runs.
        initControls();//控件初始化
        return super.onInit();
    }

    private void initControls() {
        Intent intent = getIntent();
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        mLstShops = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstOffer");
        // The adapter is attached only when the coupon has shops, so a coupon without shops leaves
        // the list without an adapter.
        if (null != intent && null != intent.getSerializableExtra("coupon")) {
            coupon = (CldSapKBDParm.CldNearCoupon) intent.getSerializableExtra("coupon");
            if(coupon.getShops() != null && coupon.getShops().size() > 0){
                shops = (ArrayList<CldSapKBDParm.CldNearBean>) coupon.getShops();
                mLstShops.setAdapter(new ShopListAdapter());
            }
        }
        // Without a coupon, the header labels keep their layout text.
        if (null == coupon) {
            return;
        }

        HFImageWidget imgSource = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgSource");
        HFLabelWidget lblSource1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSource1");
        lblSource1.setText("来源:");
        HFLabelWidget lblSource2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSource2");
        lblSource2.setText(coupon.getSrc());
        HFLabelWidget lblMerchantsTitle = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblMerchantsTitle");
        lblMerchantsTitle.setText(coupon.getTitle());
        HFLabelWidget lblCouponContent = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCouponContent");
        ((TextView) lblCouponContent.getObject()).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((TextView) lblCouponContent.getObject()).setText(coupon.getSummary());
        ((TextView) lblCouponContent.getObject()).setTextColor(getResources().getColor(R.color.lightgray_));
    }

    @Override
    public void onDialogItemClick(int dialogKey, int id) {
        switch (dialogKey) {
            // 65 is the key passed to showDialog for the call prompt. Item 0 places the call and
            // logs an event; any other item does nothing.
            case 65:
                if (id == 0) {
                    CldPhoneCall.makePhoneCalls(getContext(), currentPhoneNum);
                    NaviAppUtil.onUmengEvent("CMHO_DIA");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    class ShopListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View view) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return shops.size();
        }

        @Override
        public View getGroupData(int groupIndex, View view) {
            // Name and address both open the shop by its index, while the call button carries the
            // shop's phone string instead.
            HFLayerWidget lay = (HFLayerWidget) view;
            HFLabelWidget lblName = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblName");
            lblName.setText(shops.get(groupIndex).getName());
            lblName.setOnClickListener(new MyWidgetClickListener(0, groupIndex));
            long x = shops.get(groupIndex).getX();
            long y = shops.get(groupIndex).getY();
            HFLabelWidget lblAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblAddress");
            lblAddress.setText("地址：" + shops.get(groupIndex).getAddr());
            lblAddress.setOnClickListener(new MyWidgetClickListener(0, groupIndex));
            HFLabelWidget lblDistense = (HFLabelWidget) HMIModeUtils.findWidgetByName(lay, "lblDistense");
            HPMathAPI math = new HPMathAPI();
            HPDefine.HPWPoint wPoint = HMISearchUtils.getCenterWPoint(sysEnv);
            // Distance runs from the shop to the current map centre. Both coordinate pairs are
            // cast from long to int before getLengthByMeter, and the result is formatted by
            // meterDisToString.
            String distanceStr = NaviAppUtil.meterDisToString((int) math.getLengthByMeter((int) x, (int) y, (int) wPoint.getX(), (int) wPoint.getY()), true);
            lblDistense.setText(distanceStr);
            HFButtonWidget btnCall = (HFButtonWidget) HMIModeUtils.findWidgetByName(lay, "btnCall");
            btnCall.setOnClickListener(new MyWidgetClickListener(1, shops.get(groupIndex).getTel()));
            return lay;
        }

    }

    class MyWidgetClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * clickType 0 opens the shop at position and 1 handles the phone string; other values do
         * nothing.
         */
        private int clickType = 0;
        private int position = 0;
        private long x, y;
        private String name;
        private String phones;

        public MyWidgetClickListener(int clickType, int position) {
            this.clickType = clickType;
            this.position = position;
        }

        public MyWidgetClickListener(int clickType, long x, long y, String name) {
            this.clickType = clickType;
            this.x = x;
            this.y = y;
            this.name = name;
        }

        public MyWidgetClickListener(int clickType, String phones) {
            this.clickType = clickType;
            this.phones = phones;
        }


        @Override
        public void onClick(HFBaseWidget sender) {
            if (clickType == 0) {
                doClickItem(position);
            } else if (clickType == 1) {
                // 暂无号码 marks a shop with no number and is shown as a toast instead of a dialog.
                // The call prompt needs a ready SIM.
                if (!phones.equals("暂无号码")) {
                    if (CldPhoneManager.isSimReady()) {//SIM卡是否可用
                        currentPhoneNum = phones;
                        CldCustomDialogUtil.showDialog(getContext(), phones, 65, CM_Mode_N121.this);
                    } else {
                        Toast.makeText(getContext(), "无sim卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), phones, Toast.LENGTH_SHORT).show();
                }
                // 统计部分支持
                HashMap<String, String> evtParam = new HashMap<String, String>();
                // Logged for every call-button tap, whichever branch ran above.
                evtParam.put("SOURCE", coupon.getSrc());
                NaviAppUtil.onUmengEvent("CMYUN_PRIV_DIA", evtParam);

            }
        }

        private void doClickItem(int position) {
            // Offsets the index by 9000, so shop 2 is stored as 9002. The current position is
            // reset to 0,0 and nearPoint takes the shop's coordinates.
            hmiGvp.position = position + 1000*9;
            hmiGvp.currentPosition.setX(0);
            hmiGvp.currentPosition.setY(0);
            hmiGvp.nearPoint.setX(shops.get(position).getX());
            hmiGvp.nearPoint.setY(shops.get(position).getY());
            // The global vars above are written even when a missing context or a fast double tap
            // stops the new mode from opening.
            if (null == getContext() || CldBitmapsHelper.isFastDoubleClick()) {
                return;
            }

            Intent intent = new Intent(getContext(), CldModeB2.class);

            // Passes the whole list, not only the tapped shop; the index is already stored in
            // hmiGvp.position.
            intent.putExtra("shops", shops);
            HFModesManager.createMode(intent
            );
        }
    }
}
