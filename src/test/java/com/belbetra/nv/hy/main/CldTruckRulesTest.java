/*
 * Builds one truck's VehicleBean and checks what its assistor makes of it. The checks cover the
 * engine truck setting with its units and rounding, and the restriction drive condition with plate
 * colour and start time. They also cover the completeness and overload checks, and the
 * height-limit text picked from a sectioned restriction string.
 */
package com.belbetra.nv.hy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.hy.base.VehicleBean;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRestrictAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the truck's parameters make of the restriction settings handed to the engine
 * (levels, plate, vehicle type, start date and time) and the checks on the parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class CldTruckRulesTest {

    private static VehicleBean truck() {
        VehicleBean v = new VehicleBean();
        v.height = 4.2f;
        v.width = 2.55f;
        v.weight = 30.5f;
        v.axles = 4;
        v.vehtype = 4;
        v.vehlctype = 8;
        v.vehno = "京A12345";
        return v;
    }

    @Test
    public void restrictionSettingFollowsParameters() {
        VehicleBean v = truck();
        // Lengths in 0.1 m steps and weights in tons, a part step counting as a whole one.
        HPOSALDefine.HPTruckSetting s = v.assistor().createHPSetting();
        assertEquals(42, s.iHeight);
        assertEquals(26, s.iWidth);
        assertEquals(31, s.iWeight);
        assertEquals(8, s.iAxleLoad); // 30.5 t over 4 axles
        assertEquals(8, s.uiLicenseNumberType);
        assertEquals(1 << 27, s.ulVehicleType); // heavy truck
        assertEquals("京A12345", s.LicenseNumber);

        // The flags trim the setting. With all three false, weight and axle load come out as 1.
        // With the first two true, the plate type becomes 4, weight and vehicle type become 0, and
        // the height is kept.
        HPOSALDefine.HPTruckSetting noWeight = v.assistor().createHPSetting(false, false, false);
        assertEquals(1, noWeight.iWeight);
        assertEquals(1, noWeight.iAxleLoad);
        HPOSALDefine.HPTruckSetting fixed = v.assistor().createHPSetting(true, true, false);
        assertEquals(4, fixed.uiLicenseNumberType);
        assertEquals(42, fixed.iHeight);
        assertEquals(0, fixed.iWeight);
        assertEquals(0, fixed.ulVehicleType);
        assertEquals(0, v.assistor().createDisHPSetting(false).iWeight);
    }

    @Test
    public void driveConditionUsesStoredStart() {
        VehicleBean v = truck();
        v.styear = 2026;
        v.stmonth = 12;
        v.stday = 13; // a Sunday
        v.sthour = 8;
        v.stminute = 30;
        HPRestrictAPI.HPRestrictDriveCondition c = v.assistor().createHPDrive(null, false, false);
        // WeightGrade is the weight in whole tons rounded up, 31 here, and Week 7 is the Sunday of
        // the stored start date.
        assertEquals(2, c.BlueYellowPlate); // yellow plate (type 8)
        assertEquals(5, c.VehicleType);
        assertEquals(31, c.WeightGrade);
        assertEquals(2026, c.Year);
        assertEquals(12, c.Month);
        assertEquals(13, c.Date);
        assertEquals(7, c.Week);
        // FromTime counts minutes since midnight: 8 × 60 + 30 = 510.
        assertEquals(510, c.FromTime);

        // Plate type 2 gives 1 instead of the yellow 2, and a start year of 0 makes the
        // condition's year 2001.
        v.vehlctype = 2;
        v.styear = 0;
        c = v.assistor().createHPDrive(null, false, false);
        assertEquals(1, c.BlueYellowPlate);
        assertEquals(2001, c.Year);
    }

    @Test
    public void parameterChecks() {
        VehicleBean v = truck();
        v.vweight = 0;
        HPDefine.HPString info = new HPDefine.HPString();
        // The message for the missing parameter is written into info; once vweight is set, the
        // empty plate is the one reported.
        assertFalse(v.assistor().isAllSetted(info));
        assertEquals("空载重量未设置", info.getData());
        v.vweight = 10;
        v.aweight = 20;
        v.vehno = "";
        assertFalse(v.assistor().isAllSetted(info));
        assertEquals("车牌未设置", info.getData());
        v.vehno = "京A12345";
        assertTrue(v.assistor().isAllSetted(info));

        v.xweight = 20;
        // 30.5 t over a 20 t limit counts as overloaded; exactly 20 t does not, and with no limit
        // set (0) even 50 t does not.
        assertTrue(v.assistor().isOverload());
        v.weight = 20;
        assertFalse(v.assistor().isOverload());
        v.xweight = 0;
        v.weight = 50;
        assertFalse(v.assistor().isOverload());
    }

    @Test
    public void heightLimitTextIsTheVehicleSection() {
        // A height rule (flag 0x20) whose text holds a time section and a vehicle section.
        String text = CldDisLimit.getIns().pickTypeText(0x20, "$107:00-22:00禁行<<$2限高4.5米", false, true);
        assertEquals("限高4.5米", text);
    }
}
