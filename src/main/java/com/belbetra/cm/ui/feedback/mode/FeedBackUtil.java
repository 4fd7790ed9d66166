/*
 * Holds one shared focus-change listener that only writes each focus change to the verbose log
 * under the CLDLOG tag.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.view.View;

import com.belbetra.log.CldLog;

public class FeedBackUtil {
    static View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean isFucus) {
            CldLog.v("CLDLOG", "onFucusChange hasFocus:" + isFucus);
        }
    };
}
