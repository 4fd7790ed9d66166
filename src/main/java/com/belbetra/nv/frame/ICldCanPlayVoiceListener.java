package com.belbetra.nv.frame;

/**
 * 引擎播报前询问当前是否可以播放语音
 */
public interface ICldCanPlayVoiceListener {
}
