/*
 * Shows the signed-in user's account page as an eleven-row list: avatar, alias, user name, gender,
 * region, certification or modify entry, bound phone, bound email and a logout button. onInit
 * binds the layers and the list, then initData works out the photo paths, hides the list and
 * starts a background avatar load and a user-info refresh. A row click or widget click opens a
 * dialog, changes a stored value or opens another mode. The avatar flow goes from the menu dialog
 * to the camera or gallery, then onActivityResult, then an optional crop, then loadUserPhoto, and
 * finally mhandler puts a circular bitmap in imgPhoto. The widget fields are filled lazily by the
 * adapter, so every use checks them for null.
 */
package com.belbetra.hy.ui.more.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.belbetra.cm.ui.ucenter.mode.CldModeL13;
import com.belbetra.cm.ui.ucenter.mode.CldModeL51;
import com.belbetra.cm.ui.ucenter.mode.CldModeL52;
import com.belbetra.cm.util.CldBitmapsHelper;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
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
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;
import java.util.regex.Pattern;

/**
 * @Description 盒子用户中心
 * 
 */
public class CldModeL1H extends BaseHFModeFragment {
    // 日志tag
    private final String TAG = "L1";

    // 控件
    private final int LST_ID_LIST = 100;
    /**
     * Ids given to bindLayer, bindControl or setId. HMIOnCtrlClickListener switches on the control
     * ids 103 to 107 and 110, so each of these must stay distinct.
     */
    private final int LAY_ID_LAY_LIST = 101;
    private final int LAY_ID_LAY_TITLEBAR = 102;
    private final int BTN_ID_LEFT = 103;
    private final int BTN_ID_LOGIN_OUT = 104;
    private final int BTN_ID_N = 105;
    private final int BTN_ID_V = 106;
    private final int BTN_ID_PHOTO = 107;
    public final int MSG_ID_SAVE_PIC_SUCCESS = 108;// 保存图片成功
    public final int MSG_ID_SAVE_PIC_FAILED = 109;// 保存图片失败
    public final int LBL_ID_MOBILE_BIND = 110;

    /**
     * Filled in initControls. The label and button fields below are only assigned when the adapter
     * renders their row, so they stay null until then.
     */
    private HFExpandableListWidget lstUserCenter;
    private HFLabelWidget lblUserName;// 用户名
    private HFLabelWidget lblUserAlias;// 昵称
    private HFLabelWidget lblMobileBind;// 绑定手机

    /**
     * Gender buttons from row 3. The click handlers change gender only when both are non-null, so
     * the pair's selection stays in step.
     */
    private HFButtonWidget btnN;
    private HFButtonWidget btnV;
    private HFButtonWidget btnExit;// 退出
    /**
     * One listener shared by the title-bar button and the widgets wired in the adapter. It is
     * built in initControls before the adapter is attached, so rows never get a null listener.
     */
    private HMIOnCtrlClickListener listener;
    /** 拍照 **/
    public final int REQUEST_PHOTO_TAKE = 108;
    /** 从相册选择 **/
    public final int REQUEST_PHOTO_GALLERY = 109;
    /** 裁剪 **/
    public final int REQUEST_PHOTO_CUT = 110;

    /**
     * Texts shown in row 6 for licence status 0 to 3. startUserState keeps the last one shown, and
     * an unknown status leaves it unchanged.
     */
    public final String START_USER_NOTCERTIFY = "去认证";
    public final String START_USER_CERTIFYSUCCESS = "已认证";
    public final String START_USER_CERTIFYFAILURE = "认证失败";
    public final String START_USER_CERTIFING = "审核中";
    public String startUserState = "去认证";
    private HFLabelWidget lblStarUser;
    private HFImageWidget imgUpdate;

    /**
     * 设置头像Menu
     */
    private String[] phtoMenu = new String[] { "拍照上传", "从本地相册读取" };
    /**
     * Avatar image view, reassigned each time row 0 is rendered. mhandler draws into whichever
     * instance was set last.
     */
    private HFImageWidget imgPhoto;
    /** 头像原图片 **/
    private Bitmap oldBitmap;
    /** 头像默认图片 **/
    private Bitmap defBitmap;
    /** 拍照的临时图片路径 **/
    private String NN_path = null;
    /** 裁剪的临时图片路径 **/
    public String cutPath = null;
    /** 头像放大尺寸 高度 **/
    private int PHOTOSIZE = 150;
    /** 头像加载失败 **/
    public final int MSG_ID_LOAD_PIC_FAILED = 200;
    /** 头像加载成功 **/
    public final int MSG_ID_LOAD_PIC_SUCCESS = 201;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. The background task in loadUserPhoto posts here so the ImageView and list are
     * touched on that thread.
     */
    public Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ID_LOAD_PIC_FAILED:
                // On failure the default icon is drawn round. msg.obj is non-null only for
                // loadUserPhoto(true), and only then is the list hidden by initData revealed. The
                // reveal sits inside the image check, so it needs both imgPhoto and defBitmap set.
                if (imgPhoto != null && defBitmap != null) {
                    ((ImageView) imgPhoto.getObject())
                            .setImageBitmap(CldBitmapUtil
                                    .getCircleBitmap(defBitmap));
                    if (msg.obj != null && lstUserCenter != null) {
                        lstUserCenter.setVisible(true);
                    }
                }
                break;
            case MSG_ID_LOAD_PIC_SUCCESS:
                // oldBitmap was set by the background task before the message was sent, so it is
                // non-null here unless a later load has cleared it in the meantime.
                if (imgPhoto != null && oldBitmap != null) {
                    ((ImageView) imgPhoto.getObject())
                            .setImageBitmap(CldBitmapUtil
                                    .getCircleBitmap(oldBitmap));
                    if (msg.obj != null && lstUserCenter != null) {
                        lstUserCenter.setVisible(true);
                    }
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * initControls must run before initData, because initData hides lstUserCenter and needs it
     * already bound.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        initData();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Re-renders all rows when coming back from a sub-mode such as region or phone binding, so
        // they re-read account values. Nothing is redrawn when logged out.
        if (lstUserCenter != null && CldKAccountAPI.getInstance().isLogined()) {
            lstUserCenter.notifyDataChanged();
        }
        return super.onReEnter();
    }

    // 初始化Layer
    @Override
    protected boolean initLayers() {
        bindLayer(LAY_ID_LAY_LIST, "layList", true);
        bindLayer(LAY_ID_LAY_TITLEBAR, "layTitlebar", true);
        return true;
    }

    @Override
    protected boolean initControls() {
        listener = new HMIOnCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(LST_ID_LIST, "ListPersonal");
        lstUserCenter = (HFExpandableListWidget) findWidgetById(LST_ID_LIST);
        // Identity mapping for groups 0 to 10. Its length, 11, matches getGroupCount.
        int[] linkIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        if (lstUserCenter != null) {
            lstUserCenter.setGroupIndexsMapping(linkIds);
            lstUserCenter.setAdapter(new UserCenterAdapter());
            lstUserCenter.setOnGroupClickListener(new UserCenterGroupClickListener());
        }
        // Title-bar back button. Its clicks arrive in HMIOnCtrlClickListener as BTN_ID_LEFT.
        bindControl(BTN_ID_LEFT, "btnLeft", listener, true, true);
        return true;
    }

    /**
     * Order matters: the account data is initialised first, so getUserPhotoPath and getKuid read
     * prepared values. The list is hidden before the load starts, so the first reveal comes from
     * the load result.
     */
    public void initData() {
        CldKAccountUtil.getInstance().initData();
        // cutPath is both the avatar file shown on screen and the output file for the camera and
        // crop requests.
        cutPath = CldKAccountUtil.getInstance().getUserPhotoPath(0);
        defBitmap = CldModeUtils.getIconBitmap(44600);
        // Per-user cache folder, built as the app parameter path plus /cache/user/ plus the kuid.
        // Only one device-model branch uses it, storing photo.jpg there.
        NN_path = CldNaviCtx.getAppParamFilePath() + "/cache" + "/user"
                + "/" + CldKAccountAPI.getInstance().getKuid();
        if (lstUserCenter != null) {
            lstUserCenter.setVisible(false);
        }

        // 先使用本地头像
        loadUserPhoto(true);

        // 获取最新用户信息
        refreshLicenceInfo();

    }

    /**
     * Asks the account API for fresh user info. Only result 0 re-renders the list; any other
     * result keeps the rows showing cached values.
     */
    private void refreshLicenceInfo() {
        CldKAccountAPI.getInstance().requestUserInfo(
                new CldKAccountAPI.ICldGetUserInfoListener() {
                    @Override
                    public void onGetUserInfoResult(int result) {
                        if (result == 0) {
                            if (lstUserCenter != null) {
                                lstUserCenter.notifyDataChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 加载头像
     */
    private void loadUserPhoto(final boolean setUsercenter) {
        // Cleared before the task starts, so the success branch of mhandler never draws a bitmap
        // left over from an earlier load.
        oldBitmap = null;
        CldTask.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh Message on each run, because a sent message must not be reused.
                Message msg = new Message();
                // 读取私有头像
                CldPhotoHelper.copyPublicToPrivateFile(getActivity(), cutPath);
                // An empty path or a missing file goes straight to the failure message, which
                // draws the default avatar.
                if (TextUtils.isEmpty(cutPath)
                        || !new File(cutPath).exists()) {
                    // 使用默认头像
                    oldBitmap = null;
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    if (setUsercenter) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                    return;
                }

                try {
                    // Decodes the file scaled to PHOTOSIZE by PHOTOSIZE, which is 150 by 150. A
                    // null result counts as failure.
                    Bitmap oldBitmaptmp = CldBitmapsHelper.cutImg(cutPath,
                            PHOTOSIZE, PHOTOSIZE);
                    // oldBitmap is assigned before sendMessage, so it is ready when mhandler reads
                    // it.
                    if (oldBitmaptmp != null) {// 不为空
                        oldBitmap = oldBitmaptmp;
                        msg.what = MSG_ID_LOAD_PIC_SUCCESS;
                        if (setUsercenter) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像成功");
                    } else {
                        oldBitmap = null;
                        msg.what = MSG_ID_LOAD_PIC_FAILED;
                        if (setUsercenter) {
                            msg.obj = 1;
                        }
                        mhandler.sendMessage(msg);
                        CldLog.d(TAG, "加载头像失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = MSG_ID_LOAD_PIC_FAILED;
                    if (setUsercenter) {
                        msg.obj = 1;
                    }
                    mhandler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * 图片选择返回
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
            Intent data) {
        CldLog.d(TAG, "11111111111");
        // Cancelled or failed requests return early, so super.onActivityResult is reached only for
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // The camera result is handled by device model. One model saved to NN_path/photo.jpg and
        // is cropped from there. Two others, one of them only above API level 20, skip cropping
        // and load cutPath directly. Every other model crops the photo at cutPath. Each crop asks
        // for a 1:1 aspect and a 150 by 150 output and comes back as REQUEST_PHOTO_CUT.
        case REQUEST_PHOTO_TAKE:
            int nm = android.os.Build.VERSION.SDK_INT;
            String systemModel = Build.MODEL;
            if ("ZTE N5S".equals(systemModel)) {
                File file = new File(NN_path + "/photo.jpg");
                // The file object is built before this check, but the crop only starts when the
                // cache path is non-empty.
                if (!TextUtils.isEmpty(NN_path)) {
                    CldPhotoHelper.cropImageUri(getActivity(), Uri.fromFile(file), 1, 1, PHOTOSIZE, PHOTOSIZE, REQUEST_PHOTO_CUT);
                }
            } else if ("MI 2".equals(systemModel)
                    || ("Moto X Pro".equals(systemModel) && nm > 20)) {
                loadUserPhoto(false);
            } else {
                CldPhotoHelper.cropImageUri(getActivity(),
                        Uri.fromFile(new File(cutPath)), 1, 1, PHOTOSIZE, PHOTOSIZE,
                        REQUEST_PHOTO_CUT);
            }
            break;
        // On spec models the picker only returns a Uri, so the crop is started here with its
        // output at cutPath. On other models pickAndCropPhoto already cropped into the user photo
        // path, so the image is shown and uploaded right away.
        case REQUEST_PHOTO_GALLERY:
            CldLog.d(TAG, "相册选取返回");
            if (CldPhotoHelper.isSpecModel()) {
                Uri uri = data.getData();
                CldPhotoHelper.startCrop(getActivity(), uri,
                        Uri.fromFile(new File(cutPath)), REQUEST_PHOTO_CUT);
            } else {
                // 显示图片
                if (!CldPhoneNet.isNetConnected()) {
                    CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
                }
                loadUserPhoto(false);
                // 保存到服务器
                CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
            }
            break;
        // The crop has written cutPath, so the avatar is reloaded without touching list visibility
        // and the same path is sent for saving.
        case REQUEST_PHOTO_CUT:
            CldLog.d(TAG, "裁剪返回 ");
            // 显示图片
            if (!CldPhoneNet.isNetConnected()) {
                CldKAccountUtil.saveUserPhotoUrl("ERROR : NO NET !");
            }
            loadUserPhoto(false);
            // 保存到服务器
            CldKAccountUtil.getInstance().setUserPhtoPath(cutPath);
            break;
        default:
            break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
        // 返回键关闭当前界面
        if (e.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Back is handled only on key-up; key-down and every other event go to super. User
            // info is pushed before returning to mode "M", the same as the title-bar back button.
            if (e.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (e.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    // 用户中心更新数据
                    CldKAccountUtil.getInstance().updateUserInfor();
                    HFModesManager.returnToMode("M");
                    return true;
                }
            }
        }
        return super.onMessageProc(e);
    }

    // HSF文件名
    @Override
    protected String getModeName() {
        // Layout file this mode is built from.
        return "L1_h.lay";
    }

    /**
     * @Description 数据绑定类
     * 
     */
    private class UserCenterAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int groupIndex, View groupView) {
            // Every group view is treated as a layer, so child widgets can be found by name.
            HFLayerWidget Layer = (HFLayerWidget) groupView;
            switch (groupIndex) {
            case 0:
                // 头像
                imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(Layer,
                        "imgHeadPortrait");
                if (imgPhoto != null) {
                    imgPhoto.setId(BTN_ID_PHOTO);
                    imgPhoto.setOnClickListener(listener);
                }
                break;
            case 1:
                // 昵称
                lblUserAlias = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        Layer, "lblSet");
                if (lblUserAlias != null) {
                    lblUserAlias.setText(CldKAccountUtil.getInstance()
                            .getUseralias());
                }
                break;
            case 2:
                // 用户名
                lblUserName = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        Layer, "lblName");
                if (lblUserName != null) {
                    lblUserName.setText(CldKAccountUtil.getInstance()
                            .getUserName());
                }
                break;
            case 3:
                // 按钮(性别)
                int sex = CldKAccountUtil.getInstance().getSex();
                if (sex == 0) {
                    CldKAccountUtil.getInstance().setSex(1);
                    sex = 1;
                }
                btnN = (HFButtonWidget) CldModeUtils.findWidgetByName(Layer,
                        "btnGenderN");
                if (btnN != null) {
                    btnN.setId(BTN_ID_N);
                    btnN.setOnClickListener(listener);
                    if (sex == 1) {
                        btnN.setSelected(true);
                    }
                }
                btnV = (HFButtonWidget) CldModeUtils.findWidgetByName(Layer,
                        "btnGender_V");
                if (btnV != null) {
                    btnV.setId(BTN_ID_V);
                    btnV.setOnClickListener(listener);
                    if (sex == 2) {
                        btnV.setSelected(true);
                    }
                }
                break;
            case 4:
                // 区域ID
                HFLabelWidget lblNotSet = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(Layer, "lblNotSet");
                // The region label keeps its layout text unless a district name is present.
                String Norm = CldKAccountUtil.getInstance().getDistName();
                if (!TextUtils.isEmpty(Norm) && lblNotSet != null) {
                    lblNotSet.setText(Norm);
                }
                break;
            case 6:
                // Project type 2 shows the certification state and a red dot. Other project types
                // show a label whose text depends on the login type.
                if(CldNvBaseEnv.getProjectType()== 2){
                    lblStarUser = (HFLabelWidget) CldModeUtils.findWidgetByName(
                            Layer, "lblStaruser2");
                    //添加一个小红点
                    imgUpdate = (HFImageWidget) CldModeUtils.findWidgetByName(Layer, "imgUpdate");
                    // The red dot shows only while the redItemIsclick setting is unset and
                    // isattest returns true. Clicking row 6 sets the flag, so the dot is hidden
                    // from the next render on.
                    if(!CldSetting.getBoolean("redItemIsclick", false) && CldMoreUtil.isattest()){
                        imgUpdate.setVisible(true);
                    }else{
                        imgUpdate.setVisible(false);
                    }
                    
                    if (lblStarUser != null) {
                        // The status is read from the cached user details, which
                        // refreshLicenceInfo updates before re-rendering.
                        CldLicenceInfo licenceInfo = CldKAccountAPI.getInstance()
                                .getUserInfoDetail().getLicenceInfo();
                        if (licenceInfo != null) {
                            switch (licenceInfo.status) {// 是否认证（0：未认证；1：审核中；2：审核成功；3：审核失败）
                            case 0:// 未认证
                                startUserState = START_USER_NOTCERTIFY;
                                break;
                            case 1:// 审核中
                                startUserState = START_USER_CERTIFING;
                                break;
                            case 2:// 已认证
                                startUserState = START_USER_CERTIFYSUCCESS;
                                break;
                            case 3:// 认证失败
                                startUserState = START_USER_CERTIFYFAILURE;
                                break;
                            default:
                                break;
                            }
                            lblStarUser.setText(startUserState);
                        }
                    }
                } else {
                    HFLabelWidget lblModify = (HFLabelWidget) CldModeUtils
                            .findWidgetByName(Layer, "lblModify");
                    if (lblModify != null) {
                        // Login type 2 shows the set text; every other login type shows the modify
                        // text.
                        if (CldKAccountAPI.getInstance().getLoginType() == 2) {
                            lblModify.setText("设置");
                        } else {
                            lblModify.setText("修改");
                        }
                    }
                }
                break;
            case 7:
                HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(Layer, "lblNumber");
                lblMobileBind = (HFLabelWidget) CldModeUtils.findWidgetByName(
                        Layer, "lblBinding1");// 绑定
                // A bound number is masked by keeping characters 0 to 2 and 7 to 10. For example,
                // 12345678901 becomes 123****8901. With no number, the number label is hidden and
                // the action reads as bind.
                if (lblNumber != null && lblMobileBind != null) {
                    String userNumber = CldKAccountAPI.getInstance()
                            .getBindMobile();
                    // The id is given here so clicks on this label reach HMIOnCtrlClickListener as
                    // LBL_ID_MOBILE_BIND.
                    lblMobileBind.setId(LBL_ID_MOBILE_BIND);
                    if (TextUtils.isEmpty(userNumber)) {
                        lblNumber.setVisible(false);
                        lblMobileBind.setText("绑定");
                    } else {
                        lblNumber.setText(userNumber.substring(0, 3) + "****"
                                + userNumber.substring(7, 11));
                        lblNumber.setVisible(true);
                        lblMobileBind.setText("修改");
                    }
                }
                break;
            case 8:
                // 邮箱
                HFLabelWidget lblEmail = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(Layer, "lblEmail1");
                HFLabelWidget lblMail = (HFLabelWidget) CldModeUtils
                        .findWidgetByName(Layer, "lblBinding2");// 绑定
                if (lblEmail != null && lblMail != null) {
                    String userEmail = CldKAccountAPI.getInstance()
                            .getBindEmail();
                    // An empty email clears the label, so a re-render after unbinding does not
                    // keep the old address.
                    if (TextUtils.isEmpty(userEmail)) {
                        lblEmail.setText("");
                        lblMail.setText("绑定");
                    } else {
                        lblEmail.setText(userEmail);
                        lblMail.setText("修改");
                    }
                }
                break;
            case 10:
                btnExit = (HFButtonWidget) CldModeUtils.findWidgetByName(Layer,
                        "btnExit");
                if (btnExit != null) {
                    // The logout button is wired through the shared listener, where
                    // BTN_ID_LOGIN_OUT asks for confirmation.
                    btnExit.setId(BTN_ID_LOGIN_OUT);
                    btnExit.setOnClickListener(listener);
                }
                break;
            default:
                break;
            }
            return groupView;
        }

        /**
         * getChildCount returns 0, so this is never asked for a real child view.
         */
        @Override
        public View getChildData(int childIndex, int groupIndex,
                View childView) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Must equal the length of linkIds set in initControls.
            return 11;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }
    }

    /**
     * @Description 列表分组点击监听
     * 
     */
    private class UserCenterGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget bw, HFLayerWidget layer,
                int groupIndex) {
            // Only rows 0, 1, 4, 6, 7 and 8 react here. Gender, logout and the avatar image have
            // their own widget listeners, and the other rows do nothing on click.
            switch (groupIndex) {
            case 0:// 头像
                // Option 0 takes a photo and option 1 picks from the gallery. This is the same
                // menu the avatar image opens through BTN_ID_PHOTO, and both send their results to
                // onActivityResult.
                CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu,
                            new CldMenuDialog.CldListItemClickListener() {

                        @Override
                        public void onBack() {

                        }

                        @Override
                        public void onDialogItemClick(int id) {
                                if (id == 0) {
                                // The camera is started only when there is a path to save into.
                                // One device model writes to NN_path/photo.jpg, which the
                                // REQUEST_PHOTO_TAKE branch reads back; all others write straight
                                // to cutPath.
                                if (!TextUtils.isEmpty(cutPath)) {
                                    if ("ZTE N5S".equals(Build.MODEL)) {
                                        CldPhotoHelper
                                                .takePhoto(getActivity(),
                                                        new File(NN_path,
                                                                "photo.jpg"),
                                                        REQUEST_PHOTO_TAKE);
                                    } else {
                                        CldPhotoHelper
                                                .takePhoto(
                                                        getActivity(),
                                                        new File(cutPath),
                                                        REQUEST_PHOTO_TAKE);
                                    }
                                } else {
                                    CldLog.d(TAG, "未获取到保存图片的路径");
                                }

                            } else if (id == 1) {
                                // Spec models only pick here and crop later in onActivityResult.
                                // Other models pick and crop in one step, writing to
                                // getUserPhotoPath(0).
                                if (CldPhotoHelper.isSpecModel()) {
                                    CldPhotoHelper.startPhotoPick(getActivity(),
                                            REQUEST_PHOTO_GALLERY);
                                } else {
                                    CldPhotoHelper
                                            .pickAndCropPhoto(
                                                    getActivity(),
                                                    Uri.fromFile(new File(
                                                            CldKAccountUtil
                                                                    .getInstance()
                                                                    .getUserPhotoPath(
                                                                            0))),
                                                    1, 1, PHOTOSIZE,
                                                    PHOTOSIZE,
                                                    REQUEST_PHOTO_GALLERY);
                                }
                            }
                        }
                    }, true, true);
                break;
            case 1:// 昵称
                CldEditDialog.createEditDialog(getContext(), "编辑昵称", "保存", "取消",
                        "", "请输入昵称", 14,
                        new CldEditDialog.EditDialogListener() {

                            @Override
                            public void onSure(String result, int flag) {
                                // 隐藏键盘
                                CldInputMethodHelper
                                        .hideSoftInput(getActivity());
                                // Checks run in this order: empty input is ignored silently, then
                                // offline, then length, then characters. For example, "a" fails
                                // the length check, "ab!" fails the pattern, and "ab_1" passes.
                                if (TextUtils.isEmpty(result)) {
                                    return;
                                }
                                if (!CldPhoneNet.isNetConnected()) {
                                    Toast.makeText(getContext(),
                                            R.string.common_network_abnormal,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (result.length() <= 1) {
                                    Toast.makeText(getContext(),
                                            R.string.kaccount_useralis_lenth,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Pattern pattern = Pattern
                                        .compile("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
                                if (!pattern.matcher(result).matches()) {
                                    Toast.makeText(
                                            getContext(),
                                            R.string.kaccount_useralis_specchar,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The alias is saved and shown only when the row-1 label exists,
                                // and the success toast shows only in that case.
                                if (lblUserAlias != null) {
                                    CldKAccountUtil.getInstance().setUseralias(
                                            result);
                                    lblUserAlias.setText(result);
                                    Toast.makeText(getContext(),
                                            R.string.kaccount_save_success,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel() {
                                // 隐藏键盘
                                if (CldInputMethodHelper
                                        .isSoftInputShow(getActivity())) {
                                    CldInputMethodHelper
                                            .hideSoftInput(getActivity());
                                }
                            }
                        });
                break;
            case 4:// 地区设置
                HFModesManager.createMode(CldModeL13.class);
                break;
            case 6:// 去认证
                // Project type 2 first sets the flag that hides row 6's red dot, then opens the
                // certification flow. Otherwise login type 2 opens L52 and every other type opens
                // L51.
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
            case 7:// 绑定手机
                // A bound phone opens the revise flow marked as coming from the user center; with
                // no phone bound, the bind flow opens instead.
                if (!TextUtils.isEmpty(CldKAccountAPI.getInstance()
                        .getBindMobile())) {
                    CldKAccountUtil.getInstance().turnReviseMobileMode(
                            CldKAccountUtil.CldFromMode.fromUserCenter, null);
                } else {
                    CldKAccountUtil.getInstance().turnBindMobileMode(null);
                }
                break;
            case 8:// 绑定邮箱
                // Same choice as the phone row, this time for email.
                if (!TextUtils
                        .isEmpty(CldKAccountAPI.getInstance().getBindEmail())) {
                    CldKAccountUtil.getInstance()
                            .turnReviseMailMode(
                                    CldKAccountUtil.CldFromMode.fromUserCenter,
                                    null);
                } else {
                    CldKAccountUtil.getInstance().turnBindMailMode(null);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * @Description 控件点击事件监听
     * 
     */
    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget bw) {
            // Dispatches on the ids given in initControls and in the adapter.
            switch (bw.getId()) {
            case BTN_ID_LEFT:
                // 左侧返回
                // 用户中心更新数据
                CldKAccountUtil.getInstance().updateUserInfor();
                HFModesManager.returnToMode("M");
                break;
            case BTN_ID_LOGIN_OUT:
                // 用户中心更新数据
                CldKAccountUtil.getInstance().updateUserInfor();
                CldPromptDialog.createPromptDialog(getContext(), "", "确定要退出登录?", "确定", "取消",
                        new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // After logout a toast is shown and the screen returns to mode
                                // "M".
                                CldKAccountUtil.getInstance().loginOut();
                                Toast.makeText(getContext(),
                                        R.string.kaccount_login_out,
                                        Toast.LENGTH_SHORT).show();
                                HFModesManager.returnToMode("M");
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case LBL_ID_MOBILE_BIND: // 手机绑定
                // Uses the same login-type choice between L52 and L51 as row 6 on other project
                // types.
                if (CldKAccountAPI.getInstance().getLoginType() == 2) {
                    HFModesManager.createMode(CldModeL52.class);
                } else {
                    HFModesManager.createMode(CldModeL51.class);
                }
                // 继续执行性别按钮的处理
            case BTN_ID_N:
                // Gender changes only when switching from 2 to 1, so tapping the button that is
                // already selected does nothing. Both buttons are updated together to keep one
                // selected.
                if (btnN != null && btnV != null) {
                    int sex = CldKAccountUtil.getInstance().getSex();
                    if (sex == 2) {
                        CldKAccountUtil.getInstance().setSex(1);
                        btnN.setSelected(true);
                        btnV.setSelected(false);
                    }
                }
                break;
            case BTN_ID_V:
                // Mirror of the case above: only a stored 1 is switched to 2.
                if (btnN != null && btnV != null) {
                    int sex = CldKAccountUtil.getInstance().getSex();
                    if (sex == 1) {
                        CldKAccountUtil.getInstance().setSex(2);
                        btnN.setSelected(false);
                        btnV.setSelected(true);
                    }
                }
                break;
            case BTN_ID_PHOTO:
                // Opens the same avatar menu as row 0 of the list, with identical request codes
                // and paths.
                CldMenuDialog.createMenuDialog(getContext(), "设置头像", null, phtoMenu,
                        new CldMenuDialog.CldListItemClickListener() {

                            @Override
                            public void onBack() {

                            }

                            @Override
                            public void onDialogItemClick(int id) {
                                if (id == 0) {
                                    if (!TextUtils.isEmpty(cutPath)) {
                                        if ("ZTE N5S".equals(Build.MODEL)) {
                                            CldPhotoHelper
                                                    .takePhoto(
                                                            getActivity(),
                                                            new File(NN_path,
                                                                    "photo.jpg"),
                                                            REQUEST_PHOTO_TAKE);
                                        } else {
                                            CldPhotoHelper
                                                    .takePhoto(
                                                            getActivity(),
                                                            new File(cutPath),
                                                            REQUEST_PHOTO_TAKE);
                                        }
                                    } else {
                                        CldLog.d(TAG, "未获取到保存图片的路径");
                                    }
                                } else if (id == 1) {
                                    if (CldPhotoHelper.isSpecModel()) {
                                        CldPhotoHelper.startPhotoPick(
                                                getActivity(),
                                                REQUEST_PHOTO_GALLERY);
                                    } else {
                                        CldPhotoHelper
                                                .pickAndCropPhoto(
                                                        getActivity(),
                                                        Uri.fromFile(new File(
                                                                CldKAccountUtil
                                                                        .getInstance()
                                                                        .getUserPhotoPath(
                                                                                0))),
                                                        1, 1, PHOTOSIZE,
                                                        PHOTOSIZE,
                                                        REQUEST_PHOTO_GALLERY);
                                    }
                                }
                            }
                        }, true, true);
                break;
            }
        }
    };

    /**
     * @Description onMessage监听类
     * 
     */
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            // Message 2148 closes any progress dialog. If obj holds an error code, codes 10001 to
            // 10005 and 10100 show the network toast and any other code shows the save-failed
            // toast. A null obj only closes the progress.
            switch (message.what) {
            case 2148:
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                if (message.obj != null) {
                    int errcode = (Integer) message.obj;
                    switch (errcode) {
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10100:
                        Toast.makeText(getContext(),
                                R.string.common_network_abnormal,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getContext(),
                                R.string.kaccount_save_userinfor_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
            // Message 2147 closes any progress dialog and shows the save-success toast.
            case 2147:
                // 取消加载动画
                if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                }
                Toast.makeText(getContext(),
                        R.string.kaccount_save_userinfor_success,
                        Toast.LENGTH_SHORT).show();
                break;
            // Reloads the avatar with false, so list visibility is left as it is.
            case 2149:
                loadUserPhoto(false);
                break;
            default:
                break;
            }
        }
    };
}
