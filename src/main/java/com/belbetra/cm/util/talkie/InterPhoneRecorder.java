/*
 * Records microphone audio as AMR-NB into a caller-chosen file and reports start, completion or
 * error to a RecorderListener. startRecord configures and starts the MediaRecorder, sets the
 * recording flag through notifyStart, then begins polling the peak amplitude on the main looper.
 * checkMicVolume stores a decibel sample per poll and calls stopRecord once the recent window is
 * mostly quiet; the recorder's own duration limit also ends the clip. The isRecording flag is set
 * only by notifyStart and cleared by notifyComplete or notifyError, and it guards start, stop and
 * each poll.
 */
package com.belbetra.cm.util.talkie;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.belbetra.log.CldLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音控制类
 */
public class InterPhoneRecorder {

    /**
     * Handler
     */
    private Handler mHandler;

    /**
     * 录音文件
     */
    private File outputFile;

    /**
     * 事件回调接口
     */
    private RecorderListener mListener;

    /**
     * 录音持续时间,单位ms
     */
    private static final int MAX_DURATION = InterPhoneConfig.DEFAULT_RECORD_DURATION * 1000;
    /**
     * Both limits are copied from InterPhoneConfig when this class loads: 16000 ms and 3000 ms
     * with the shown defaults.
     */
    private static final int NOT_SPEAK_DURATION = InterPhoneConfig.NOT_SPEAK_DURATION * 1000;
    private MediaRecorder mMediaRecorder;

    private int maxDuration = MAX_DURATION;

    private boolean isRecording = false;

    /**
     * Decibel samples of the current recording, one per poll; cleared at each start.
     */
    private List<Integer> list = new ArrayList<Integer>();

    private static final int INTERNAL = 200;
    private static final int BASE = 600;
    
    private static final int NOT_SPEAK_THRESHOLD = 0;

    public InterPhoneRecorder() {
    	mHandler = new Handler(Looper.getMainLooper());
    	mMediaRecorder = new MediaRecorder();
    }
    
    public void setOutputFile(File file) {
        this.outputFile = file;
    }

    public void setOutputFile(String fullFileName) {
        this.outputFile = new File(fullFileName);
    }

    public void setRecorderListener(RecorderListener listener) {
        this.mListener = listener;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void startRecord() {
        if (isRecording) {
            CldEcHelper.outToLog("[startRecord] already recording,please call stopRecord before call this function");
            return;
        }
        if (outputFile == null) {
            CldEcHelper.outToLog("[startRecord] must call setOutputFile() before startRecord");
            return;
        }
        try {
            list.clear();
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风

            // 设置音频的输出格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

            // 设置音频的编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            // 设置录音的最大长度
            mMediaRecorder.setMaxDuration(maxDuration);
            // 录音回调
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 800 is MediaRecorder's max-duration-reached code, so reaching maxDuration
                    // ends the clip normally. Any other info code is reported as an error, which
                    // also deletes the output file.
                    if (what == 800) {
                        CldEcHelper.outToLog("[InterPhoneRecorder#startRecord#onInfo] time is " + maxDuration);
                        stopRecord();
                    } else {
                        notifyError("error--what--" + what + "--extra--" + extra);
                    }
                }
            });
            mMediaRecorder.prepare();// 准备录音
            mMediaRecorder.start();
            // notifyStart must run before checkMicVolume, since it sets the isRecording flag that
            // the poll checks first.
            notifyStart(System.currentTimeMillis());
            checkMicVolume();
        } catch (Exception e) {
            // Dropping the recorder makes the next startRecord build a fresh one instead of
            // reusing one left in an unknown state.
            mMediaRecorder = null;
            e.printStackTrace();
            notifyError(e.toString());
        }
    }

    public void stopRecord() {
        // Cancels the pending poll first, so no further checkMicVolume runs after the recording
        // ends.
        mHandler.removeCallbacks(mRunnable);
        if (!isRecording) {
            CldEcHelper.outToLog("[stopRecord] not recording");
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            CldLog.e("cldec", e.toString());
            notifyError(e.toString());
			// After a failed stop the recorder is released and dropped, so the check below skips
			// reset and completion. notifyError has already cleared isRecording and deleted the
			// file.
			mMediaRecorder.release();
			mMediaRecorder = null;
        }
		if (mMediaRecorder != null) {
		    // reset returns the recorder to its idle state, so startRecord can configure it again
		    // for the next clip.
		    mMediaRecorder.reset();
            notifyComplete(System.currentTimeMillis());
        }
    }

    private Runnable mRunnable = new Runnable() {
		// 轮询采集到的声音大小
        public void run() {
		    checkMicVolume();
		}
    };

    private void checkMicVolume() {
        if (!isRecording) {
            CldEcHelper.outToLog("[checkMicVolume] not recording");
            return;
        }
        CldEcHelper.outToLog("[checkMicVolume]");

        // 把声音大小存入数组
        int amplitude = mMediaRecorder.getMaxAmplitude();
        // amplitude / BASE is integer division. 6000 gives 10 and 20 dB, and 600 to 1199 gives 1
        // and 0 dB. Below 600 it gives log10(0), negative infinity, which the cast turns into
        // Integer.MIN_VALUE. All but the first case count as silence.
        int dB = (int) (20 * Math.log10(amplitude / BASE));
        list.add(dB);

        // With the defaults the window is 3000 / 200 = 15 samples, so silence is judged only once
        // 15 polls exist. It then needs at least 12 of the last 15 (80 percent) at or below
        // NOT_SPEAK_THRESHOLD.
        boolean isNoSpeakding = list.size() >= (int) (NOT_SPEAK_DURATION * 1.0f / INTERNAL) ? true : false;

        float percent = 0.8f;
        // NOT_SPEAK_DURATION 毫秒内采样的次数
        int shouldSkip = (int) (NOT_SPEAK_DURATION * 1.0f / INTERNAL);
        int counter = 0;
        if (isNoSpeakding) {
			for (int j = list.size() - shouldSkip; j < list.size(); j++) {
			    if (list.get(j) <= NOT_SPEAK_THRESHOLD) {
					counter++;
			    }
			}
            isNoSpeakding = counter >= shouldSkip * percent;
        }
        if (isNoSpeakding) {
            CldEcHelper.outToLog("[checkMicVolume] " + NOT_SPEAK_DURATION + "ms 无语音输入，结束录音");
            stopRecord();
        } else {
            // Polls run on the main looper; stopRecord removes any poll still pending.
            mHandler.postDelayed(mRunnable, INTERNAL);
        }
    }

    private void notifyStart(long currentTime) {
        CldEcHelper.outToLog("[notifyStart] currentTime is " + currentTime);
        isRecording = true;
        if (null != mListener) {
            mListener.onStart(currentTime);
        }
    }

    private void notifyComplete(long currentTime) {
        CldEcHelper.outToLog("[notifyComplete] currentTime time is " + currentTime);
        isRecording = false;
        if (null != mListener) {
            mListener.onComplete(currentTime, outputFile);
        } else {
            CldEcHelper.outToLog("null == RecorderListener");
        }
    }

    private void notifyError(String message) {
        CldEcHelper.outToLog("[notifyError] error is " + message);
        isRecording = false;
        if (outputFile != null && outputFile.exists())
            outputFile.delete();
        if (null != mListener) {
            mListener.onError(message);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 录音监听接口
     */
    public interface RecorderListener {
        void onError(String error);

        void onStart(long currentTime);

        void onComplete(long currentTime, File outputFile);
    }
}
