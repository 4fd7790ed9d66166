/*
 * Static helpers that manage audio focus and volume for the music stream around speech playback.
 * The two focus methods differ only in the focus type they request when bMute is true. With false,
 * both give up focus through abandonAudioFocus(null) and report whether that call returned
 * AUDIOFOCUS_REQUEST_GRANTED. Every method stops early on a null context: the focus methods return
 * false, getAudioVolume returns -1 and setAudioVolume does nothing.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.log.CldLog;

public class CldVoiceControlUtil {
	

	
	/**
	 * Priority levels for speech playback: search-result speech is 0 and in-navigation speech is
	 * 10.
	 */
	public class VoicePriority {
		/** 搜索结果播报TTS优先级 */
        public static final int SEARCH_RESULT = 0;
		/** 导航中的语音播放TTS优先级 */
        public static final int SPEACH_VOICE = 10;
        
	}
	/**
	 * 播放TTS语音时不暂停音乐，只降低音量
	 * 减弱音量模式（AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK）
	 * */
	public static boolean controlAudioState(Context context, boolean bMute) {
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return false;
		}
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		int streamType = AudioManager.STREAM_MUSIC;
		boolean result = false;
		// With bMute true, transient focus with ducking is requested, so other audio may keep
		// playing at a lower volume. The result is true only when the request is granted.
		if(bMute){
			//降低音量
			int ret = am.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			result = (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}else {
			// Releases focus with a null listener, which matches the null listener passed to
			// requestAudioFocus.
			result = (am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}
		
		Log.d("ANDROID_LAB", "pauseMusic bMute="+bMute+" result="+result);
		return result;
	}
	/**
	 * 播放TTS语音时暂停音乐
	 * DEFAULT_STREAM=音乐,独占模式(AUDIOFOCUS_GAIN_TRANSIENT)
	 * */
	public static boolean changeAudioState(Context context, boolean bMute) {
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return false;
		}
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		
		int streamType = AudioManager.STREAM_MUSIC;

		boolean result = false;
		if(bMute){
			// Requests transient focus without ducking, so other players are expected to pause
			// rather than just lower their volume.
			int ret = am.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			result = (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}else {
			result = (am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		}
		
		Log.d("ANDROID_LAB", "pauseMusic bMute="+bMute+" result="+result);
		return result;
	}
	
	
	/**
	 *
	 * 获取当前音量
	 
	 * @param context
	 * @return 音量值-1代表异常
	 */
	public static int getAudioVolume(Context context) {
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return -1;
		}
		int streamType = AudioManager.STREAM_MUSIC;
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		// Reads the current music-stream volume and writes it to both CldLog and the CldEcHelper
		// log before returning it.
		int mvoiceRing = am.getStreamVolume(streamType);
		CldLog.i("cldec", "当前音量="+mvoiceRing);
		CldEcHelper.outToLog("当前音量="+mvoiceRing);
		return mvoiceRing;
	}
	/**
	 *
	 * 设置当前音量
	 
	 * @param context
	 * @param mvoiceRing 音量值
	 */
	public static void setAudioVolume(Context context,int mvoiceRing) {
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return;
		}
		int streamType = AudioManager.STREAM_MUSIC;
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		// The caller's value is passed to setStreamVolume unchecked. FLAG_REMOVE_SOUND_AND_VIBRATE
		// is used instead of a UI or sound flag.
		am.setStreamVolume(streamType, mvoiceRing, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
}
