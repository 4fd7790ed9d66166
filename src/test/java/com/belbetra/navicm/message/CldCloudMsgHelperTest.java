/*
 * Checks that the static egg count kept by the cloud message helper returns to zero whether the
 * egg banner times out or is tapped. The count and the egg list are both static, so eggs() refills
 * them before each half of the test.
 */
package com.belbetra.navicm.message;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.broadcast.CldCloudShareReceiver;
import com.belbetra.navicm.kyun.CldSystemMsg;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CldCloudMsgHelperTest {

    /** Three road eggs: the tip that times out, and the tip that is tapped, leave no count behind. */
    @Test
    public void eggTipLeavesNoCountBehind() {
        NaviDevice.startToMainMap();
        CldCloudMsgHelper helper = new CldCloudMsgHelper(new CldModeA1(), null);

        eggs(3);
        helper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
        // Ten seconds of main-looper time let the banner's timeout run without any tap.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("after the timeout", 0, CldCloudMsgHelper.sySNum);

        eggs(3);
        helper.showCloudShareBanner(CldCloudMsgHelper.sySNum);
        // Passing the news type stands for the user tapping the banner.
        helper.cloudMsgControler(CldCloudMsgHelper.NewsType);
        assertEquals("after the tap", 0, CldCloudMsgHelper.sySNum);
    }

    private static void eggs(int count) {
        CldCloudShareReceiver.csmEggs = new ArrayList<CldSystemMsg>();
        for (int i = 0; i < count; i++) {
            CldSystemMsg egg = new CldSystemMsg();
            egg.setTitle("路况彩蛋" + i);
            egg.setMsgType(4);
            CldCloudShareReceiver.csmEggs.add(egg);
        }
        // The count is set to the list's size and is then handed to the banner call.
        CldCloudMsgHelper.sySNum = count;
    }
}
