/*
 * Runs a camera QR scanner screen that decodes codes either live, through CaptureActivityHandler,
 * or from an image the user picks, and then acts on the decoded text. The camera is opened on a
 * CldTask worker under mCameraLock, and the result is posted to UIHandler, which creates the
 * static capture handler on the main thread. onPause removes that handler and closes the driver
 * under the same lock, and mPaused stops a late open or a late handler creation. Decoded text that
 * contains the configured server domain is first expanded from a short link. handleResult then
 * turns the text into an action chosen by CldShareParse.getShareType.
 */
package com.belbetra.cm.ui.scan.mode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.scan.util.CldQrScanShare;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.share.CldPOIQRBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.utils.CldTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.CaptureActivityListener;
import com.zxing.decoding.InactivityTimer;
import com.zxing.decoding.RGBLuminanceSource;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Zxing条形码识别模块
 */
public class CldModeM9 extends BaseActivity implements SurfaceHolder.Callback, CaptureActivityListener,
        View.OnClickListener {

    private final static String TAG = CldModeM9.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; it is set only by UIHandler on MSG_CREATE_HANDLER
     * and cleared in onPause. While it is null, restartScan and the network receiver skip posting
     * to it.
     */
    private static CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to open the camera at once
     * instead of waiting for the surface callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Used both as the CHARACTER_SET hint in scanningImage and as the charset given to
     * CaptureActivityHandler.
     */
    private String characterSet = "UTF-8";
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every onResume from the ringer mode, so silent and vibrate modes suppress the
     * beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Fraction of full volume, applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds for each successful decode.
     */
    private static final long VIBRATE_DURATION = 100L;
    /**
     * Main-thread handler bound to this activity; worker tasks post camera failures, handler
     * creation and image-decode results here, so the UI work never runs on the worker.
     */
    private UIHandler mHandler;

    private static final int REQUEST_CHOOSE_IMAGE = 1; // 选择图片
    private static final int MSG_PARSE_BARCODE_SUC = 300; // 识别二维码成功
    private static final int MSG_PARSE_BARCODE_FAIL = 303; // 识别二维码失败
    private static final int MSG_QR_LOGIN = 304; // 登陆
    private static final int MSG_QR_UPGREAD = 305; // 地图数据升级
    private static final int MSG_CREATE_HANDLER = 306; // 创建handler
    private static final int MSG_SHOW_TOAST = 307; // 弹出消息框
    private View chooseImage;
    private ImageView chooseIcon;
    private TextView chooseText;

    private SurfaceView surfaceView;

    /**
     * Held while opening and while closing the camera driver, and mPaused is set inside it, so a
     * background open can never run after onPause has closed the driver.
     */
    private final Object mCameraLock = new Object();
    /**
     * Volatile because it is written on the main thread and read on the CldTask worker and in
     * UIHandler.
     */
    private volatile boolean mPaused;

    /**
     * May return null while paused, or before the camera has been opened and UIHandler has created
     * the handler.
     */
    public CaptureActivityHandler getHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_scan);
        mHandler = new UIHandler(this);
        surfaceView = (SurfaceView) findViewById(R.id.rich_scan_preview);
        viewfinderView = (ViewfinderView) findViewById(R.id.scan_viewfinderView);
        chooseImage = findViewById(R.id.scan_choose_image);
        chooseIcon = (ImageView) findViewById(R.id.scan_choose_icon);
        chooseText = (TextView) findViewById(R.id.scan_choose_text);
        // Must run before any initCamera call, because the worker uses CameraManager.get().
        CameraManager.init(getApplicationContext());
        hasSurface = false;
        // Shut down only in onDestroy; handleDecode reports activity to it on each decode.
        inactivityTimer = new InactivityTimer(this);
        // Built once here; it is registered in each onResume and unregistered in the matching
        // onPause.
        mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        CldNvStatistics.sessionAction("M9");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before initCamera so that the background open is not skipped as paused.
        mPaused = false;
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface outlived a pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are needed for camera preview surfaces on older Android releases; newer
            // ones set this type automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only on the first resume with the beep allowed; a player that already
        // exists is kept.
        initBeepSound();
        vibrate = true;
        // Paired with unregisterReceiver in onPause, so the receiver is active only while the
        // screen is resumed.
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_back_btn) {
            // Same flag the hardware back key sets in onKeyDown, so both ways of leaving behave
            // alike.
            CldMoreUtil.mIsShowMoreFragment = true;
            finish();
        } else if (id == R.id.scan_choose_image) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent, getString(R.string.scan_choose_pic_form_local));
            // The chooser starts only when some app can handle it; if none can, the click does
            // nothing.
            if (wrapperIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(wrapperIntent, REQUEST_CHOOSE_IMAGE);
            }
        }
    }

    /**
     * Order matters: the decode loop stops first so it no longer drives the camera, then the
     * driver is closed under the lock with mPaused set, so a pending worker open returns without
     * touching the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        if (handler != null) {
            handler.quitSynchronously();
            // With the handler gone, restartScan and the receiver skip it until UIHandler creates
            // a new one after the next successful open.
            handler = null;
        }
        synchronized (mCameraLock) {
            mPaused = true;
            CameraManager.get().closeDriver();
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            // The guard stops a repeated surfaceCreated from opening the camera twice.
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will wait for surfaceCreated instead of opening the camera at once.
        hasSurface = false;
    }

    /**
     * Opens the camera off the main thread. Flow: onResume calls this, the worker opens the driver
     * under mCameraLock, then posts MSG_CREATE_HANDLER, and UIHandler builds the capture handler
     * if the screen is still not paused.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        CldTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (mCameraLock) {
                        // Returning here also skips the create-handler post, so a paused screen
                        // never gets a handler.
                        if (mPaused) {
                            return;
                        }
                        CameraManager.get().openDriver(surfaceHolder);
                    }
                } catch (Exception ioe) {
                    CldLog.w("open camera driver failure");
                    // UIHandler shows a toast and finishes the activity; the create-handler check
                    // below still runs after a failure.
                    mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
                }
                // Read on the worker thread; the handler itself is created on the main thread,
                // where mPaused is checked again.
                if (handler == null) {
                    mHandler.sendEmptyMessage(MSG_CREATE_HANDLER);
                }
            }
        });
    }

    /**
     * Called with live results and, with a null bitmap, for picked images. When offline it returns
     * silently, with no beep. Empty text shows a dialog. Text containing the server domain for
     * config index 9 is expanded as a short link before handleResult; any other text goes to
     * handleResult directly.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (!CldNaviUtil.isNetConnected()) {
            return;
        }
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        final String snCode = rawResult.getText();
        CldLog.d("QR", snCode);
        if (TextUtils.isEmpty(snCode)) {
            CldPromptDialog.createPromptDialog(this, -1, R.string.scan_dialog_sure, R.string.scan_no_result,
                    -1, new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            restartScan();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            // Scheduled right away without waiting for the dialog; pressing Sure schedules one
            // more restart.
            restartScan();
        } else {
            if (!CldNaviUtil.isNetConnected()) {
                Toast.makeText(this, R.string.scan_network_error_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            String ServerUrl = CldKConfigAPI.getInstance().getSvrDomain(9);
            CldLog.d("QR", "URL conver server = " + ServerUrl);
            if (snCode.contains(ServerUrl)) {
                // A one-element array so the anonymous listeners can share a flag they can change.
                // It is set when the user cancels the progress, so a later successful expansion
                // falls into the error branch instead of acting.
                final boolean[] cancel = new boolean[1];
                CldProgress.showProgress(this, R.string.scan_dialog_QR_handling,
                        new CldProgress.CldProgressListener() {
                            @Override
                            public void onCancel() {
                                cancel[0] = true;
                                restartScan();
                            }
                        });
                CldKUrlTransAPI.getInstance().short2longUrl(snCode, new CldKUrlTransAPI.ICldUrlTransListener() {
                    @Override
                    public void onGetResult(int errCode, String longUrl) {
                        CldLog.d("QR", "errCode = " + errCode + ",  url = " + longUrl);
                        CldProgress.cancelProgress();
                        // Only errCode 0 with no cancel goes on; any other code, or a cancel,
                        // shows the parse-error toast and restarts scanning.
                        if (errCode == 0 && !cancel[0]) {
                            handleResult(longUrl);
                        } else {
                            Toast.makeText(CldModeM9.this, R.string.scan_dialog_parse_Qr_error,
                                    Toast.LENGTH_SHORT).show();
                            restartScan();
                        }
                    }
                });
            } else {
                handleResult(snCode);
            }
        }
    }

    /**
     * Does nothing while no capture handler exists; otherwise it posts message code 6 to it after
     * 2000 ms, a pause before the next decode attempt.
     */
    private void restartScan() {
        if (handler == null) {
            return;
        }
        Message restartMsg = handler.obtainMessage(6);
        handler.sendMessageDelayed(restartMsg, 2000);
    }

    /**
     * Maps the decoded text to an action by its share type. Unknown and unlisted types go to
     * QrUnknow. Failed location types show a toast and restart, and failed route types show a
     * dialog. Types 6 and 3 show progress and defer to UIHandler.
     */
    private void handleResult(String qrUrl) {
        // Raised only for the duration of getShareType and lowered right after it returns.
        CldIntentShare.isQRScanIntent = true;
        int codeType = CldShareParse.getShareType(qrUrl);
        CldIntentShare.isQRScanIntent = false;
        CldLog.d(TAG, "codeType = " + codeType);
        switch (codeType) {
        case 0:// 未知
            CldQrScanShare.QrUnknow(this, qrUrl);
            break;
        case 1:// google地图位置地理信息
            com.belbetra.cm.util.share.CldPositionBean GEObean = CldShareParse.parseGEOLocation(qrUrl);
            if (!CldQrScanShare.QRLocation(this, GEObean)) {
                Toast.makeText(this, R.string.scan_location_QR_unsupport, Toast.LENGTH_SHORT).show();
                restartScan();
            }
            break;
        case 2:// 自有位置信息分享
            com.belbetra.cm.util.share.CldPositionBean locationBean = CldShareParse.parseCldLocationShare(qrUrl);
            if (!CldQrScanShare.QRLocation(this, locationBean)) {
                Toast.makeText(this, R.string.scan_location_QR_unsupport, Toast.LENGTH_SHORT).show();
                restartScan();
            }
            break;
        case 5:// 自有规划路线分享
            if (!CldQrScanShare.QRPlanRoute(this, qrUrl)) {
                CldPromptDialog.createPromptDialog(this, -1, R.string.scan_plan_ver_error_tips,
                        R.string.scan_dialog_sure, -1, new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                // Posts code 6 at once, without the 2 s delay that restartScan
                                // adds.
                                handler.obtainMessage(6).sendToTarget();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
            break;
        case 4:// 提取搜索内容并跳转到搜索界面
            CldPOIQRBean searchPOIBean = CldShareParse.parseCldSearchPOIShare(qrUrl);
            Intent searchIntent = new Intent();
            // Portrait screens open mode S1, other orientations S1_H.
            if (CldModeUtils.isPortraitScreen()) {
                searchIntent.setClass(getActivity(), CldNaviCtx.getClass("S1"));
            } else {
                searchIntent.setClass(getActivity(), CldNaviCtx.getClass("S1_H"));
            }
            searchIntent.putExtra("isVoice", false);
            // Only the search name comes from the bean; type 0, an empty POI name and coordinates
            // 0,0 are fixed defaults.
            searchIntent.putExtra("searchContent", searchPOIBean.getSearchPOIname());
            searchIntent.putExtra("searchType", 0);
            searchIntent.putExtra("poiName", "");
            searchIntent.putExtra("poiX", 0);
            searchIntent.putExtra("poiY", 0);
            HFModesManager.createMode(searchIntent);
            // The scanner closes after the search mode has been created.
            getActivity().finish();
            break;
        case 6:// 扫码登录
            CldProgress.showProgress(this, R.string.scan_dialog_QR_handling);
            // After 500 ms UIHandler cancels this progress and then calls QrLogin with the URL
            // carried in obj.
            Message loginMsg = mHandler.obtainMessage(MSG_QR_LOGIN, qrUrl);
            mHandler.sendMessageDelayed(loginMsg, 500);
            break;
        case 3:// 升级地图包
            CldProgress.showProgress(this, R.string.scan_dialog_QR_handling);
            Message upgradeMsg = mHandler.obtainMessage(MSG_QR_UPGREAD, qrUrl);
            mHandler.sendMessageDelayed(upgradeMsg, 500);
            break;
        case 26:
            CldQrScanShare.QrJoinTeam(this, qrUrl);
            break;
        case 23:
            CldQrScanShare.QrCarUpgrade(this, qrUrl);
            break;
        case 9:
        case 10:
        case 13:
            if (!CldQrScanShare.QRPlanRoute(this, qrUrl)) {
                CldPromptDialog.createPromptDialog(this, -1, R.string.scan_plan_ver_error_tips,
                        R.string.scan_dialog_sure, -1, new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                handler.obtainMessage(6).sendToTarget();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
            break;
        case 11:
            // Only project type 1 handles this code; any other project treats it as unknown.
            if (CldNvBaseEnv.getProjectType() == 1) {
                CldQrScanShare.QrBTService(this, qrUrl);
            } else {
                CldQrScanShare.QrUnknow(this, qrUrl);
            }
            break;
        case 25:
            CldQrScanShare.QrJoinShareTrip(this, qrUrl);
            break;
        case 27:
            CldQrScanShare.QrJoinShareLocation(this, qrUrl);
            break;
        case 30:
            CldQrScanShare.QrJumpToMapDetail(this, qrUrl);
            break;
        default:
            CldQrScanShare.QrUnknow(this, qrUrl);
            break;
        }
    }

    /**
     * Handles only a successful return from the image chooser. Offline it returns without showing
     * progress. Decoding runs on a worker, and the result is posted 1000 ms later; UIHandler
     * cancels the progress, then runs handleDecode on success or shows the no-result dialog on
     * failure.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_IMAGE) {
            if (!CldNaviUtil.isNetConnected()) {
                return;
            }
            CldProgress.showProgress(this, R.string.scan_image);
            CldTask.execute(new Runnable() {

                @Override
                public void run() {
                    // getData carries the URI of the picked image.
                    Result qrResult = scanningImage(data.getData());
                    Message msg = mHandler.obtainMessage();
                    if (qrResult != null) {
                        msg.what = MSG_PARSE_BARCODE_SUC;
                        msg.obj = qrResult;
                    } else {
                        msg.what = MSG_PARSE_BARCODE_FAIL;
                        msg.obj = getString(R.string.scan_no_result);
                    }
                    mHandler.sendMessageDelayed(msg, 1000);
                }
            });
        }

    }

    /**
     * Runs on the worker thread. The image is scaled with the screen size as its target, turned
     * into luminance data, binarized with HybridBinarizer and read only as a QR code. It returns
     * null when the bitmap cannot be loaded or the reader throws.
     */
    public Result scanningImage(Uri uri) {

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();

        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        Bitmap bitmap = ImageUtils.scaleImage(getBaseContext(), uri, HFModesManager.getScreenWidth(),
                HFModesManager.getScreenHeight());
        if (bitmap == null) {
            CldLog.e(TAG, "QR image found failure");
            return null;
        }
        CldLog.e(TAG, "QR image width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the beep player only when beeping is allowed and none exists yet. A failed load
     * leaves mediaPlayer null, so playBeepSoundAndVibrate simply skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Makes the volume keys control the music stream on this screen, the same stream the
            // beep uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Rewinds after each play, so the next start on the next decode plays the beep from the
     * beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepSoundAndVibrate() {
        // The beep needs both the ringer check from onResume and a player that loaded; vibration
        // only depends on vibrate.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * On each connectivity change, an available network posts code 6 to the capture handler (if
     * one exists) and enables the viewfinder network state and the image-pick controls; no network
     * disables them.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    CldLog.d("receiver network is available");
                    if (handler != null) {
                        handler.obtainMessage(6).sendToTarget();
                    }
                    viewfinderView.setNetState(true);
                    chooseImage.setEnabled(true);
                    chooseIcon.setEnabled(true);
                    chooseText.setEnabled(true);
                } else {
                    viewfinderView.setNetState(false);
                    chooseImage.setEnabled(false);
                    chooseIcon.setEnabled(false);
                    chooseText.setEnabled(false);
                }
            }
        }
    };
    private IntentFilter mFilter;

    /**
     * Takes every message on the main thread and first cancels any progress dialog, even when the
     * activity is gone. Each code is then routed to the activity.
     */
    static class UIHandler extends BaseUIHandler<CldModeM9> {
        protected UIHandler(CldModeM9 fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            CldProgress.cancelProgress();
            CldModeM9 activity = this.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
            case MSG_PARSE_BARCODE_FAIL:
                CldPromptDialog.createPromptDialog(activity, null, (String) message.obj,
                        activity.getString(R.string.scan_dialog_sure), null, null);
                break;
            case MSG_PARSE_BARCODE_SUC: {
                Result result = (Result) message.obj;
                // The null bitmap matches how handleDecode is used for picked images, which have
                // no preview frame.
                activity.handleDecode(result, null);
            }
                break;
            case MSG_QR_LOGIN: {
                String log = (String) message.obj;
                CldQrScanShare.QrLogin(activity, log);
            }
                break;
            case MSG_QR_UPGREAD: {
                String log = (String) message.obj;
                CldQrScanShare.QRUpgrade(activity, log);
            }
                break;
            case MSG_CREATE_HANDLER:
                // Checked again because onPause may have run between the worker's post and this
                // delivery; the handler is stored in the static field.
                if (!activity.mPaused) {
                    handler = new CaptureActivityHandler(activity, activity.decodeFormats, activity.characterSet);
                }
                break;
            case MSG_SHOW_TOAST:
                Toast.makeText(activity.getActivity(), R.string.scan_can_not_open_camera, Toast.LENGTH_SHORT)
                        .show();
                // The screen closes, since scanning cannot work without a camera.
                activity.finish();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the same flag as the back button, then lets the default back handling finish the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CldMoreUtil.mIsShowMoreFragment = true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
