package com.belbetra.cm.util.speach;

import android.content.Context;

/**
 * Voice input through the speech recognition service. The recognition SDK is not part of this
 * build, so a start is answered at once with an error saying that voice input is not available.
 */
public class SpeachManager {

    public interface OnSpeachListener {
        /** Input volume, 0 to 15. */
        void onVoice(int volume);

        void onStart();

        void onResult(String text);

        void onError(String errText, int errorCode);

        void onEnd();
    }

    /** Error code of a start without a recognition service. */
    public static final int ERROR_NOT_AVAILABLE = 20001;

    private static SpeachManager mInstance;

    public static synchronized SpeachManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpeachManager();
        }
        return mInstance;
    }

    public void startService(OnSpeachListener listener) {
        if (listener != null) {
            listener.onError("语音识别服务不可用", ERROR_NOT_AVAILABLE);
        }
    }

    public boolean stopService() {
        return false;
    }

    public boolean cancelService() {
        return false;
    }

    public boolean isOnService() {
        return false;
    }
}
