/*
 * Two response shapes extending CldKBaseParse.ProtBase: a server time wrapped in an eagerly
 * created data object, and a device id defaulting to 0 with an empty device string.
 */
package com.belbetra.ols.env.device;

import com.belbetra.ols.tools.parse.CldKBaseParse;

public class CldSapKDeviceParse {
    public static class ProtSvrTime extends CldKBaseParse.ProtBase {
        public ProtData data = new ProtData();

        public static class ProtData {
            public long server_time; //服务器端时间
        }
    }

    public static class ProtDeviceInfo extends CldKBaseParse.ProtBase {
        public long duid = 0;
        public String deviceksn = "";
    }
}
