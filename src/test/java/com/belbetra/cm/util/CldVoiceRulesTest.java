package com.belbetra.cm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.belbetra.cm.launch.NaviDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a recognised sentence is taken for, and the audio focus around spoken output. */
@RunWith(RobolectricTestRunner.class)
public class CldVoiceRulesTest {

    /** C4 asks about traffic for a sentence with a traffic ending, and searches for any other. */
    @Test
    public void trafficQuestionGivesTheRoadAndOtherTextIsNoQuestion() {
        assertEquals("北京路", CldTMCAnswerUtil.getTMCAnswerKeyWord("查一下北京路的路况"));
        assertEquals("深南大道", CldTMCAnswerUtil.getTMCAnswerKeyWord("深南大道堵车吗"));
        assertEquals("滨河路", CldTMCAnswerUtil.getTMCAnswerKeyWord("看下滨河路好不好走"));
        assertEquals("", CldTMCAnswerUtil.getTMCAnswerKeyWord("路况"));
        assertNull(CldTMCAnswerUtil.getTMCAnswerKeyWord("加油站"));
        assertNull(CldTMCAnswerUtil.getTMCAnswerKeyWord(""));
    }

    /** Other players lower their volume while the program speaks, and get it back after. */
    @Test
    public void spokenOutputTakesAndGivesBackAudioFocus() {
        Context context = NaviDevice.app();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(CldVoiceControlUtil.controlAudioState(context, true));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
                shadowOf(am).getLastAudioFocusRequest().durationHint);
        assertTrue(CldVoiceControlUtil.controlAudioState(context, false));

        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(CldVoiceControlUtil.controlAudioState(context, true));
        assertFalse(CldVoiceControlUtil.controlAudioState(null, true));
    }
}
