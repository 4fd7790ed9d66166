package com.belbetra.cm.util.speach;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;

/**
 * Look of the voice input button: 0 while recording (the ring pulses), 1 while the speech is
 * parsed (the ring turns), 2 when idle (no ring).
 */
public class SpeachUIUtils {

    public static void setSpeakBgAnim(HFImageWidget ring, HFBaseWidget button, int state) {
        if (ring == null || ring.getObject() == null) {
            return;
        }
        View view = ring.getObject();
        view.clearAnimation();
        Animation anim = null;
        if (state == 0) {
            anim = new AlphaAnimation(1f, 0.3f);
            anim.setDuration(600);
            anim.setRepeatMode(Animation.REVERSE);
        } else if (state == 1) {
            anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
        }
        ring.setVisible(anim != null);
        if (anim != null) {
            anim.setRepeatCount(Animation.INFINITE);
            view.startAnimation(anim);
        }
        if (button != null) {
            button.setVisible(true);
        }
    }

    /** The speak button keeps its normal picture while pressed. */
    public static void setBtnSpeakBackground(HFButtonWidget button) {
        if (button == null || button.getObject() == null || button.getDefaultDrawable() == null) {
            return;
        }
        button.getObject().setBackgroundDrawable(button.getDefaultDrawable().getBitmap());
    }

    public static void printLog(String text) {
        CldLog.i("speach", text);
    }

    /** Appends to a file in the log folder, in test builds only. */
    public static void saveTestLog(String fileName, String text) {
        if (CldNaviUtil.isTestVerson()) {
            CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/" + fileName, text);
        }
    }
}
