/*
 * Provides one static entry point that takes an int mode value for reporting guide status.
 */
package com.belbetra.hy.util.guide;

public class EnterPriseGuideUploader {

    /**
     * 上报引导状态
     */
    public static void uploadGuideStaus(int mods) {

    }
}
