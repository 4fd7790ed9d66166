/*
 * Collects a name, an 18-character licence number and one or two photos, then uploads them through
 * the account API. initDatas reads the launching intent's flags before initControls builds the
 * screen, so hasCar decides whether the right-hand photo slot is shown and required. Photos come
 * from the camera or a picker activity; onActivityResult scales each result into its button and
 * records the source path in bitmapPaths. That map then drives the return prompt, the
 * preview-or-pick choice, the delete buttons and submit validation. submitPhotos reads the files
 * on a worker thread, and the upload callback either returns to a main mode or shows an error
 * toast.
 */
package com.belbetra.hy.ui.certify.mode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.ui.ucenter.mode.PreviewPhoto;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Screen mode registered under the name "Y11"; every widget event arrives through the single
 * HFUserStartClickListener set in initControls.
 */
public class CldModeY11 extends BaseHFModeFragment {

    /**
     * Request codes 0x01 to 0x04 are passed to the camera and picker launches and matched again in
     * onActivityResult, so each pair must stay distinct from the others.
     */
    private static final int          JSZ_REQUEST_PHOTO_TAKE     = 0x01;
    private static final int          XSZ_REQUEST_PHOTO_TAKE     = 0x02;
    private static final int          JSZ_REQUEST_PHOTO_GALLERY  = 0x03;
    private static final int          XSZ_REQUEST_PHOTO_GALLERY  = 0x04;
    /**
     * Widget ids bound with bindControl and matched by getId() in the click listener; they only
     * need to be unique among these constants.
     */
    private static final int          BTN_ID_RETURN              = 0x05;
    private static final int          BTN_ID_DIV_LEFT            = 0x06;
    private static final int          BTN_ID_DIV_RIGHT           = 0x07;
    private static final int          BTN_ID_SUBMIT              = 0x08;
    private static final int          BTN_ID_DELETELEFT          = 0x09;
    private static final int          BTN_ID_DELETERIGHT         = 0x0a;
    private static final int          BTN_ID_SKIP                = 0x0b;
    private HFEditWidget              edtName, edtNumber;
    /**
     * Menu entries for both photo slots; onDialogItemClick relies on index 0 being the camera
     * choice and index 1 the gallery choice.
     */
    private final String[]            items                      = new String[] { "拍照上传", "从本地相册读取" };
    /**
     * Target file of the most recent camera launch. It is shared by both slots, so it must still
     * hold the value set by takePhoto when the camera result arrives.
     */
    private String                    picPath                    = null;
    /**
     * Holds at most two entries, keyed by the two strings below; a key is present only while its
     * slot shows a user photo, and removing it resets that slot.
     */
    protected Map<String, String>     bitmapPaths                = new HashMap<String, String>();
    String                            btn_left_photo_take        = "jsz_take";
    String                            btn_right_photo_take       = "xsz_take";
    public String                     cutPath                    = null;
    /**
     * Filled on the worker thread in submitPhotos just before the upload call.
     */
    byte[]                            driveLicenceData           = null;
    byte[]                            vehicleLicenceData         = null;
    private HFButtonWidget            buttonLeft, buttonRight;
    private HFButtonWidget            buttonDeleteLeft, buttonDeleteRight;
    private HFUserStartClickListener  listener                   = new HFUserStartClickListener();
    private String                    name;
    private String                    licenceNumber;
    private KeyListener               keyListener;
    private String                    photopath                  = "";
    private List<String>              paths;
    private String                    keyPass                    = "";
    /**
     * Defaults to true when there is no intent or no extra; false hides the right-hand slot and
     * drops it from validation and upload.
     */
    private boolean                   hasCar                     = true;
    private final String              TAG                        = getClass().getSimpleName();

    @Override
    protected boolean onInit() {
        // initDatas must run first because initControls reads hasCar to lay out the screen.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            // keyPass may be set to null here if the extra is absent, replacing its empty-string
            // default.
            keyPass = intent.getStringExtra("certifyfiluer");
            hasCar = intent.getBooleanExtra("certifycar", true);
        }
    }

    @Override
    protected boolean initControls() {
        // All bound widgets report clicks to this listener, which dispatches on the ids bound
        // below.
        setListener(listener);
        getLabel("lblAdd").setVisibility(View.INVISIBLE);
        getLabel("lblAdd1").setVisibility(View.VISIBLE);
        // 返回
        bindControl(BTN_ID_RETURN, "btnLeft");
        bindControl(BTN_ID_DELETELEFT, "btnDelete1");
        bindControl(BTN_ID_DELETERIGHT, "btnDelete2");
        // btnRefer is both hidden and disabled, so it can neither be seen nor clicked.
        getButton("btnRefer").setVisible(false);
        getButton("btnRefer").setEnabled(false);
        bindControl(BTN_ID_DIV_LEFT, "btnPicture1");
        bindControl(BTN_ID_DIV_RIGHT, "btnPicture2");
        bindControl(BTN_ID_SUBMIT, "btnSubmit");
        buttonLeft = getButton(BTN_ID_DIV_LEFT);
        buttonRight = getButton(BTN_ID_DIV_RIGHT);
        // Both slots start with their placeholder drawables; the same resources are restored when
        // a photo is deleted or an empty gallery result comes back.
        Bitmap xBitmap = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                R.drawable.startuser_xsz);
        Bitmap jbitmap = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                R.drawable.startuser_jsz);
        CldModeUtils.setWidgetDrawable(buttonRight, new BitmapDrawable(xBitmap));
        CldModeUtils.setWidgetDrawable(buttonLeft, new BitmapDrawable(jbitmap));
        buttonDeleteLeft = getButton(BTN_ID_DELETELEFT);
        buttonDeleteRight = getButton(BTN_ID_DELETERIGHT);
        // Delete buttons stay invisible until a photo is recorded for their slot.
        buttonDeleteLeft.setVisibility(View.INVISIBLE);
        buttonDeleteRight.setVisibility(View.INVISIBLE);

        if (!hasCar) {
            getButton(BTN_ID_DIV_RIGHT).setVisible(false);
        }

        edtName = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtName");
        EditText editname = (EditText) edtName.getObject();
        // Caps the name at 8 characters and the number at 18; the final flag only chooses which
        // over-length toast is shown.
        editname.addTextChangedListener(new EditLenghtWatcher(editname, 8, true));

        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        EditText editnumber = (EditText) edtNumber.getObject();
        editnumber.addTextChangedListener(new EditLenghtWatcher(editnumber, 18, false));

        // Restricts the number field to digits plus X or x while showing the phone keypad; the
        // full 18-character format is checked separately by checkDriveLicence.
        keyListener = new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X', 'x' };
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;// 输入类型为电话,唤起的键盘==电话拨号键盘
            }
        };
        EditText editNumber = (EditText) edtNumber.getObject();
        editNumber.setKeyListener(keyListener);

        // Validates only when focus leaves the field and only if it holds text, so an empty field
        // never produces the format toast here.
        edtNumber.setOnFocusChangeLister(new HFEditWidget.HFOnFocusChangedInterface() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CldLog.i(TAG, "onFocusChange--"+hasFocus);
                if(!hasFocus){
                    if(TextUtils.isEmpty(edtNumber.getText().toString())){
                        return;
                    }
                    if(!checkDriveLicence(edtNumber.getText().toString())){
                        ToastDialog.showToast(getContext(), getContext().getResources().getString(R.string.kaccount_startuser_lblprompt));
                    }
                }
            }
        });
        
        // Without a car, the left photo group is moved to the centre and the right-hand group is
        // hidden and disabled.
        if (!hasCar) {
            int demisionW = CldRouteUtil.getDisplayW(getActivity());
            // 重新设定位置
            HFWidgetBound boundleft = buttonLeft.getBound();
            // Horizontal shift that centres the left button on the display. Example: width 1080,
            // button width 400, left 100 gives dis = (1080 - 400) / 2 - 100 = 240, so the new left
            // is 340.
            int dis = (demisionW - boundleft.getWidth()) / 2 - boundleft.getLeft();
            boundleft.setLeft(boundleft.getLeft() + dis);
            buttonLeft.setBound(boundleft);
            HFWidgetBound boundLeftTrut = buttonDeleteLeft.getBound();
            boundLeftTrut.setLeft(boundLeftTrut.getLeft() + dis);
            buttonDeleteLeft.setBound(boundLeftTrut);

            // The same offset is applied to the delete button, its image and the label so the
            // group keeps its relative layout.
            HFImageListWidget imgdeleteLeft = getImageList(new String("imgDelete1"));
            HFWidgetBound boundImage = imgdeleteLeft.getBound();
            boundImage.setLeft(boundImage.getLeft() + dis);
            imgdeleteLeft.setBound(boundImage);

            HFLabelWidget labelLeft = getLabel(new String("lblDrivinglicence"));
            HFWidgetBound labelLeftBoun = labelLeft.getBound();
            labelLeftBoun.setLeft(labelLeftBoun.getLeft() + dis);
            labelLeft.setBound(labelLeftBoun);

            // 右边
            buttonRight.setVisible(false);
            buttonRight.setEnabled(false);
            // The delete button is also disabled, so the slot cannot be cleared while hidden.
            buttonDeleteRight.setVisible(false);
            buttonDeleteRight.setEnabled(false);
            getLabel(new String("lblDrivinglicence1")).setVisible(false);
            getButton(new String("btnDelete2")).setVisible(false);
        }

        return true;
    }

    /**
     * Saves the target path in picPath before launching the camera, because onActivityResult reads
     * the photo back from that field.
     */
    protected void takePhoto(int request) {
        picPath = CldFeedbackImageUtils.getPicPath(getContext());
        // When no picture path can be obtained, no camera is launched and picPath stays null.
        if (picPath == null) {
            return;
        }
        File pic = new File(picPath);
        CldPhotoHelper.takePhoto(getActivity(), pic, request);
    }


    /**
     * Called only after the click handler has validated the inputs; the network is checked again
     * here before the progress dialog is shown.
     */
    public void submitPhotos(String name, String number) {
        if (!CldNaviUtil.isNetConnected()) {
            ToastDialog.showToast(getContext(), "网络不给力,请检查网络连接");
            return;
        }
        CldProgress.showProgress("正在提交...");
        // File scaling and reading run off the UI thread; the progress dialog stays up until the
        // result callback cancels it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String strLeft = bitmapPaths.get(btn_left_photo_take);
                String strRight = bitmapPaths.get(btn_right_photo_take);
                CldImageUtil.scaleImageFile(strLeft);
                CldImageUtil.scaleImageFile(strRight);
                // image2byte returns null if a file cannot be opened or read, and that null is
                // passed on to the upload unchanged.
                driveLicenceData = image2byte(strLeft);
                if (hasCar) {
                    vehicleLicenceData = image2byte(strRight);
                } else {
                    // Without a car, a one-byte array is sent in place of the second photo so the
                    // upload call still receives a non-null array.
                    vehicleLicenceData = new byte[1];
                }
                // The callback cancels progress first, then maps the result code: 0 means success,
                // and every other code shows a toast and leaves the user on this screen.
                CldKAccountAPI.getInstance().uploadStarAuth(name, number, driveLicenceData, vehicleLicenceData,
                        new ICldResultListener() {

                            @Override
                            public void onGetResult(int command) {
                                CldProgress.cancelProgress();
                                // On success the mode stack returns to "L1_h" in truck mode and to
                                // "L1" otherwise, before the confirmation toast.
                                switch (command) {
                                case 0:
                                    if (CldModeUtils.isTruckCarMode()) {
                                        HFModesManager.returnToMode("L1_h");
                                    } else {
                                        HFModesManager.returnToMode("L1");
                                    }
                                    ToastDialog.showToast("资料已提交，系统审核中");
                                    break;
                                // 10100 and 22002 fall through to the same toast; any code not
                                // listed reaches the default toast.
                                case 10100:
                                case 22002: // 目前都弹同样提示
                                    CldModeUtils.showToast("数据加载失败，请稍后再试！");
                                    break;
                                case 10003:
                                    CldModeUtils.showToast("小凯开小差了，请稍后重试");
                                    break;
                                case 10002:
                                    CldModeUtils.showToast("网络不给力，请检查网络连接");
                                    break;
                                default: // 其他情况
                                    CldModeUtils.showToast("提交失败");
                                    break;
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Reads a whole file or content URI into memory and returns its bytes, or null when opening or
     * reading fails.
     */
    public byte[] image2byte(String path) {
        byte[] data = null;
        FileInputStream input = null;
        try {
            // On one specific device model, gallery results are stored as URI strings, so a path
            // with a scheme is opened through the content resolver instead of as a file.
            if("PRO 5".equals(CldModeUtils.getMobileModel()) && Uri.parse(path).getScheme() != null){
                Uri uri = Uri.parse(path);
                input = (FileInputStream) HFModesManager.getContext().getContentResolver().openInputStream(uri);
            }else{
                input = new FileInputStream(new File(path));
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1; the total size is not known in
            // advance.
            byte[] buf = new byte[1024];
            int numBytesRead = 0;
            while ((numBytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, numBytesRead);
            }
            // data is assigned only after the loop completes, so an IOException during reading
            // leaves the result null.
            data = output.toByteArray();
            output.close();
            input.close();
        } catch (FileNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery path: the picked image path comes either from the result URI or from the
        // picker's "KEY_USER_ID" extra, depending on device model.
        if ((requestCode == JSZ_REQUEST_PHOTO_GALLERY || requestCode == XSZ_REQUEST_PHOTO_GALLERY)
                && resultCode == Activity.RESULT_OK) {
            if("PRO 5".equals(CldModeUtils.getMobileModel())){
                photopath = data.getData().toString();
            }else{
                photopath = data.getStringExtra("KEY_USER_ID");
            }
            if (photopath != null) {
                if (requestCode == JSZ_REQUEST_PHOTO_GALLERY) {
                    // An empty path resets the slot to its placeholder and hides its delete
                    // button, but does not remove any path already recorded in bitmapPaths.
                    if (photopath.equals("")) {
                        Bitmap bm = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                                R.drawable.startuser_jsz);
                        CldModeUtils.setWidgetDrawable(buttonLeft, new BitmapDrawable(bm));
                        buttonDeleteLeft.setVisibility(View.INVISIBLE);
                    } else {
                        // The photo is decoded at the button's current view size; a null bitmap
                        // means the file could not be decoded, so nothing is recorded.
                        Bitmap bm = ImageUtils.scaleImage(photopath, buttonLeft.getObject().getWidth(), buttonLeft
                                .getObject().getHeight());
                        if (bm != null) {
                            CldModeUtils.setWidgetDrawable(buttonLeft, new BitmapDrawable(bm));
                            buttonDeleteLeft.setVisibility(View.VISIBLE);
                            bitmapPaths.put(btn_left_photo_take, photopath);
                        } else {
                            CldModeUtils.showToast("该图片不存在或已损坏");
                        }
                    }
                } else if (requestCode == XSZ_REQUEST_PHOTO_GALLERY) {
                    if (photopath.equals("")) {
                        Bitmap bm = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                                R.drawable.startuser_xsz);
                        CldModeUtils.setWidgetDrawable(buttonRight, new BitmapDrawable(bm));
                        buttonDeleteRight.setVisibility(View.INVISIBLE);
                    } else {
                        // The right slot is scaled to the left button's view size, the same as the
                        // camera branch below.
                        Bitmap bm = ImageUtils.scaleImage(photopath, buttonLeft.getObject().getWidth(), buttonLeft
                                .getObject().getHeight());
                        if (bm != null) {
                            CldModeUtils.setWidgetDrawable(buttonRight, new BitmapDrawable(bm));
                            buttonDeleteRight.setVisibility(View.VISIBLE);
                            bitmapPaths.put(btn_right_photo_take, photopath);
                        } else {
                            CldModeUtils.showToast("该图片不存在或已损坏");
                        }
                    }
                }
            }
        }

        // Camera path: the image is read from picPath, the file chosen by takePhoto before launch,
        // not from the returned intent.
        if ((requestCode == JSZ_REQUEST_PHOTO_TAKE || requestCode == XSZ_REQUEST_PHOTO_TAKE)
                && resultCode == Activity.RESULT_OK) {
            if (picPath != null) {
                // One scaled bitmap serves either slot; the request code then decides which button
                // shows it and which key records picPath.
                Bitmap bitmap = ImageUtils.scaleImage(picPath, buttonLeft.getObject().getWidth(), buttonLeft
                        .getObject().getHeight());
                if (requestCode == JSZ_REQUEST_PHOTO_TAKE) {
                    CldModeUtils.setWidgetDrawable(buttonLeft, new BitmapDrawable(bitmap));
                    buttonDeleteLeft.setVisibility(View.VISIBLE);
                    bitmapPaths.put(btn_left_photo_take, picPath);
                } else if (requestCode == XSZ_REQUEST_PHOTO_TAKE) {
                    CldModeUtils.setWidgetDrawable(buttonRight, new BitmapDrawable(bitmap));
                    buttonDeleteRight.setVisibility(View.VISIBLE);
                    bitmapPaths.put(btn_right_photo_take, picPath);
                }
            }
        }
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    protected String getModeName() {
        return "Y11";
    }

    @Override
    protected boolean initLayers() {
        // Returning false reports that this mode builds no extra layers.
        return false;
    }

    private void refreshDatas() {
    }

    /**
     * Accepts exactly 18 characters: 17 digits and then one character from the class [0-9,x,X].
     * For example "12345678901234567X" matches, while a 17-digit string does not.
     */
    private boolean checkDriveLicence(String text){
        return Pattern.compile("([0-9]{17}[0-9,x,X])").matcher(text).matches();
    }

    /**
     * Enforces a maximum length by deleting the character just before the cursor each time the
     * text grows past maxLen, showing a toast on every trim.
     */
    public class EditLenghtWatcher implements TextWatcher {
        private EditText editText = null;
        private int      maxLen   = 0;
        private boolean  isName   = true;

        public EditLenghtWatcher(EditText editText, int maxLen, boolean isName) {
            this.editText = editText;
            this.maxLen = maxLen;
            this.isName = isName;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the live text from the EditText rather than the callback's CharSequence, so
            // the length check sees the current content.
            Editable editable = editText.getText();
            int len = editable.length();
            // setText below fires this callback again, so text pasted several characters over the
            // limit is trimmed one character per nested call until len equals maxLen.
            if (len > maxLen) {
                if (isName) {
                    ToastDialog.showToast(CldModeY11.this.getResources().getString(
                            R.string.kaccount_startuser_lblnamemax));
                } else {
                    ToastDialog.showToast(CldModeY11.this.getResources().getString(
                            R.string.kaccount_startuser_lblnumbermax));
                }
                // The character before the cursor end is removed, or the first character when the
                // cursor is at 0. Example: maxLen 8, "abcdefghi" with cursor 9 becomes "abcdefgh"
                // and the cursor is set to 8.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                CldLog.i("str--" + str + "--" + "selEndIndex--" + selEndIndex);
                String newStr = "";
                if (selEndIndex != 0) {
                    newStr = str.substring(0, selEndIndex - 1) + str.substring(selEndIndex, str.length());
                } else {
                    newStr = str.substring(1, str.length());
                }
                editText.setText(newStr);
                editable = editText.getText();

                int newLen = editable.length();
                // The cursor moves back one place to follow the removed character and is clamped
                // to the new length.
                if (--selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    }

    /**
     * Dispatches on the bound widget id; the photo buttons toggle between preview and capture
     * depending on whether bitmapPaths holds a path for that slot.
     */
    protected class HFUserStartClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {

            switch (widget.getId()) {
            case BTN_ID_RETURN:
                // Asks for confirmation before leaving only when at least one photo is recorded;
                // otherwise it returns immediately.
                if (bitmapPaths.size() != 0) {
                    CldPromptDialog.createPromptDialog(getActivity(), -1, R.string.kaccount_startuser_title,
                            R.string.kaccount_startuser_giveup, R.string.kaccount_startuser_cancel,
                            new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    HFModesManager.returnMode();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    HFModesManager.returnMode();
                }
                break;
            case BTN_ID_DIV_LEFT:
                // With a recorded photo, tapping previews instead of re-picking; the list holds
                // the left photo first and then the right one if present.
                if (bitmapPaths.get(btn_left_photo_take) != null) {
                    paths = new ArrayList<String>();
                    paths.add(bitmapPaths.get(btn_left_photo_take));
                    if (bitmapPaths.get(btn_right_photo_take) != null) {
                        paths.add(bitmapPaths.get(btn_right_photo_take));
                    }
                    // Preview opens at index 0, which is always the left photo in this list.
                    CldFeedbackImageUtils.perviewImages(paths, 0);
                } else {
                    // With no recorded photo, a centred menu offers camera or gallery; the result
                    // comes back through onActivityResult under the JSZ request codes.
                    CldMenuDialog.createMenuDialogCenter(getContext(), "星级认证", null, items, new CldMenuDialog.CldListItemClickListener() {

                        @Override
                        public void onDialogItemClick(int which) {
                            // On the one device model flagged in image2byte, the system picker is
                            // used, so its result arrives as a URI instead of the "KEY_USER_ID"
                            // extra.
                            switch (which) {
                            case 0:
                                takePhoto(JSZ_REQUEST_PHOTO_TAKE);
                                break;
                            case 1:
                                if("PRO 5".equals(CldModeUtils.getMobileModel())){
                                    CldPhotoHelper.startPhotoPick(getActivity(), JSZ_REQUEST_PHOTO_GALLERY);
                                }else{
                                    pickPhoto(JSZ_REQUEST_PHOTO_GALLERY);
                                }
                                break;
                            default:
                                break;
                            }

                        }
                        
                        @Override
                        public void onBack() {

                        }
                    }, true, true);
                }
                break;
            case BTN_ID_DIV_RIGHT:
                // Left precedes right in the preview list, so index is 1 when a left photo exists
                // and 0 otherwise, and the preview always opens on the right photo.
                if (bitmapPaths.get(btn_right_photo_take) != null) {
                    paths = new ArrayList<String>();
                    int index = 0;
                    if (bitmapPaths.get(btn_left_photo_take) != null) {
                        paths.add(bitmapPaths.get(btn_left_photo_take));
                        index = 1;
                    }
                    paths.add(bitmapPaths.get(btn_right_photo_take));
                    CldFeedbackImageUtils.perviewImages(paths, index);
                } else {
                    CldMenuDialog.createMenuDialogCenter(getContext(), "星级认证", null, items, new CldMenuDialog.CldListItemClickListener() {

                        @Override
                        public void onDialogItemClick(int which) {
                            switch (which) {
                            case 0:
                                takePhoto(XSZ_REQUEST_PHOTO_TAKE);
                                break;
                            case 1:
                                if("PRO 5".equals(CldModeUtils.getMobileModel())){
                                    CldPhotoHelper.startPhotoPick(getActivity(), XSZ_REQUEST_PHOTO_GALLERY);
                                }else{
                                    pickPhoto(XSZ_REQUEST_PHOTO_GALLERY);
                                }
                                break;
                            default:
                                break;
                            }

                        }

						@Override
						public void onBack() {
						
						}
                    }, true, true);
                }
                break;
            // No widget is bound to this id in initControls; when it is received, the mode stack
            // returns to "M".
            case BTN_ID_SKIP:
                HFModesManager.returnToMode("M");
                break;
            case BTN_ID_SUBMIT:
                // Checks run in order and stop at the first failure: network, left photo, right
                // photo only when hasCar, empty name, empty number, then the number format.
                if (!CldPhoneNet.isNetConnected()) {
                    ToastDialog.showToast(getContext(), getContext().getResources().getString(
                            R.string.common_network_abnormal));
                    return;
                }
                name = edtName.getText().toString();
                licenceNumber = edtNumber.getText().toString();
                String leftpaths = bitmapPaths.get(btn_left_photo_take);
                String rightpaths = bitmapPaths.get(btn_right_photo_take);
                if (leftpaths == null) {
                    ToastDialog.showToast(getContext(), getContext().getResources().getString(
                            R.string.kaccount_startuser_lblDrivinglicence1));
                    return;
                }
                // Without a car the right photo is not required, matching the one-byte placeholder
                // sent in submitPhotos.
                if (hasCar) {
                    if (rightpaths == null) {
                        ToastDialog.showToast(getContext(), getContext().getResources().getString(
                                R.string.kaccount_startuser_lblDrivinglicence2));
                        return;
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    ToastDialog.showToast(getContext(), getContext().getResources().getString(
                            R.string.kaccount_startuser_lblname));
                    return;
                }
                if (TextUtils.isEmpty(licenceNumber)) {
                    ToastDialog.showToast(getContext(), getContext().getResources().getString(
                            R.string.kaccount_startuser_lblnumber));
                    return;
                }
                if(!checkDriveLicence(licenceNumber)){
                    ToastDialog.showToast(getContext(), getContext().getResources().getString(
                            R.string.kaccount_startuser_lblprompt));
                    return;
                }
                // A licence status of 2 from the cached user details requires confirmation before
                // resubmitting; any other status submits straight away.
                boolean isResubmit = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo().status == 2 ? true
                        : false;
                if (isResubmit) {
                    CldPromptDialog.createPromptDialog(getActivity(), -1, R.string.kaccount_startuser_submit_title,
                            R.string.kaccount_startuser_submit, R.string.kaccount_startuser_cancel,
                            new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    submitPhotos(name, licenceNumber);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    submitPhotos(name, licenceNumber);
                }
                break;
            // Deleting restores the placeholder, hides the delete button and removes the map
            // entry, so the slot returns to pick mode on its next tap.
            case BTN_ID_DELETELEFT:
                if (bitmapPaths.get(btn_left_photo_take) != null) {
                    Bitmap bm = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                            R.drawable.startuser_jsz);
                    CldModeUtils.setWidgetDrawable(buttonLeft, new BitmapDrawable(bm));
                    buttonDeleteLeft.setVisibility(View.INVISIBLE);
                    bitmapPaths.remove(btn_left_photo_take);
                }
                break;
            case BTN_ID_DELETERIGHT:
                if (bitmapPaths.get(btn_right_photo_take) != null) {
                    Bitmap bm = BitmapFactory.decodeResource(HFModesManager.getContext().getResources(),
                            R.drawable.startuser_xsz);
                    CldModeUtils.setWidgetDrawable(buttonRight, new BitmapDrawable(bm));
                    buttonDeleteRight.setVisibility(View.INVISIBLE);
                    bitmapPaths.remove(btn_right_photo_take);
                }
                break;

            }
        }

        /**
         * Opens the in-app PreviewPhoto picker; onActivityResult reads the chosen path from its
         * "KEY_USER_ID" extra.
         */
        protected void pickPhoto(int requestCode) {
            Intent chooseImageIntent = new Intent(getActivity(), PreviewPhoto.class);
            if (getActivity() == null) {
                return;
            }
            // The result is routed through the host activity, so it returns to this mode only if
            // the activity forwards onActivityResult with the same request code.
            getActivity().startActivityForResult(chooseImageIntent, requestCode);
        }
    }

}
