/*
 * Static helpers around the native voice engine. They queue text or ID prompts, play wav prompts
 * by ID through a separate AudioTrack on one background thread, and forward engine sound callbacks
 * to a shared media player. They also change the truck speed-limit tip in the guidance voice
 * settings. unInit releases the track, player and buffer; the mixing path recreates the track and
 * buffer on its next call, but mediaPlayerMaster stays null.
 */
package com.belbetra.nv.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.tools.CldToolKit;

import hmi.facades.HWMediaPlayer;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPVoiceAPI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CldVoiceApi {
	public static IVoiceListener voiceListener;
	/**
	 * One worker thread, so mixing jobs play one at a time in submission order.
	 */
	private static ExecutorService voicePlayThreadPool = Executors
			.newSingleThreadExecutor();

	public static HWMediaPlayer mediaPlayerMaster = new HWMediaPlayer();
	private static AudioTrack branchAudioTrack;
	/**
	 * One 512K buffer reused by every mixing job, written only inside the worker under the write
	 * lock.
	 */
	private static byte[] waveDataBuffer;// 播放数据
	/**
	 * Only the write lock is ever taken, so this acts as a plain mutex.
	 */
	private static ReentrantReadWriteLock criticalSection = new ReentrantReadWriteLock(
			false);

	public static boolean isPlayingVoice = false;

	/**
	 * 是否为不支持混音的版本
	 */
	private static boolean mIsNoMixingVer = true;

	public static void setIsNoMixingVer(boolean isNoMixingVer) {
		mIsNoMixingVer = isNoMixingVer;
	}

	/**
	 * Builds one entry flagged as text and plays it at iLevel from a runnable handed to
	 * CldToolKit.runOnMainThreadSync.
	 */
	public static void PlayVoice(final String textSpeak, final int iLevel) {
		CldToolKit.runOnMainThreadSync(new Runnable() {
			public void run() {
				HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
				HPVoiceAPI.HPVoiceId[] voiceIds = new HPVoiceAPI.HPVoiceId[1];
				voiceIds[0] = new HPVoiceAPI.HPVoiceId();
				voiceIds[0].blUText = true;
				voiceIds[0].setText(textSpeak);
				voiceAPI.play(voiceIds, 1, iLevel);
			}
		});
	}

	/**
	 * Unlike the text overloads, this calls play on the caller's thread, with a non-text entry
	 * selected by lID.
	 */
	public static void PlayVoice(int iD, int iLevel) {
		HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
		HPVoiceAPI.HPVoiceId[] voiceIds = new HPVoiceAPI.HPVoiceId[1];
		voiceIds[0] = new HPVoiceAPI.HPVoiceId();
		voiceIds[0].blUText = false;
		voiceIds[0].setText("");
		voiceIds[0].lID = iD;
		voiceAPI.play(voiceIds, 1, iLevel);
	}

	/**
	 * iNum must not exceed pVoice.length.
	 */
	public static void PlayVoice(final String[] pVoice, final int iNum,
			final int iLevel) {
		CldToolKit.runOnMainThreadSync(new Runnable() {
			public void run() {
				HPVoiceAPI voiceAPI = CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
				HPVoiceAPI.HPVoiceId[] voiceIds = new HPVoiceAPI.HPVoiceId[iNum];
				for (int index = 0; index < iNum; ++index) {
					voiceIds[index] = new HPVoiceAPI.HPVoiceId();
					voiceIds[index].blUText = true;
					voiceIds[index].setText(pVoice[index]);
				}
				voiceAPI.play(voiceIds, iNum, iLevel);
			}
		});
	}

	/**
	 * 根据wav ID混音
	 * 
	 * @param wavId
	 *            uniq id
	 */
	public static void playVoiceMixing(final int wavId) {
		// Does nothing while voice playback is off in settings.
		if (!CldNvSetting.isPlayVoice())
			return;

		try {
			if (voicePlayThreadPool == null) {
				voicePlayThreadPool = Executors.newSingleThreadExecutor();
			}
			// 混音
			if (branchAudioTrack == null) {
				// Twice the minimum buffer for 16 kHz stereo 16-bit PCM.
				int iBufferSize = AudioTrack.getMinBufferSize(16000,
						AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT)
						* 2;
				branchAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						16000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, iBufferSize,
						AudioTrack.MODE_STREAM);
				branchAudioTrack.setStereoVolume(1.0F, 1.0F); // 设置播放的音量
			}

			if (waveDataBuffer == null) {
				waveDataBuffer = new byte[512 * 1024];// wav数据缓冲，512K
			}

			if (waveDataBuffer != null) {
				voicePlayThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						try {
							criticalSection.writeLock().lock();
							HPDefine.HPLongResult longResult = new HPDefine.HPLongResult();
							// Passes the buffer capacity in; getVoiceDataByID leaves the data
							// length in longResult.
							longResult.setData(waveDataBuffer.length);
							if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI()
									.getVoiceDataByID(wavId, waveDataBuffer,
											longResult) == 0
									&& longResult.getData() > 0) {
								// Stop-then-play restarts the track for each prompt. In stream
								// mode the final stop lets data already written finish playing.
								branchAudioTrack.stop();
								branchAudioTrack.play();
								// 跳过44字节的wav文件头播放
								branchAudioTrack
										.write(waveDataBuffer, 44,
												longResult.getData() - 44);
								branchAudioTrack.stop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							criticalSection.writeLock().unlock();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not coordinated with the worker thread; afterwards OnPlaySound skips playback because
	 * mediaPlayerMaster is null.
	 */
	public static void unInit() {
		// 释放混音资源
		if (branchAudioTrack != null) {
			branchAudioTrack.stop();
			branchAudioTrack.release();
			branchAudioTrack = null;
		}
		// 释放播放器
		if (mediaPlayerMaster != null) {
			mediaPlayerMaster.release();
			mediaPlayerMaster = null;
		}

		if (waveDataBuffer != null) {
			waveDataBuffer = null;
		}
	}

	public static abstract class IVoiceListener {
		public abstract int onStart();

		public abstract int OnStop();

		public abstract boolean OnModifyVoiceIDs(String voiceIDs);

		public abstract int onTextReplace(int lEventID, String eventvoice,
				HPDefine.HPString newsvoice);
	}

	public static class HMIVoicePlaySoundListener implements
			HPVoiceAPI.HPVoicePlaySoundInterface {
		@Override
		public int OnPlaySound(String voicefile, boolean nobreak) {
			if (mediaPlayerMaster != null && CldNvSetting.isPlayVoice()) {
				if (mIsNoMixingVer && nobreak)
					return 0;

				mediaPlayerMaster.setPlayMemoryBuf(true);
				mediaPlayerMaster.play(voicefile, nobreak);
			}

			return 0;
		}
	}
	
	/**
	 * 重播上一条引导语音
	 */
	public static void replayFirstDriving(){
		CldNvBaseEnv.getHpSysEnv().getVoiceAPI().replayFirstDriving();
	}
	/**
	 * 设置语音方言
	 * @param lDialect_ID
	 * 		方言ID
	 */
	public static void setDialect(final int lDialect_ID){
		CldNvBaseEnv.getHpSysEnv().getVoiceAPI().setDialect(lDialect_ID);
	}
	
	/**
	 * Reads the current settings first, so only blTkSpeedLimitTip changes when they are written
	 * back.
	 */
	public static void setTruckLimitTip(boolean blTkSpeedLimitTip){
		HPGuidanceAPI guidanceAPI = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings Settings = new HPGuidanceAPI.HPGDVoiceSettings();
		guidanceAPI.getVoiceSettings(Settings);
		Settings.blTkSpeedLimitTip = blTkSpeedLimitTip;	
		// 设置货车限速提示语音播报
		guidanceAPI.setVoiceSettings(Settings);
	}
}
