/*
 * Gives the offline map helper a stubbed engine environment whose district lookup returns one
 * top-level record. The test then checks the short province name that the helper derives from that
 * record's full name.
 */
package com.belbetra.navicm.util;

import static org.junit.Assert.assertEquals;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldOffLineMapHelperTest {

    /** A province is named by its short form: two characters, three for Heilongjiang. */
    @Test
    public void provinceKeepsItsThirdCharacterWhereItHasOne() {
        assertEquals("广东", provinceName(440000, "广东省"));
        assertEquals("黑龙江", provinceName(230000, "黑龙江省"));
    }

    /** The name that the engine's district record of a top-level id gives. */
    private static String provinceName(final int id, final String name) {
        // Only getPOISearchAPI is overridden, so the helper's district lookup reaches the stub
        // below, which fills in the given id, ParentID 0 and the full name, and returns 0.
        HPSysEnv env = new HPSysEnv() {
            private final HPPOISearchAPI search = new HPPOISearchAPI(this) {
                @Override
                public int getDistrictInfo(int districtId, HPPSDistrictInfo info, HPDefine.HPWPoint coord) {
                    info.ID = id;
                    info.ParentID = 0;
                    info.Name = name;
                    return 0;
                }
            };

            @Override
            public HPPOISearchAPI getPOISearchAPI() {
                return search;
            }
        };
        // The helper returns an array whose first element is the name: for example, 广东省 becomes
        // 广东, while 黑龙江省 keeps its three characters as 黑龙江.
        return CldOffLineMapHelper.cnv_hmi_GetAdaptiveDistrictName(env, id)[0];
    }
}
