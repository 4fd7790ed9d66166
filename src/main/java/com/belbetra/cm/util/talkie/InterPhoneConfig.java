/*
 * Mutable static settings for voice recording. InterPhoneRecorder copies NOT_SPEAK_DURATION and
 * DEFAULT_RECORD_DURATION into its own constants when it loads, so later changes here do not reach
 * it.
 */
package com.belbetra.cm.util.talkie;

/**
 * 对讲配置
 */
public class InterPhoneConfig {
	    /*是否创建日志目录*/
	    public static boolean isCreateLogDir = true;
	    /*是否显示日志*/
	    public static boolean isShowLog = true;
	    /*是否将日志写入文件*/
	    public static boolean isWriteToFile = true;
	    /*是否缓存语音文件*/
	    public static boolean isCacheVoiceFile = false;
	    public static float minVoiceRate = 0.3f;
	    /*不说话的判断时间，单位秒*/
	    public static int NOT_SPEAK_DURATION = 3;
	    /*语音默认时长，单位秒*/
		public static int DEFAULT_RECORD_DURATION = 16;
		public static int SWITCH_STATE_ALL = -1;

}
