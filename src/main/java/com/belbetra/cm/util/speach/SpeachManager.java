/*
 * A singleton, bound to the application context, drives a single SpeechRecognizer and passes its
 * callbacks on to an OnSpeachListener. startService cancels any session still running, destroys
 * the old recognizer and builds a fresh one, then starts free-form listening in zh-CN. mOnService
 * marks a session whose events may reach the listener. onResults and onError end the session by
 * clearing that flag, so at most one of them is delivered per session. cancelService clears the
 * flag too, so anything the cancelled recognizer still reports is dropped.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice input through the platform's speech recognizer (android.speech.SpeechRecognizer). One
 * session at a time; its events go to the listener of the last start, on the main thread.
 */
public class SpeachManager implements RecognitionListener {

    public interface OnSpeachListener {
        /** Input volume, 0 to 15. */
        void onVoice(int volume);

        /**
         * Called when the recognizer detects that speech has begun, not when startService is
         * called.
         */
        void onStart();

        void onResult(String text);

        void onError(String errText, int errorCode);

        void onEnd();
    }

    /** Error codes the voice screens act on: no right to record, nothing said. */
    public static final int ERROR_NO_PERMISSION = 20006;
    public static final int ERROR_NO_SPEECH = 10118;

    private static SpeachManager mInstance;

    private final Context mContext;
    private SpeechRecognizer mRecognizer;
    private OnSpeachListener mListener;
    private boolean mOnService;

    private SpeachManager(Context context) {
        mContext = context;
    }

    public static synchronized SpeachManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored instead of the caller's, so the singleton never
            // holds an activity; the first caller's context serves every later call.
            mInstance = new SpeachManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /** Starts listening; a session still running is cancelled first. */
    public void startService(OnSpeachListener listener) {
        // The running session is cancelled before the listener is replaced. Its recognizer is then
        // destroyed just below, so none of its late callbacks reach the new listener.
        cancelService();
        mListener = listener;
        if (mRecognizer != null) {
            mRecognizer.destroy();
        }
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        mRecognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        // The flag is set before startListening, so callbacks that arrive during or right after
        // the call are forwarded.
        mOnService = true;
        mRecognizer.startListening(intent);
    }

    /** Stops recording; what was heard so far is still recognised. */
    public boolean stopService() {
        if (!mOnService) {
            return false;
        }
        // The flag stays true here, so the onResults or onError that follows is still delivered
        // and ends the session.
        mRecognizer.stopListening();
        return true;
    }

    /** Ends the session; no more events come from it. */
    public boolean cancelService() {
        if (!mOnService) {
            return false;
        }
        // The flag is cleared before cancel, so any callback the cancel triggers is ignored.
        mOnService = false;
        mRecognizer.cancel();
        return true;
    }

    public boolean isOnService() {
        return mOnService;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        if (mOnService) {
            mListener.onStart();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The recognizer's level runs from about 0 to 10 dB.
        if (mOnService) {
            // Scaled by 1.5, rounded and clamped to 0..15. For example, 4 dB gives 6, 10 dB gives
            // 15, 12 dB gives 18 clamped to 15, and -2 dB gives -3 clamped to 0.
            mListener.onVoice(Math.max(0, Math.min(15, Math.round(rmsdB * 1.5f))));
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (mOnService) {
            mListener.onEnd();
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (!mOnService) {
            return;
        }
        // Cleared before the listener runs. A listener that calls startService from onResult then
        // finds cancelService a no-op instead of cancelling the new session.
        mOnService = false;
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // The first candidate is used. A missing bundle or an empty list yields "" rather than
        // null.
        mListener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onError(int error) {
        if (!mOnService) {
            return;
        }
        mOnService = false;
        // Platform error codes other than the two mapped below pass through unchanged, with the
        // generic text.
        int code = error;
        String text = "语音识别错误";
        if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            code = ERROR_NO_PERMISSION;
            text = "没有录音权限";
        } else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            code = ERROR_NO_SPEECH;
            text = "没有说话";
        }
        mListener.onError(text, code);
    }
}
