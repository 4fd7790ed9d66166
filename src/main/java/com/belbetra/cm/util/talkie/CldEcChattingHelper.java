package com.belbetra.cm.util.talkie;

import android.media.MediaPlayer;

import com.belbetra.cm.ui.travel.util.CldTalkidView;

import hmi.packages.HPSysEnv;

/**
 * Talking in the team intercom. Without the intercom SDK nothing is recorded or played: a record
 * attempt is reported to the screen as a failed upload.
 */
public class CldEcChattingHelper {

    /** The screen that shows the intercom state. */
    public interface OnVoicePlayInterFace {
        void OnMemberSpeaking(String kuid, int speekDuration);

        /** 1 wait, 2 uploading, 3 talking, 4 upload failed, 5 a member speaks. */
        void OnEtcVoiceState(int state);

        void playWarnVoice(int i);

        CldTalkidView.TalkieState getTalkieState();

        HPSysEnv getHPSysEnv();
    }

    private static CldEcChattingHelper mInstance;

    public OnVoicePlayInterFace voicePlayUiMode;
    private MediaPlayer mMediaPlayer;

    public static synchronized CldEcChattingHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CldEcChattingHelper();
        }
        return mInstance;
    }

    public void startRecord(String groupId) {
        CldEcHelper.outToLog("intercom not available, nothing recorded for " + groupId);
        if (voicePlayUiMode != null) {
            voicePlayUiMode.OnEtcVoiceState(4);
        }
    }

    public void stopRecord() {
        if (voicePlayUiMode != null) {
            voicePlayUiMode.OnEtcVoiceState(1);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void continueToMemberSpeaking() {
    }

    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public void setEcMute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0f, 0f);
        }
    }

    public void cancelEcMute() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }
}
