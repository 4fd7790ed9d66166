package com.belbetra.cm.ui.speach.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * Voice input from the main map, whose voice button asks for the microphone where the
 * program may not use it. The voice screen C4 listens through the platform's speech
 * recognizer; what it hears is searched around the map, or takes the user home; nothing heard
 * gets its error prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class CldSpeachJobTest {

    @Test
    public void spokenTextIsSearchedOrTakesTheUserHome() throws IOException {
        // the offline map data of the engine is there
        File dir = new File(NaviDevice.app().getExternalFilesDir(null), "NaviOne.CM");
        dir.mkdirs();
        new File(dir, "data3.ndz").createNewFile();
        NaviDevice device = NaviDevice.startToMainMap();

        // Without the microphone the voice button asks for it: refused, the program says it needs
        // it; granted, the button goes on and opens C4, which starts recording after its prompt.
        tapVoice(device);
        device.answerPermissions(false);
        assertEquals("需要麦克风权限", ShadowToast.getTextOfLatestToast());
        assertEquals("A", HFModesManager.getCurrentMode().getName());
        tapVoice(device);
        device.answerPermissions(true);
        HFModeWidget c4 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + c4, c4 instanceof CldModeC4);
        assertTrue(visible(c4, "lblSpeak"));
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
        // Nothing recognised: C4 shows the "try again" prompt; a tap on the speak button listens again.
        recognise(device, "");
        assertTrue(visible(c4, "lblTry"));
        assertFalse(visible(c4, "lblSpeak"));
        device.tap(c4, "btnSpeak");
        device.idleFor(1000);
        assertTrue(visible(c4, "lblSpeak"));

        // Recognised text goes to the main map's listener, which searches for it around the map
        // (S1): the result list shows the nearest filling station first.
        recognise(device, "加油站");
        device.idleFor(3000);
        assertEquals("B1", HFModesManager.getCurrentMode().getName());
        assertEquals("中国石化酒仙桥加油站", CldPoiSearch.getInstance().getSearchResult().pois.get(0).name);

        // Without a home address, "回家" is not searched: the program asks for the home address.
        HFModesManager.returnToMode("A");
        device.idleFor(1000);
        openVoiceScreen(device);
        recognise(device, "我要回家");
        assertEquals("S2", HFModesManager.getCurrentMode().getName());
        assertFalse(CldComAddressUtil.checkHasDataByIndex(0));
        // The user picks the home on the address screen; the program keeps it and returns to C4.
        PoiSelectedBean home = new PoiSelectedBean();
        home.setPoiName("王府井");
        home.setPoiX(419138640);
        home.setPoiY(143691120);
        CldPoiSearchUtil.getmPoiSelectedListner().onPoiselected(home);
        device.idleFor(1000);
        assertTrue(CldComAddressUtil.checkHasDataByIndex(0));
        assertEquals("C4", HFModesManager.getCurrentMode().getName());

        // Now "回家" opens the route screen towards home at once.
        device.idleFor(1000);
        recognise(device, "回家");
        assertEquals("R1", HFModesManager.getCurrentMode().getName());
        HPRPPosition dest = CldRouteCacheUtil.mDestination;
        assertEquals(419138640, dest.getPoint().x);
        assertEquals(143691120, dest.getPoint().y);
    }

    public static HFModeWidget openVoiceScreen(NaviDevice device) {
        tapVoice(device);
        HFModeWidget mode = HFModesManager.getCurrentMode();
        assertTrue("current mode " + mode, mode instanceof CldModeC4);
        return mode;
    }

    /** A tap on the main map's voice button. */
    private static void tapVoice(NaviDevice device) {
        View map = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
        device.idleFor(3000);
        map.findViewById(R.id.img_speak).performClick();
        device.idleFor(1500);
    }

    /** The recognizer C4 listens with hears the user speak, then gives its text. */
    public static void recognise(NaviDevice device, String text) {
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnRmsChanged(6f);
        recognizer.triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        recognizer.triggerOnResults(results);
        device.idleFor(2000);
    }

    private static boolean visible(HFModeWidget mode, String name) {
        HFBaseWidget widget = CldModeUtils.findWidgetByName(mode, name);
        return widget instanceof HFLabelWidget && widget.getObject().getVisibility() == View.VISIBLE;
    }
}
