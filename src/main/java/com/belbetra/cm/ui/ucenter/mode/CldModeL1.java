/*
 * Drives the logged-in user's account page: an expandable list whose group rows show and edit the
 * avatar, nickname, user name, gender, birthday, district, a password or licence-status row, the
 * bound mobile and email, the plate province and number, the vehicle type and a logout button.
 * onInit runs initDataBefore, initLayers, initControls and initData in that order, so the plate
 * fields and the list widget exist before the first photo load and user-info request start. Row
 * binding in UserCenterAdapter and the two click listeners read and write shared fields such as
 * carPro, mCarNum, carType and the widget references captured while rows are bound. Avatar images
 * are decoded on a background task into oldBitmap and handed to mhandler for display. Camera,
 * gallery and crop results return through onActivityResult, and account-save outcomes arrive
 * through HMIOnMessageListener.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.DateDialog;
import com.belbetra.cm.util.CldBitmapsHelper;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.api.CldStringUtil;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mode fragment whose layout is named by getModeName; all row widgets are reached through the list
 * adapter rather than bound directly, except the list itself and btnLeft.
 */
public class CldModeL1 extends BaseHFModeFragment {

    /**
     * Tag passed to every CldLog call in this class.
     */
    private final String TAG = "L1";
    /**
     * Widget references are filled in by getGroupData when their rows are bound, so they stay null
     * until the list first draws those rows; handlers that use them check for null first (apart
     * from the refresh paths that call notifyDataChanged).
     */
    private HFLabelWidget lblUserName, lblUserAlias, lblMobileBind, mLblBirthDay;
    private HFLabelWidget lblStarUser;
    private HFButtonWidget btnExit;
    private HFButtonWidget btnN, btnV;
    private HFImageWidget imgPhoto, imgUpdate;
    /**
     * oldBitmap is written by the background load tasks and read by mhandler when a success
     * message arrives; defBitmap is the fallback shown on any failed load.
     */
    private Bitmap oldBitmap, defBitmap;

    /**
     * The list and layer ids are handed to bindControl and bindLayer; the button and label ids are
     * assigned with setId so that the single HMIOnCtrlClickListener can dispatch on
     * widget.getId().
     */
    private final int LST_ID_LIST = 100;
    private final int LAY_ID_LAY_LIST = 101;
    private final int LAY_ID_LAY_TITLEBAR = 102;
    private final int BTN_ID_LEFT = 103;
    private final int BTN_ID_LOGIN_OUT = 104;
    private final int BTN_ID_N = 105;
    private final int BTN_ID_V = 106;
    private final int BTN_ID_PHOTO = 107;
    public final int MSG_ID_SAVE_PIC_SUCCESS = 108;
    public final int MSG_ID_SAVE_PIC_FAILED = 109;
    /** 修改手机号码 */
    public final int LBL_ID_MOBILE_BIND = 110;
    public final int WIDGET_ID_BTN_CITY = 111;
    public final int WIDGET_ID_BTN_NUM = 112;
    /**
     * Request codes are passed to the camera, gallery and crop launchers and matched only against
     * requestCode in onActivityResult, so sharing numeric values with the message and label ids
     * above does not mix them up.
     */
    public final int REQUEST_PHOTO_TAKE = 108;
    public final int REQUEST_PHOTO_GALLERY = 109;
    public final int REQUEST_PHOTO_CUT = 110;
    private HMIOnCtrlClickListener listener;
    private HFExpandableListWidget lstUserCenter;
    /**
     * Text shown for the licence status; startUserState keeps the not-certified text until licence
     * info with a known status is bound in the adapter.
     */
    public final String START_USER_NOTCERTIFY = "去认证";

    /**
     * Status 1 maps to the reviewing text, 2 to certified and 3 to failed; any other status leaves
     * startUserState unchanged.
     */
    public final String START_USER_CERTIFYSUCCESS = "已认证";
    public final String START_USER_CERTIFYFAILURE = "认证失败";
    public final String START_USER_CERTIFING = "审核中";
    public String startUserState = START_USER_NOTCERTIFY;

    /**
     * Avatar menu entries; index 0 launches the camera and index 1 the gallery in both avatar menu
     * handlers.
     */
    private String[] phtoMenu = { "拍照上传", "从本地相册读取" };
    /**
     * Built in initData from the app parameter path and the user id; used as the camera output
     * folder for one specific device model only.
     */
    private String NN_path = null;
    /**
     * cutPath is the private avatar file from getUserPhotoPath(0), used as camera output, crop
     * target and decode source; cutPublicPath is refreshed by loadPublicUserPhoto before each
     * public-storage load.
     */
    public String cutPath = null;
    public String cutPublicPath = null;
    /**
     * Square edge in pixels used for crop output and for decoding the avatar, so both paths
     * produce 150x150 images.
     */
    private int PHOTOSIZE = 150;
    /**
     * Birthday packed as yyyymmdd, e.g. 1990-07-05 is stored as 19900705.
     */
    private int mBirthday = 0;
    /**
     * The stored plate is split into carPro (first character) and mCarNum (the rest); both are
     * recombined as carPro + mCarNum whenever the plate is validated or saved.
     */
    String carPro = "", mCarNum = "", carType = "";

    @Override
    protected boolean onInit() {
        // Plate fields must be parsed before controls are created, because the adapter reads
        // carPro and mCarNum when the list binds row 11.
        initDataBefore();
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    /**
     * Splits the saved plate and reads the vehicle type after CldKAccountUtil has loaded its
     * account data.
     */
    private void initDataBefore() {
        CldKAccountUtil.getInstance().initData();
        String carNumber = CldKAccountAPI.getInstance().getCustomVehicleNum();
        // Only plates longer than two characters are split, e.g. "PA12345" gives carPro "P"; a
        // two-character or empty plate leaves carPro empty.
        if (!TextUtils.isEmpty(carNumber) && carNumber.length() > 2) {
            carPro = carNumber.substring(0, 1);
        }
        // With no usable stored plate, the province defaults to the short province name of the
        // current location.
        if (TextUtils.isEmpty(carPro)) {
            carPro = CldLocator.getLocationProvinceShortName();
        }

        if (!TextUtils.isEmpty(carNumber) && carNumber.length() > 2) {
            // For "PA12345" this yields mCarNum "A12345"; short or empty plates leave it as "".
            mCarNum = carNumber.substring(1);
        }

        carType = CldKAccountAPI.getInstance().getCustomVehicleType();
    }

    @Override
    protected boolean onReEnter() {
        // Rows are rebound on return only while an account is logged in, picking up edits made in
        // modes opened from this page.
        if (lstUserCenter != null && CldKAccountAPI.getInstance().isLogined()) {
            lstUserCenter.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    protected boolean initLayers() {
        // Both layers are bound visible; the list itself is hidden later in initData until the
        // avatar load finishes.
        bindLayer(LAY_ID_LAY_LIST, "layList", true);
        bindLayer(LAY_ID_LAY_TITLEBAR, "layTitlebar", true);
        return true;
    }

    @Override
    protected boolean initControls() {
        // One adapter instance serves all rows; it holds no state of its own and reads account
        // data on every bind.
        UserCenterAdapter lstAdapter = new UserCenterAdapter();
        // 初始化Listener
        listener = new HMIOnCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(LST_ID_LIST, "ListPersonal");
        lstUserCenter = (HFExpandableListWidget) findWidgetById(LST_ID_LIST);
        if (lstUserCenter != null) {
            // Project type 2 drops one entry from the mapping, matching the 14-row count the
            // adapter reports for that type.
            if (CldNvBaseEnv.getProjectType() == 2) {
                lstUserCenter.setGroupIndexsMapping(new int[] { 0, 1, 2, 3, 4,
                        5, 6, 8, 9, 10, 11, 12, 13, 14 });
            } else {
                lstUserCenter.setGroupIndexsMapping(new int[] { 0, 1, 2, 3, 4,
                        5, 6, 7, 8, 9, 10, 11, 12, 13, 14 });
            }
            // Adapter and group-click listener are attached only if the layout supplied the list
            // widget; otherwise the page shows no rows.
            lstUserCenter.setAdapter(lstAdapter);
            lstUserCenter
                    .setOnGroupClickListener(new UserCenterGroupClickListener());
        }
        // btnLeft is the only control bound directly; every other clickable widget gets its
        // listener while its row is bound.
        bindControl(BTN_ID_LEFT, "btnLeft", listener, true, true);
        return true;
    }

    /**
     * Supplies one layer per row with no children; getGroupData fills a cloned row layout
     * according to a fixed row index.
     */
    private class UserCenterAdapter
            implements
                HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Must agree with the index remapping in getGroupData and in the group-click listener.
            if (CldNvBaseEnv.getProjectType() == 2) {
                return 14;
            } else {
                return 15;
            }
        }

        @Override
        public View getGroupData(int groupPosition, View cloneItem) {
            int index = groupPosition;
            // For project type 2, positions after 6 are shifted up by one, e.g. position 7 binds
            // row index 8 (mobile) and position 13 binds row 14 (logout).
            if (CldNvBaseEnv.getProjectType() == 2
                    && groupPosition > 6) {
                index = groupPosition + 1;
            }

            HFLayerWidget item = (HFLayerWidget) cloneItem;
            switch (index) {
            case 0:
                // The photo widget is re-captured on every bind, and the avatar is reloaded with
                // isShow true so that the hidden list becomes visible once the load ends.
                imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(item,"imgHeadPortrait");
                if (imgPhoto != null) {
                    imgPhoto.setId(BTN_ID_PHOTO);
                    imgPhoto.setOnClickListener(listener);
                }

                loadUserPhoto(true);
                break;
            case 1:
                lblUserAlias = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblSet");
                if (lblUserAlias != null) {
                    lblUserAlias.setText(CldKAccountUtil.getInstance().getUseralias());
                }
                break;
            case 2:
                lblUserName = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblName");
                if (lblUserName != null) {
                    lblUserName.setText(CldKAccountUtil.getInstance().getUserName());
                }
                break;
            case 3:
                // A sex value of 0 is treated as unset, saved as 1 and shown with btnN selected;
                // only 1 or 2 select a button.
                int sex = CldKAccountUtil.getInstance().getSex();
                if (sex == 0) {
                    CldKAccountUtil.getInstance().setSex(1);
                    sex = 1;
                }
                
                btnN = (HFButtonWidget) CldModeUtils.findWidgetByName(item, "btnGenderN");
                if (btnN != null) {
                    btnN.setId(BTN_ID_N);
                    btnN.setOnClickListener(listener);
                    if (sex == 1) {
                        btnN.setSelected(true);
                    }
                }
                
                btnV = (HFButtonWidget) CldModeUtils.findWidgetByName(item, "btnGender_V");
                if (btnN != null) {
                    btnV.setId(BTN_ID_V);
                    btnV.setOnClickListener(listener);
                    if (sex == 2) {
                        btnV.setSelected(true);
                    }
                }
                break;
            case 4:
                mLblBirthDay = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblDate");
                // Decodes yyyymmdd, e.g. 19900705 gives year 1990, month 19900705 % 10000 / 100 =
                // 7 and day 5; 0 shows the not-set text.
                int birthday = CldKAccountUtil.getInstance().getBirthday();
                if (birthday == 0) {
                    mLblBirthDay.setText("未设置");
                } else {
                    int year, month, day;
                    year = birthday / 10000;
                    month = birthday % 10000 / 100;
                    day = birthday % 100;
    
                    // Zero-pads month and day, so the example shows "1990-07-05".
                    String bthday = year + "-";
                    if (month < 10) {
                        bthday += "0" + month + "-";
                    } else {
                        bthday += month + "-";
                    }
    
                    if (day < 10) {
                        bthday += "0" + day;
                    } else {
                        bthday += day;
                    }
                    mLblBirthDay.setText(bthday);
                }
                break;
            case 5:
                HFLabelWidget lblNotSet1 = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblNotSet");
                // The district label keeps its layout text when no district name is stored.
                String distName = CldKAccountUtil.getInstance().getDistName();
                if (!TextUtils.isEmpty(distName) && lblNotSet1 != null) {
                    lblNotSet1.setText(distName);
                }
                break;
            case 7:

                // In this branch the row shows the licence status and a reminder image, and hides
                // the modify and password labels.
                if (CldNvBaseEnv.getProjectType() == 2) {
                    lblStarUser = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblStaruser2");
                    imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(item,"imgUpdate");
                    
                    HFLabelWidget lblModify = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblModify");
                    if (lblModify != null) {
                        lblModify.setVisibility(View.GONE);
                    }
                    
                    HFLabelWidget lblPassword = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblPassword");
                    if (lblPassword != null) {
                        lblPassword.setVisibility(View.GONE);
                    }
                    
                    // The reminder image appears only while "redItemIsclick" is still false and
                    // CldMoreUtil.isattest() returns true; clicking this row sets the flag.
                    if (!CldSetting.getBoolean("redItemIsclick", false) && CldMoreUtil.isattest()) {
                        imgUpdate.setVisible(true);
                    } else {
                        imgUpdate.setVisible(false);
                    }
                    if (lblStarUser != null) {
                        // Status text comes from the detailed user info; if no licence info is
                        // present the label keeps its previous text.
                        CldLicenceInfo licenceInfo = CldKAccountAPI
                                .getInstance().getUserInfoDetail()
                                .getLicenceInfo();
                        if (licenceInfo != null) {
                            int authenType = licenceInfo.status;
                            if (authenType == 0) {
                                startUserState = START_USER_NOTCERTIFY;
                            } else if (authenType == 1) {
                                startUserState = START_USER_CERTIFING;
                            } else if (authenType == 2) {
                                startUserState = START_USER_CERTIFYSUCCESS;
                            } else if (authenType == 3) {
                                startUserState = START_USER_CERTIFYFAILURE;
                            }
    
                            lblStarUser.setText(startUserState);
                        }
    
                    }
                } else {

                    // Other project types reuse the row as a password entry: the licence labels
                    // and image are hidden, so this branch requires all three widgets in the
                    // layout.
                    HFLabelWidget lblModify = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblModify");
                    lblStarUser = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblStaruser");
                    HFLabelWidget lblStarUser2 = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblStaruser2");
                    imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(item, "imgUpdate");
                    
                    lblStarUser.setVisibility(View.GONE);
                    lblStarUser2.setVisibility(View.GONE);
                    imgUpdate.setVisibility(View.GONE);
    
                    if (lblModify != null) {
                        // Login type 2 shows the set text and other login types the modify text;
                        // the same login-type test picks the mode opened when the row is clicked.
                        if (CldKAccountAPI.getInstance().getLoginType() == 2) {
                            lblModify.setText("设置");
                        } else {
                            lblModify.setText("修改");
                        }
                        
                    }
                }
                break;
            case 8:
                // A bound mobile shows characters 0-2 and 7-10 with four stars between, e.g.
                // "abcdefghijk" becomes "abc****hijk"; this needs at least 11 characters.
                HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblNumber");
                lblMobileBind = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblBinding1");
                if (lblNumber != null && lblMobileBind != null) {
                    String mobileNum = CldKAccountAPI.getInstance().getBindMobile();
                    // The bind label gets its own id so it can be recognised in
                    // HMIOnCtrlClickListener.
                    lblMobileBind.setId(LBL_ID_MOBILE_BIND);
                    if (TextUtils.isEmpty(mobileNum)) {
                        lblNumber.setVisible(false);
                        lblMobileBind.setText("绑定");
                    } else {
                        lblNumber.setText(
                                mobileNum.substring(0, 3) + "****" + mobileNum.substring(7, 11));
                        lblNumber.setVisible(true);
                        lblMobileBind.setText("修改");
                    }
                }
                break;
            case 9:
                // The email row shows the bound address with the modify text, or an empty address
                // with the bind text.
                HFLabelWidget lblEmail1 = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblEmail1");
                HFLabelWidget lblBinding2 = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblBinding2");
                if (lblEmail1 != null && lblBinding2 != null) {
                    String email = CldKAccountAPI.getInstance().getBindEmail();
                    if (TextUtils.isEmpty(email)) {
                        lblEmail1.setText("");
                        lblBinding2.setText("绑定");
                    } else {
                        lblEmail1.setText(email);
                        lblBinding2.setText("修改");
                    }
                }
                break;
            case 11:
                // Plate row: the province button shows carPro and, when clicked, opens the
                // province picker; the number button opens the plate edit dialog.
                HFButtonWidget btnCity = (HFButtonWidget) CldModeUtils.findWidgetByName(item, "btnCity");
                HFButtonWidget btnNumber = (HFButtonWidget) CldModeUtils.findWidgetByName(item, "btnNumber");
                HFLabelWidget lblOptional = (HFLabelWidget) CldModeUtils.findWidgetByName(item, "lblOptional");
                btnCity.setText(carPro);
                btnCity.setId(WIDGET_ID_BTN_CITY);
                btnCity.setOnClickListener(listener);
                // The number is shown in the stronger blue only when carPro + mCarNum passes
                // CldModeUtils.isCarnumberNO; otherwise the placeholder prompt appears in the
                // paler blue.
                if (!TextUtils.isEmpty(mCarNum)
                        && CldModeUtils.isCarnumberNO(carPro + mCarNum)) {
                    btnNumber.setText(mCarNum);
                    Button btn = (Button) btnNumber.getObject();
                    btn.setTextColor(Color.rgb(80, 127, 255));
                } else {
                    btnNumber.setText("请输入车牌号");
                    Button btnNum = (Button) btnNumber.getObject();
                    btnNum.setTextColor(Color.rgb(182, 202, 255));
                }

                btnNumber.setId(WIDGET_ID_BTN_NUM);
                btnNumber.setOnClickListener(listener);
                break;
            case 12:
                // Shows the saved vehicle type, or the choose text when carType is empty.
                HFLabelWidget lblChoice = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(item, "lblChoice");
                if (TextUtils.isEmpty(carType)) {
                    lblChoice.setText("选择");
                } else {
                    lblChoice.setText(carType);
                }
                lblChoice.setVisible(true);
                break;
            case 14:
                // The logout button is wired here to the shared click listener under
                // BTN_ID_LOGIN_OUT.
                btnExit = (HFButtonWidget) CldModeUtils.findWidgetByName(item, "btnExit");
                if (btnExit != null) {
                    btnExit.setId(BTN_ID_LOGIN_OUT);
                    btnExit.setOnClickListener(listener);
                }
                break;
            default:
                break;
            }
            return cloneItem;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows are flat: no group ever expands into children.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }
    }

    /**
     * Handles taps on whole rows; applies the same position shift as getGroupData so that each tap
     * reaches the case for the row the user sees.
     */
    private class UserCenterGroupClickListener
            implements
                HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget lay, int groupPosition) {
            int position = groupPosition;

            if (CldNvBaseEnv.getProjectType() == 2 && groupPosition > 6) {
                position = groupPosition + 1;
            }

            switch (position) {
            case 0:

                // Row 0 opens the same avatar menu as tapping the photo widget; the photo comes
                // back through onActivityResult.
                CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu, new CldMenuDialog.CldListItemClickListener() {
                    @Override
                    public void onDialogItemClick(int itemIndex) {
                        switch (itemIndex) {
                        case 0:
                            // The camera needs cutPath; one device model writes to photo.jpg under
                            // NN_path instead, and onActivityResult crops from that file for the
                            // same model.
                            if (!TextUtils.isEmpty(cutPath)) {
                                if ("ZTE N5S".equals(android.os.Build.MODEL)) {
                                    CldPhotoHelper.takePhoto(
                                            CldModeL1.this.getActivity(),
                                            new File(NN_path, "photo.jpg"),
                                            REQUEST_PHOTO_TAKE);
                                } else {
                                    CldPhotoHelper.takePhoto(CldModeL1.this.getActivity(),
                                            new File(cutPath), REQUEST_PHOTO_TAKE);
                                }
                            } else {
                                CldLog.d(TAG, "未获取到保存图片的路径");
                            }
                            break;
                        case 1:
                            // On models flagged by isSpecModel the gallery pick returns a plain
                            // image that onActivityResult crops; otherwise pick and 1:1 crop at
                            // PHOTOSIZE happen in one step into the private photo path.
                            if (CldPhotoHelper.isSpecModel()) {
                                CldPhotoHelper.startPhotoPick(getActivity(),
                                        REQUEST_PHOTO_GALLERY);
                            } else {
                                CldPhotoHelper.pickAndCropPhoto(
                                        CldModeL1.this.getActivity(),
                                        android.net.Uri.fromFile(new File(
                                                CldKAccountUtil.getInstance()
                                                        .getUserPhotoPath(0))),
                                        1, 1, PHOTOSIZE, PHOTOSIZE
                                        , REQUEST_PHOTO_GALLERY);
                            }
                            break;
                        }
                    }

                    @Override
                    public void onBack() {

                    }
                }, true, true);
                break;

            case 1:
                // Nickname editor; the alias is stored and shown only after every check in onSure
                // passes.
                CldEditDialog.createEditDialog(getContext(), "编辑昵称", "保存", "取消",
                        "", "请输入昵称", 14, new CldEditDialog.EditDialogListener() {

                            @Override
                            public void onSure(String content, int position) {
                                // The keyboard is hidden before validation, so it closes even when
                                // the input is rejected.
                                CldInputMethodHelper.hideSoftInput(getActivity());
                                if (TextUtils.isEmpty(content)) {
                                    return;
                                }
                                if (!CldPhoneNet.isNetConnected()) {
                                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Nicknames of one character are rejected with a length toast,
                                // e.g. "a" fails and "ab" passes this check.
                                int len = content.length();
                                if (len <= 1) {
                                    Toast.makeText(getContext(),
                                            R.string.kaccount_useralis_lenth,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Accepts only ASCII letters, digits, underscore and CJK
                                // ideographs in the range 4E00-9FA5; a space or punctuation mark
                                // fails the whole match.
                                String reg = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
                                Pattern pattern = Pattern.compile(reg);
                                Matcher matcher = pattern.matcher(content);
                                boolean isSpecChar = matcher.matches();
                                if (!isSpecChar) {
                                    Toast.makeText(getContext(),
                                            R.string.kaccount_useralis_specchar,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The new alias is saved only while the alias label is bound, so
                                // storage and the shown text change together.
                                if (lblUserAlias != null) {
                                    CldKAccountUtil.getInstance()
                                            .setUseralias(content);
                                    lblUserAlias
                                            .setText(content);

                                    Toast.makeText(getContext(), R.string.kaccount_save_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (CldInputMethodHelper.isSoftInputShow(
                                        getActivity())) {
                                    CldInputMethodHelper.hideSoftInput(getActivity());
                                }
                            }

                        });
                break;
            case 4:
                // Birthday row; the dialog saves through showDateDialog's callback.
                showDateDialog();
                break;
            case 5:
                // District row opens mode CldModeL13; the new name shows when the row is rebound.
                HFModesManager.createMode(CldModeL13.class);
                break;
            case 7:
                // Project type 2 records that the reminder was seen, which hides the reminder
                // image on the next bind, then opens star authentication; other types open the
                // password mode chosen by login type.
                if (CldNvBaseEnv.getProjectType() == 2) {
                    CldSetting.put("redItemIsclick", true);
                    CldKAccountUtil.getInstance().turnStarAuthMode(false);
                } else {
                    if (CldKAccountAPI.getInstance().getLoginType() == 2) {
                        HFModesManager.createMode(CldModeL52.class);
                    } else {
                        HFModesManager.createMode(CldModeL51.class);
                    }
                }
                break;
            case 8:
                // Mobile and email rows open the revise flow when a value is bound and the bind
                // flow when empty.
                if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindMobile())) {
                    CldKAccountUtil.getInstance().turnReviseMobileMode(CldKAccountUtil.CldFromMode.fromUserCenter, null);
                } else {
                    CldKAccountUtil.getInstance().turnBindMobileMode(null);
                }
                break;
            case 9:
                if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getBindEmail())) {
                    CldKAccountUtil.getInstance().turnReviseMailMode(CldKAccountUtil.CldFromMode.fromUserCenter, null);
                } else {
                    CldKAccountUtil.getInstance().turnBindMailMode(null);
                }
                break;
            case 12:
                // Vehicle-type editor: the validator fails while offline or when the text holds
                // special characters, and getInValidContent returns the matching message, or ""
                // when both checks pass.
                CldEditDialog.createEditDialog(HFModesManager.getContext(), new CldEditDialog.ICldCheckVaild() {
                    @Override
                    public boolean isValid(String carType) {
                        if (!CldPhoneNet.isNetConnected()) {
                            return false;
                        }
                        return !CldStringUtil.getInstance().isContainSpecChar(carType);
                    }

                    @Override
                    public String getInValidContent(String carType) {
                        if (!CldPhoneNet.isNetConnected()) {
                            return CldNaviUtil.getString(R.string.common_network_abnormal);
                        }

                        if (CldStringUtil.getInstance().isContainSpecChar(carType)) {
                            return "不能输入特殊字符(包括空格)";
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public boolean isToast() {
                        return true;
                    }
                }, "编辑车型", CldNaviUtil.getString(R.string.save),
                        CldNaviUtil.getString(R.string.cancel), carType,
                        "请输入车型", 14, new CldEditDialog.EditDialogListener() {

                            @Override
                            public void onSure(String content, int position) {
                                // Saves only non-empty text that differs from the current type,
                                // e.g. retyping the same type does nothing; the list is rebound to
                                // show it.
                                boolean isChange = (!TextUtils.isEmpty(content))
                                        && (!content.equals(carType));
                                if (isChange) {
                                    carType = content;
                                    CldKAccountUtil.getInstance().setVehicaleType(carType);
                                    lstUserCenter.notifyDataChanged();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case 14:
                break;

            default:
                break;
            }

        }
    }

    /*
     * 初始化数据
     */
    public void initData() {
        // Sets up the photo paths, the fallback avatar and the camera folder, then starts the
        // first photo load and the user-info request.
        String uid = String.valueOf(CldKAccountAPI.getInstance().getKuid());
        cutPath = CldKAccountUtil.getInstance().getUserPhotoPath(0);

        defBitmap = CldModeUtils.getIconBitmap(44600);
        // Example: with user id 42 the folder is <app param path>/cache/user/42.
        NN_path = CldNaviCtx.getAppParamFilePath() + "/cache/user/" + uid;
        if (lstUserCenter != null) {
            // The list stays hidden until mhandler receives a load message marked with obj, which
            // the isShow true call below produces.
            lstUserCenter.setVisible(false);
        }
        loadUserPhoto(true);
        // Requests fresh user info; on success (error 0) the rows are rebound, which updates the
        // licence status and other fields.
        refreshLicenceInfo();
    }

    private void refreshLicenceInfo() {
        CldKAccountAPI.getInstance().requestUserInfo(
                new CldKAccountAPI.ICldGetUserInfoListener() {

                    @Override
                    public void onGetUserInfoResult(int error) {
                        if (error == 0) {
                            if (lstUserCenter != null) {
                                lstUserCenter.notifyDataChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Opens the date picker preset to the stored birthday, or at the dialog's own default when
     * none is stored.
     */
    private void showDateDialog() {
        DateDialog dateDialog = new DateDialog(getContext());
        int birthday = CldKAccountUtil.getInstance().getBirthday();
        if (birthday != 0) {
            int year, month, day;
            year = birthday / 10000;
            month = birthday % 10000 / 100;
            day = birthday % 100;
            // The stored yyyymmdd value is split the same way as in row 4, e.g. 19900705 gives
            // 1990, 7, 5.
            dateDialog = new DateDialog(getContext(), year, month, day);
        }

        dateDialog.show();
        dateDialog.setBrithDayListener(new DateDialog.OnBirthDayClistener() {
            @Override
            public void onClick(int intYear, int intMonth, int intDay) {
                // A picked date is discarded while offline; nothing is stored or shown.
                if (!CldPhoneNet.isNetConnected()) {
                    Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Packs the date, e.g. 1990, 7, 5 gives 1990*10000 + 7*100 + 5 = 19900705.
                mBirthday = intYear * 10000 + intMonth * 100 + intDay;
                if (mLblBirthDay != null) {
                    String bthday = intYear + "-";
                    if (intMonth < 10) {
                        bthday += "0" + intMonth + "-";
                    } else {
                        bthday += intMonth + "-";
                    }

                    if (intDay < 10) {
                        bthday += "0" + intDay;
                    } else {
                        bthday += intDay;
                    }

                    mLblBirthDay.setText(bthday);
                }
                // Storage and the success toast happen even when the birthday label is not bound.
                CldKAccountUtil.getInstance().setBirthday(mBirthday);
                CldModeUtils.showToast("保存成功");
            }
        });
    }

    /**
     * @param isShow
     *            加载完毕之后是否刷新list
     */
    private void loadUserPhoto(final boolean isShow) {

        // Clearing oldBitmap first means a late success message whose task failed cannot repaint a
        // stale image; the handler checks oldBitmap for null.
        oldBitmap = null;

        // Decoding runs off the calling thread; the result reaches the UI only through mhandler
        // messages.
        CldTask.execute(new Runnable() {
            @Override
            public void run() {

                Message msg = new Message();

                // A missing path or file counts as a failed load, so the default avatar is shown.
                if (TextUtils.isEmpty(cutPath)
                        || !(new File(cutPath).exists())) {
                    oldBitmap = null;
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    // obj is set only when isShow is true; mhandler makes the list visible only
                    // for messages carrying obj.
                    if (isShow) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                    return;
                }

                try {
                    // Decodes the avatar cut to PHOTOSIZE on each side; a null result is handled
                    // as a failure.
                    Bitmap bmp = CldBitmapsHelper
                            .cutImg(cutPath, PHOTOSIZE, PHOTOSIZE);
                    if (bmp != null) {
                        oldBitmap = bmp;
                        msg.what = MSG_ID_LOAD_PIC_SUCCESS;
                        if (isShow) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像成功");
                    } else {
                        oldBitmap = null;
                        msg.what = MSG_ID_LOAD_PIC_FAILED;
                        if (isShow) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    if (isShow) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Same flow as loadUserPhoto but reads from public storage; after decoding it copies the
     * public file into cutPath and records cutPath as the photo path.
     */
    private void loadPublicUserPhoto(final boolean isShow) {

        oldBitmap = null;
        // The public path is resolved on the calling thread before the task starts, since the task
        // reads cutPublicPath.
        cutPublicPath = CldPhotoHelper.getStoragePublicPath(getActivity());
        CldTask.execute(new Runnable() {
            @Override
            public void run() {

                Message msg = new Message();

                if (TextUtils.isEmpty(cutPublicPath)
                        || !(new File(cutPublicPath).exists())) {
                    oldBitmap = null;
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    if (isShow) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                    return;
                }

                try {
                    Bitmap bmp = CldBitmapsHelper.cutImg(cutPublicPath,
                            PHOTOSIZE, PHOTOSIZE);
                    if (bmp != null) {
                        oldBitmap = bmp;
                        msg.what = MSG_ID_LOAD_PIC_SUCCESS;
                        if (isShow) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像成功");
                    } else {
                        oldBitmap = null;
                        msg.what = MSG_ID_LOAD_PIC_FAILED;
                        if (isShow) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像失败");
                    }

                    // The copy and path update run on both the success and the null-bitmap branch,
                    // but are skipped if decoding threw.
                    CldPhotoHelper.copyPublicToPrivateFile(getActivity(),
                            cutPath);
                    CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    if (isShow) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Message ids sent by the load tasks and handled by mhandler.
     */
    public final int MSG_ID_LOAD_PIC_FAILED = 200;
    public final int MSG_ID_LOAD_PIC_SUCCESS = 201;

    /**
     * UI更新
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // 加载完毕
                case MSG_ID_LOAD_PIC_FAILED:
                    // The default avatar is shown, and the list unhidden, only when both the photo
                    // widget and defBitmap exist.
                    if (imgPhoto != null) {
                        if (defBitmap != null) {
                            ImageView iv = (ImageView) imgPhoto.getObject();
                            iv.setImageBitmap(CldBitmapUtil.getCircleBitmap(defBitmap));
                            if (msg != null && msg.obj != null) {
                                if (lstUserCenter != null) {
                                    lstUserCenter.setVisible(true);
                                }
                            }
                        }
                    }
                    break;
                case MSG_ID_LOAD_PIC_SUCCESS:
                    // Success paints the decoded bitmap cropped to a circle; the list is unhidden
                    // only for messages carrying obj.
                    if (imgPhoto != null && oldBitmap != null) {
                        ImageView iv = (ImageView) imgPhoto.getObject();
                        iv.setImageBitmap(CldBitmapUtil.getCircleBitmap(oldBitmap));
                        if (msg != null && msg.obj != null) {
                            if (lstUserCenter != null) {
                                lstUserCenter.setVisible(true);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 点击事件
     */
    protected class HMIOnCtrlClickListener
            implements
                HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(final HFBaseWidget widget) {
            // Each case matches an id assigned with setId in initControls or getGroupData.
            switch (widget.getId()) {
            // Pending user info is pushed before returning to the previous mode.
            case BTN_ID_LEFT:
                CldKAccountUtil.getInstance().updateUserInfor();
                HFModesManager.returnMode();
                break;
            case BTN_ID_LOGIN_OUT:
                // Pending user info is pushed before the confirmation prompt, so it is sent even
                // if the user cancels.
                CldKAccountUtil.getInstance().updateUserInfor();
                CldPromptDialog.createPromptDialog(getContext(), "", "确定要退出登录?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        CldKAccountUtil.getInstance().loginOut();
                        // After logging out, login type 2 also clears the stored login name; every
                        // confirmed logout then jumps to mode "M".
                        int lastLoginType = CldSetting.getInt("last_login_type");
                        if (lastLoginType == 2) {
                            CldDalKAccount.getInstance().setLoginName("");
                        }

                        Toast.makeText(getContext(), R.string.kaccount_login_out, Toast.LENGTH_SHORT).show();
                        HFModesManager.returnToMode("M");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Gender buttons only switch from the other value: btnN changes 2 to 1 and btnV
            // changes 1 to 2; tapping the already selected button does nothing.
            case BTN_ID_N:
                if (btnN == null || btnV == null) {
                    return;
                }
                int mSex = CldKAccountUtil.getInstance().getSex();
                if (mSex == 2) {

                    CldKAccountUtil.getInstance().setSex(1);
                    btnN.setSelected(true);
                    btnV.setSelected(false);
                }
                break;
            case BTN_ID_V:
                if (btnN == null || btnV == null) {
                    return;
                }
                int nSex = CldKAccountUtil.getInstance().getSex();
                if (nSex == 1) {
                    CldKAccountUtil.getInstance().setSex(2);
                    btnN.setSelected(false);
                    btnV.setSelected(true);
                }
                break;
            // Avatar menu identical to row 0 in the group-click listener; keep both in step when
            // changing the photo flow.
            case BTN_ID_PHOTO:
                CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu, new CldMenuDialog.CldListItemClickListener() {
                    @Override
                    public void onDialogItemClick(int itemIndex) {
                        switch (itemIndex) {
                        case 0:
                            if (!TextUtils.isEmpty(cutPath)) {
                                if ("ZTE N5S".equals(android.os.Build.MODEL)) {
                                    CldPhotoHelper.takePhoto(
                                            CldModeL1.this.getActivity(),
                                            new File(NN_path, "photo.jpg"),
                                            REQUEST_PHOTO_TAKE);
                                } else {
                                    CldPhotoHelper.takePhoto(
                                            CldModeL1.this.getActivity(),
                                            new File(cutPath),
                                            REQUEST_PHOTO_TAKE);
                                }

                            } else {
                                CldLog.d(TAG, "未获取到保存图片的路径");
                            }
                            break;
                        case 1:
                            if (CldPhotoHelper.isSpecModel()) {
                                CldPhotoHelper.startPhotoPick(getActivity(),REQUEST_PHOTO_GALLERY);
                            } else {
                                CldPhotoHelper.pickAndCropPhoto(
                                        CldModeL1.this.getActivity(),
                                        android.net.Uri.fromFile(new File(
                                                CldKAccountUtil.getInstance()
                                                        .getUserPhotoPath(0))),
                                        1, 1, PHOTOSIZE, PHOTOSIZE
                                        , REQUEST_PHOTO_GALLERY);
                            }

                            break;
                        }
                    }


                    @Override
                    public void onBack() {

                    }
                }, true, true);

                break;
            // Opens the password mode chosen by login type, as row 7 does for non-type-2 projects.
            case LBL_ID_MOBILE_BIND:
                if (CldKAccountAPI.getInstance().getLoginType() == 2) {
                    HFModesManager.createMode(CldModeL52.class);
                } else {
                    HFModesManager.createMode(CldModeL51.class);
                }
                break;
            // Opens CldModeG10 with the current province; OnHandleMessage applies a new province
            // when a message carries a different String.
            case WIDGET_ID_BTN_CITY:
                Intent intent = new Intent();
                intent.putExtra("carPro", carPro);
                intent.setClass(HFModesManager.getContext(), CldModeG10.class);
                HFModesManager.addMode(intent, CldModeG10.class);
                break;
            case WIDGET_ID_BTN_NUM:
                // Returns without opening the editor when CldModeUtils.checkNet fails.
                if (!CldModeUtils.checkNet()) {
                    return;
                }
                CldEditDialog.createEditDialog(HFModesManager.getContext(),
                        new CldEditDialog.ICldCheckVaild() {
                            @Override
                            public boolean isValid(String carNumber) {
                                // Validates the full plate: the typed number is prefixed with
                                // carPro, e.g. "A12345" is checked as carPro + "A12345", and the
                                // input is rejected while offline.
                                String num = carPro + carNumber;
                                if (!CldPhoneNet.isNetConnected()) {

                                    return false;
                                }

                                if (CldModeUtils.isCarnumberNO(num)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public String getInValidContent(String carNumber) {
                                // Plate validity is checked before connectivity, so an invalid
                                // plate entered offline reports the plate message.
                                if (!CldModeUtils.isCarnumberNO(carPro +
                                        carNumber)) {
                                    return "请输入有效车牌";
                                }

                                if (!CldPhoneNet.isNetConnected()) {
                                    return CldNaviUtil.getString(R.string.common_network_abnormal);
                                }

                                return "";
                            }

                            @Override
                            public boolean isToast() {
                                return true;
                            }
                        }, "编辑车牌号", CldNaviUtil.getString(R.string.save),
                        CldNaviUtil.getString(R.string.cancel), mCarNum,
                        "请输入车牌号", 14, new CldEditDialog.EditDialogListener() {

                            @Override
                            public void onSure(String content, int position) {
                                // Compares in upper case and stores upper case, e.g. "a12345" is
                                // saved as "A12345" and counts as unchanged when mCarNum is
                                // already "A12345".
                                boolean isChange = (!TextUtils.isEmpty(content))
                                        && (!content.toUpperCase()
                                        .equals(mCarNum));
                                if (isChange) {
                                    mCarNum = content.toUpperCase();
                                    lstUserCenter.notifyDataChanged();
                                    // The plate is saved as province plus number, matching how
                                    // initDataBefore splits it back.
                                    CldKAccountUtil.getInstance().setVehicaleNum(
                                            carPro + mCarNum);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            }
        }
    }

    /**
     * Handles mode messages: avatar reload, province change and the result of saving account info.
     */
    protected class HMIOnMessageListener
            implements
                HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 2149:
                // Reloads the avatar without the isShow flag, so the list's visibility is left as
                // it is.
                loadUserPhoto(false);
                break;
            case 2055:

                // A non-empty String that differs from carPro becomes the new province, and the
                // full plate is saved again.
                if (msg.obj instanceof String) {
                    String targetCity = (String) msg.obj;
                    if (!TextUtils.isEmpty(targetCity)
                            && !targetCity.equals(carPro)) {
                        carPro = targetCity;
                        lstUserCenter.notifyDataChanged();
                        CldKAccountUtil.getInstance().setVehicaleNum(
                                carPro + mCarNum);
                    }
                }
                break;
            // Save success closes any progress indicator before the toast.
            case 2147:
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                Toast.makeText(getContext(), R.string.kaccount_save_userinfor_success, Toast.LENGTH_SHORT).show();
                break;
            case 2148:
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                // A failure without a code only closes the progress indicator.
                if (msg.obj == null) {
                    return;
                }
                int errorCode = (Integer) msg.obj;
                // Codes in the listed set get the network-abnormal toast; any other code gets the
                // generic save-failed toast.
                switch (errorCode) {
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
                        break;
                     default:
                         Toast.makeText(getContext(), R.string.kaccount_save_userinfor_failed, Toast.LENGTH_SHORT).show();
                         break;
                }
                
                break;
            default:
                break;
            }

        }
    }

    /**
     * Continues the avatar flow: camera output goes to crop or direct load, gallery output goes to
     * crop or load, and crop output is loaded and recorded as the photo path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CldLog.d(TAG, "11111111111");
        // Cancelled or failed activities return early and skip the super call below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO_TAKE:
                // 根据设备型号判断
                int sdkVersion = Build.VERSION.SDK_INT;
                String deviceModel = Build.MODEL;
                // For one device model the shot saved under NN_path is cropped into the crop flow;
                // other models crop cutPath, except for the models below.
                if ("ZTE N5S".equals(deviceModel)) {
                    File file = new File(NN_path + "/photo.jpg");
                    if (!TextUtils.isEmpty(NN_path)) {
                        CldPhotoHelper.cropImageUri(getActivity(),
                                android.net.Uri.fromFile(file), 1, 1,
                                PHOTOSIZE, PHOTOSIZE,
                                REQUEST_PHOTO_CUT);
                    }
                } else if ("MI 2".equals(android.os.Build.MODEL)
                        || ("Moto X Pro".equals(android.os.Build.MODEL) && sdkVersion > 20)) {
                    // These models load cutPath directly without cropping; for the second, only on
                    // SDK versions above 20.
                    loadUserPhoto(false);
                } else {
                    CldPhotoHelper.cropImageUri(getActivity(),
                            android.net.Uri.fromFile(new File(cutPath)), 1, 1,
                            PHOTOSIZE, PHOTOSIZE,
                            REQUEST_PHOTO_CUT);
                }
                break;
            case REQUEST_PHOTO_GALLERY:
                CldLog.d(TAG, "相册选取返回");
                // isSpecModel picks return only an image Uri, so it is cropped into cutPath here;
                // other devices already received the cropped image.
                if (CldPhotoHelper.isSpecModel()) {
                    android.net.Uri uri = data.getData();
                    CldPhotoHelper.startCrop(getActivity(), uri,
                            android.net.Uri.fromFile(new File(cutPath)),
                            REQUEST_PHOTO_CUT);
                } else {
                    // Offline, a marker string is saved as the photo url before the local photo is
                    // loaded.
                    if (!CldPhoneNet.isNetConnected()) {
                        CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
                    }
                    // From SDK 30 the image is read from public storage and copied into cutPath by
                    // loadPublicUserPhoto; below that it is read from cutPath directly.
                    if (android.os.Build.VERSION.SDK_INT >= 30) {
                        loadPublicUserPhoto(false);
                        CldKAccountUtil.getInstance().setUserPhtoPath(
                                cutPublicPath);
                    } else {
                        loadUserPhoto(false);
                        CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
                    }
                }
                break;
            // Crop results are handled like a non-isSpecModel gallery result: offline marker, then
            // a load that depends on the SDK level.
            case REQUEST_PHOTO_CUT:
                CldLog.d(TAG, "裁剪返回 ");
                if (!CldPhoneNet.isNetConnected()) {
                    CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
                }
                if (android.os.Build.VERSION.SDK_INT >= 30) {
                    loadPublicUserPhoto(false);
                    CldKAccountUtil.getInstance().setUserPhtoPath(cutPublicPath);
                } else {
                    loadUserPhoto(false);
                    CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
                }
                break;
            default:
                break;
        }
        // Reached only for RESULT_OK, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对返回按钮进行处理
     */
    @Override
    protected boolean onMessageProc(
            HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // Consumes only the Back key-up event; everything else goes to the base mode.
        int eventType = eventArgument.eventType;
        int eventSubType = eventArgument.eventSubtype;

        switch (eventType) {
        case HPWidgetEventType.eWidgetEventType_Key:
            switch (eventSubType) {
            case HPWidgetKeyEvent.eWidgetKeyEvent_Up:
                // Back pushes pending user info and jumps to
                // mode "M", while btnLeft only returns to the previous mode.
                int keyCode = eventArgument.getKeyEventArgs().keyCode;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    CldKAccountUtil.getInstance().updateUserInfor();
                    HFModesManager.returnToMode("M");
                    return true;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        // Unhandled events, including Back key-down, fall through to the base implementation.
        return super.onMessageProc(eventArgument);
    }

    @Override
    protected String getModeName() {
        // Names the layout file this mode loads; the layer and widget names bound above must exist
        // in it.
        return "L1.lay";
    }
}
