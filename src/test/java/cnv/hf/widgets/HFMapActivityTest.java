package cnv.hf.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.more.mode.CldModeM;
import com.belbetra.cm.ui.more.mode.CldModeM2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HF framework under the running program: modes started on the map activity's fragment stack.
 */
@RunWith(RobolectricTestRunner.class)
public class HFMapActivityTest {

    @Test
    public void namedPopReturnsToTheModeStartedUnderThatName() {
        NaviDevice device = NaviDevice.startToMainMap();
        HFMapActivity map = (HFMapActivity) device.top();
        FragmentManager fm = map.getSupportFragmentManager();
        HFModesManager.createMode(new Intent(map, CldModeM.class), 0, "M");
        device.idleFor(1000);
        int depth = fm.getBackStackEntryCount();
        HFModesManager.createMode(new Intent(map, CldModeM2.class));
        device.idleFor(1000);
        assertEquals(depth + 1, fm.getBackStackEntryCount());

        assertTrue(map.popFragment("M"));
        assertEquals(depth, fm.getBackStackEntryCount());
    }
}
