/*
 * Carries one frame of HUD guidance as seven optional parts of CldHudModel types: SA, guide, GPS,
 * camera, lane, Jv and TTS. A null part means the frame has no data of that kind, so readers must
 * null-check each getter. Setters store the reference they are given.
 */
package com.belbetra.nv.guide;

/**
 * 发给HUD的一帧引导信息，各部分为空表示本帧没有该类信息
 */
public class CldHudInfo {
    /**
     * Unlike the other six parts, this one is a public field with no getter or setter, so callers
     * read and write it directly.
     */
    public CldHudModel.HudSA hudSa;
    private CldHudModel.HudGuide hudGuide;
    private CldHudModel.HudGps hudGps;
    private CldHudModel.HudCamera hudCamera;
    private CldHudModel.HudLane hudLane;
    private CldHudModel.HudJv hudJv;
    private CldHudModel.HudTTS hudTTS;

    public CldHudModel.HudGuide getHudGuide() {
        return hudGuide;
    }

    public void setHudGuide(CldHudModel.HudGuide hudGuide) {
        this.hudGuide = hudGuide;
    }

    public CldHudModel.HudGps getHudGps() {
        return hudGps;
    }

    public void setHudGps(CldHudModel.HudGps hudGps) {
        this.hudGps = hudGps;
    }

    public CldHudModel.HudCamera getHudCamera() {
        return hudCamera;
    }

    public void setHudCamera(CldHudModel.HudCamera hudCamera) {
        this.hudCamera = hudCamera;
    }

    public CldHudModel.HudLane getHudLane() {
        return hudLane;
    }

    public void setHudLane(CldHudModel.HudLane hudLane) {
        this.hudLane = hudLane;
    }

    public CldHudModel.HudJv getHudJv() {
        return hudJv;
    }

    public void setHudJv(CldHudModel.HudJv hudJv) {
        this.hudJv = hudJv;
    }

    public CldHudModel.HudTTS getHudTTS() {
        return hudTTS;
    }

    public void setHudTTS(CldHudModel.HudTTS hudTTS) {
        this.hudTTS = hudTTS;
    }
}
