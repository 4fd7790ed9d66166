/*
 * Calls the feedback checks directly, without screens. The validators are run on a bare EditText
 * and on strings. Emoji are detected and removed, and the CldFeedbackMgr singleton maps chosen
 * segment indexes to road ids per kind of choice. Last, CldKFeedBackAPI's place-mark call reports
 * its result code through a listener.
 */
package com.belbetra.cm.util.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.ols.module.feedback.bean.CldAddPoiMarkParm;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;
import com.belbetra.olsbase.CldShapeCoords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks of a feedback form, the chosen road segments, and a place mark's check. */
@RunWith(RobolectricTestRunner.class)
public class CldFeedbackRulesTest {

    @Test
    public void phoneNumbersAndContactLengthAreChecked() {
        // Accepted: a 3- or 4-digit area code with a hyphen, or an 11-digit mobile; refused: a
        // 2-digit prefix, too few digits, letters, and the empty string.
        assertTrue(CldFeedbackUtils.checkIsTelNum("010-12345678"));
        assertTrue(CldFeedbackUtils.checkIsTelNum("0755-1234567"));
        assertTrue(CldFeedbackUtils.checkIsTelNum("13800138000"));
        assertFalse(CldFeedbackUtils.checkIsTelNum("12-345678"));
        assertFalse(CldFeedbackUtils.checkIsTelNum("12345"));
        assertFalse(CldFeedbackUtils.checkIsTelNum("0755-abc1234"));
        assertFalse(CldFeedbackUtils.checkIsTelNum(""));

        // An empty tel field passes, so the phone is optional, while an empty name or address
        // fails.
        EditText edit = new EditText(NaviDevice.app());
        assertTrue(CldFeedbackUtils.checkValid_Feedback_Tel(edit, false));
        edit.setText("12-345678");
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Tel(edit, false));
        // 64 characters pass and 65 fail, so the contact field's limit is 64.
        edit.setText(repeat('a', 64));
        assertTrue(CldFeedbackUtils.checkValid_Feedback_LinkInfo(edit, false));
        edit.setText(repeat('a', 65));
        assertFalse(CldFeedbackUtils.checkValid_Feedback_LinkInfo(edit, false));
        edit.setText("");
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Name(edit, false));
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Addr(edit, false));
    }

    @Test
    public void emojiAreFoundAndRemoved() {
        // Two surrogate pairs are embedded; removal drops both pairs and leaves the four plain
        // characters, and a newline does not count as an emoji.
        String text = "路口\uD83D\uDE00有\uD83D\uDE97错";
        assertTrue(CldFeedbackUtils.hasEmojiCharacter(text));
        assertEquals("路口有错", CldFeedbackUtils.removeEmoji(text));
        assertFalse(CldFeedbackUtils.hasEmojiCharacter("路口有错\n"));
    }

    /** The ids sent are those of the chosen segments, per kind of choice. */
    @Test
    public void chosenSegmentsGiveTheirRoadIds() {
        CldFeedbackMgr mgr = CldFeedbackMgr.getInstance();
        List<List<String>> ids = new ArrayList<List<String>>();
        ids.add(Arrays.asList("a", "b"));
        ids.add(Arrays.asList("c"));
        ids.add(Arrays.asList("d"));
        // Entry i holds the road ids of segment i, so segment 0 gives two ids and segments 1 and 2
        // one each.
        mgr.setFeedBack_RoadIds(ids);
        // Index 5 has no entry and contributes nothing, so EYE yields segment 0's a and b plus
        // segment 2's d.
        mgr.setFeedBack_SelectRoad(new ArrayList<Integer>(Arrays.asList(0, 2, 5)),
                CldFeedbackMgr.FeedBack_SelectRoadType_EYE);
        mgr.setFeedBack_SelectRoad(new ArrayList<Integer>(Arrays.asList(1)),
                CldFeedbackMgr.FeedBack_SelectRoadType_VOICE);
        assertEquals(Arrays.asList("a", "b", "d"), mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType_EYE));
        assertEquals(Arrays.asList("c"), mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType_VOICE));
        // A kind with no selection set gives an empty list rather than null.
        assertTrue(mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType).isEmpty());
        // Clearing empties the selections of every kind; the singleton keeps them otherwise.
        mgr.clearFeedBack_SelectData();
        assertTrue(mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType_EYE).isEmpty());
    }

    /** A new place without an address is refused before anything is sent. */
    @Test
    public void placeMarkWithoutAddressIsRefused() {
        CldAddPoiMarkParm parm = new CldAddPoiMarkParm();
        parm.name = "新店";
        parm.errorpoint = new CldShapeCoords(419138640, 143691120);
        parm.submitType = 0;
        // -100 marks an untouched code, so it cannot be mistaken for ERR_PARAM.
        final int[] code = {-100};
        // The code is asserted right after the call with no idle, so the refusal is reported
        // synchronously through the listener.
        CldKFeedBackAPI.getInstance().addPoiMark(parm, new ICldOlsResultListener() {
            @Override
            public void onGetResult(CldErrCode errCode) {
                code[0] = errCode.errCode;
            }
        });
        assertEquals(CldErrUtil.ERR_PARAM, code[0]);
    }

    /**
     * Builds a string of n copies of c, used for the length limits above.
     */
    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
