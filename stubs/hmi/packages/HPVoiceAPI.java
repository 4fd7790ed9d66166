// Stands in for the native navigation engine's Java binding (HPVoiceAPI, the engine's spoken
// prompts); there is no speech engine here: the texts it is asked to speak go to its speaker
// (printed and kept in order), and no voice data is given.
package hmi.packages;

import java.util.ArrayList;
import java.util.List;

public class HPVoiceAPI {
	public interface HPVoicePlaySoundInterface {
		int OnPlaySound(String voiceFile, boolean noBreak);
	}

	public interface HPModifyVoiceIDsInterface {
		int OnModifyVoiceIDs(Object[] voiceIds, Object voiceNum, int digitReadType, int voiceStyle);
	}

	public interface HPReplaceTextInterface {
		int OnReplaceText(int voiceId, String text, Object outText, Object voiceType);
	}

	public interface HPVoiceStartInterface {
		void OnStart();
	}

	public interface HPVoiceStopInterface {
		void OnStop();
	}

	public static class HPVoiceListener {
		private HPVoicePlaySoundInterface mOnPlaySound;
		private HPModifyVoiceIDsInterface mOnModifyVoiceIDs;
		private HPReplaceTextInterface mOnReplaceText;
		private HPVoiceStartInterface mOnStart;
		private HPVoiceStopInterface mOnStop;
		private Object mOnIsCanPlay;

		public void setOnPlaySoundListener(HPVoicePlaySoundInterface listener) {
			mOnPlaySound = listener;
		}

		public void setOnModifyVoiceIDsListener(HPModifyVoiceIDsInterface listener) {
			mOnModifyVoiceIDs = listener;
		}

		public void setOnReplaceTextListener(HPReplaceTextInterface listener) {
			mOnReplaceText = listener;
		}

		public void setOnStartListener(HPVoiceStartInterface listener) {
			mOnStart = listener;
		}

		public void setOnStopListener(HPVoiceStopInterface listener) {
			mOnStop = listener;
		}

		/** The application's listener asked before a prompt whether it may be spoken. */
		public void setOnIsCanPlayListener(Object listener) {
			mOnIsCanPlay = listener;
		}
	}

	/** A prompt: a voice id, or a text to speak when blUText is set. */
	public static class HPVoiceId {
		public int lID;
		public boolean blUText;
		public String text;

		public void setId(int v) {
			lID = v;
		}

		public void setUText(boolean v) {
			blUText = v;
		}

		public String getText() {
			return text;
		}

		public void setText(String v) {
			text = v;
		}
	}

	public static class HPVoiceSysSettings {
		public int lTTSBufferBytes;
		public int iTTSSpeed;

		public void setTTSBufferBytes(int v) {
			lTTSBufferBytes = v;
		}

		public void setTTSSpeed(int v) {
			iTTSSpeed = v;
		}
	}

	private final HPVoiceSysSettings mSysSettings = new HPVoiceSysSettings();
	private HPVoiceListener mVoiceListener;
	private final List<String> mSpoken = new ArrayList<String>();

	public int getSysSettings(HPVoiceSysSettings settings) {
		HPStructs.copy(mSysSettings, settings);
		return 0;
	}

	public int setSysSettings(HPVoiceSysSettings settings) {
		HPStructs.copy(settings, mSysSettings);
		return 0;
	}

	public int setVoiceListener(HPVoiceListener listener) {
		mVoiceListener = listener;
		return 0;
	}

	public int setDigitReadType(int type) {
		return 0;
	}

	public int setDialect(int dialect) {
		return 0;
	}

	/** The texts of the prompts go to the speaker; voice ids have no text without voice data. */
	public int play(HPVoiceId[] ids, int count, int level) {
		for (int i = 0; i < count && i < ids.length; i++) {
			if (ids[i] != null && ids[i].text != null) {
				synchronized (mSpoken) {
					mSpoken.add(ids[i].text);
				}
				System.out.println("voice: " + ids[i].text);
			}
		}
		return 0;
	}

	/** What the speaker has said, in order. */
	public List<String> getSpoken() {
		synchronized (mSpoken) {
			return new ArrayList<String>(mSpoken);
		}
	}

	public boolean isPlaying() {
		return false;
	}

	public int playGD() {
		return 0;
	}

	public int replayFirstDriving() {
		return 0;
	}

	public int manuallyPromptNavi() {
		return 0;
	}

	/** The text of a voice id; there are no voice texts without the engine's data. */
	public String waveIdToUText(int voiceId) {
		return null;
	}

	/** There is no voice data to give. */
	public int getVoiceDataByID(int voiceId, byte[] buffer, HPDefine.HPLongResult length) {
		length.setData(0);
		return -1;
	}
}
