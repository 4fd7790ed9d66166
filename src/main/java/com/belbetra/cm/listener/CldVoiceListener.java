/*
 * Filters and rewrites text for the voice engine before it is spoken, and switches the audio state
 * when playback starts and stops. onTextReplace checks the source text and voice ID in a fixed
 * order. It then blanks the output, trims it, or runs it through the needDealString/repalceString
 * table via dealPlayText, and returns 1 whenever it writes to the destination. onStart and OnStop
 * turn the audio state on and off through CldVoiceControlUtil.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import com.belbetra.cm.ui.bluetooth.utils.CldBluetoothApi;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldVoiceControlUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

public class CldVoiceListener extends CldVoiceApi.IVoiceListener {

	/**
	 * Search patterns, paired by index with repalceString, 33 entries each. Both arrays must keep
	 * the same length and order, because dealPlayText pairs them by position. The patterns go to
	 * String.replaceAll, so they are regular expressions. The current ones hold no metacharacters,
	 * and any new entry containing such characters must be escaped.
	 */
	String[] needDealString = new String[] { "_", "\u957f\u574d", "\u725b\u884c\u8857", "\u73f2\u6625", "\u73f2\u4e4c\u9ad8\u901f",
			"\u56e2\u9642", "\u56ed\u535a\u56ed\u505c\u8f66\u573a", "\u5953\u5c71", "\u978b\u884c",
			"\u53cc\u6d41\u533a", "\u95fd\u4faf\u53bf", "\u5357\u5821", "\u5b81\u5f3a", "\u957f\u5927\u96d5\u5851",
			"\u5b85\u6025\u9001", "\u6c8c\u53e3", "\u6c8c\u6d77", "\u6c8c\u9f99", "\u6c8c\u8def", "\u6c8c\u5357",
			"\u6c8c\u9633", "\u6c8c\u6cb3", "\u94c5\u5c71", "\u957f\u6e74", "\u9716\u78d0", "\u91cd\u767e\u8d85\u5e02",
			"\u6beb\u5dde", "\u5317\u5821", "\u7f8e\u5730", "<", ">", "\u7535\u5b50\u773c", "\u5e7f\u573a"};
	
	/**
	 * Replacement for the pattern at the same index. An empty string deletes the match, and many
	 * entries repeat the matched text with bracketed [=...] markers added. Backslashes and dollar
	 * signs here would be read specially by replaceAll.
	 */
	String[] repalceString = new String[] { "", "\u957f[=chang2]\u574d", "\u725b\u884c[=hang2]\u8857", "\u73f2[=hun2]\u6625",
			"\u73f2[=hun2]\u4e4c\u9ad8\u901f", "\u56e2\u9642[=pi2]",
			"\u56ed\u535a\u56ed[=yuan2]\u3001\u505c\u8f66\u573a", "\u5953[=zha1]\u5c71", "\u978b\u884c[=hang2]",
			"\u53cc\u6d41\u533a[=qu1]", "\u95fd\u4faf[=hou4]\u53bf", "\u5357\u5821[=pu4]", "\u5b81\u5f3a[=qiang2]",
			"\u957f[=chang2]\u5927\u96d5\u5851", "\u5b85[=zhai2]\u6025\u9001\u3001", "\u6c8c[=zhuan4]\u53e3",
			"\u6c8c[=zhuan4]\u6d77", "\u6c8c[=zhuan4]\u9f99", "\u6c8c[=zhuan4]\u8def", "\u6c8c[=zhuan4]\u5357",
			"\u6c8c[=zhuan4]\u9633", "\u6c8c[=zhuan4]\u6cb3", "\u94c5[=yan2]\u5c71", "\u957f\u6e74[=ban4]",
			"\u9716\u78d0[=pan2]", "\u91cd[=chong2]\u767e\u8d85\u5e02", "\u6beb[=bo2]\u5dde",
			"\u5317[=bei3]\u5821[=pu4]", "\u7f8e\u5730[=di4]", "\u539f", "", "\u5e97\u7d2b\u6f14",
			"\u5e7f\u573a[=chang3]"};
	//播报内容处理
	public String dealPlayText(String playText){
		// Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(playText)) {
			// Replacements run in array order on the running result, so each later pattern sees
			// the output of the earlier ones; for example, "_" is removed before any other entry
			// runs.
			for (int i=0; i<needDealString.length; i++ ) {
				playText = playText.replaceAll(needDealString[i], repalceString[i]);
			}
		}
		return playText;
	}
	
	//判断播报内容是否需要处理
	private boolean isNeedChangePlayText(String playText) {
		if (!TextUtils.isEmpty(playText)) {
			// Any text containing one of the patterns counts as needing change, including text
			// whose only match is a "_", "<" or ">"; null or empty text never does.
			for (String string : needDealString) {
				if (playText.contains(string)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int onTextReplace(int lVoiceID, String in_SrcText,
			HPDefine.HPString in_DstText) {
		// The raw request is logged only in test builds or E mode.
		if (CldNaviUtil.isTestVerson() || CldNvBaseEnv.isEMode()) {
			CldLog.i("clp","in_SrcText="+in_SrcText+";lVoiceID="+lVoiceID+";in_DstText="+(in_DstText==null?"":in_DstText.getData()));
		}
		
		// This check runs before any voice-ID test, so it applies to every ID. It needs a GPS info
		// object reporting zero or fewer satellites; a null GPS info leaves the text alone.
		if (!TextUtils.isEmpty(in_SrcText)
				&& in_SrcText.contains("您已超速")
				&& CldLocator.getGpsInfo() != null
				&& CldLocator.getGpsInfo().iSatNum <= 0) {
			// 如果GPS没有信号，不播报超速信息。
			if (in_DstText == null) {
				in_DstText = new HPDefine.HPString();
			}
			in_DstText.setData("");
			// Returning 1 marks that in_DstText was set, here to an empty string.
			return 1;
		}
		// ID 320 is blanked only in mode A8 while the map activity is stopped. Otherwise it falls
		// through to the -1 test below, fails it, and the method returns 0.
		if (320 == lVoiceID) {
			if (CldModeUtils.isCurrentMode("A8")
					&& CldActivitySwiUtil.isMapActivityStoped()) {
				if (in_DstText == null) {
					in_DstText = new HPDefine.HPString();
				}
				in_DstText.setData("");
				return 1;
			}
		} else if (178 == lVoiceID) {
			// ID 178 is always blanked.
			if (in_DstText == null) {
				in_DstText = new HPDefine.HPString();
			}
			in_DstText.setData("");
			return 1;
		}
		// ID -1 carries free text, and its three cases are tried in order. A text ending in the
		// suffix is trimmed and never passes through the replacement table.
		if (-1 == lVoiceID && !TextUtils.isEmpty(in_SrcText)) {
			if (!in_SrcText.equals("附近") && in_SrcText.endsWith("附近")) {
				if (in_DstText == null) {
					in_DstText = new HPDefine.HPString();
				}
				// Drops the two-character suffix, so a five-character source keeps its first three
				// characters. The equals check above stops the bare suffix from becoming an empty
				// string.
				in_DstText.setData(in_SrcText
						.substring(0, in_SrcText.length() - 2));
				return 1;
			}else if(isNeedChangePlayText(in_SrcText)){
				if (in_DstText == null) {
					in_DstText = new HPDefine.HPString();
				}
				//播报内容含<而不含>时，截去最后一个<及其后的内容
				if (in_SrcText.contains("<") && (!in_SrcText.contains(">"))) {
					// For example, "a<b<c" has no ">", so it is cut to "a<b", and the remaining
					// "<" is then replaced through the table.
					in_SrcText = in_SrcText.substring(0, in_SrcText.lastIndexOf("<"));
				}
				in_DstText.setData(dealPlayText(in_SrcText));
				return 1;
			}else if(in_SrcText.equals(".")){
				if (in_DstText == null) {
					in_DstText = new HPDefine.HPString();
				}
				in_DstText.setData("");
				return 1;
			}
		}
		return 0;
	}

	@Override
	public int OnStop() {
		CldLog.i("VI", "OnStop");
		// Stopping always releases the audio state, whatever the mute setting.
		CldVoiceControlUtil.controlAudioState(
				CldNvBaseEnv.getAppContext(), false);
		return 0;
	}

	@Override
	public int onStart() {
		CldLog.i("VI", "onStart");
		// Audio state is taken only when sound is not muted and no C550 is connected.
		if (!CldNvSetting.isMute() && !CldBluetoothApi.isConnectedC550()) {
			CldVoiceControlUtil.controlAudioState(
					CldNvBaseEnv.getAppContext(), true);
		}
		return 0;
	}

	// 不修改语音ID
	@Override
	public boolean OnModifyVoiceIDs(String voiceIds) {
		return false;
	}

}
