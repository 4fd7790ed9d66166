/*
 * Callback interface for handling a widget click and an Android Message, each returning a boolean
 * result.
 */
package com.belbetra.cm.listener;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;

public interface ICldMessageCallBack {

	boolean onClickPrimary(HFBaseWidget widget);
	
	boolean onHanderPrimaryMsg(Context context, Message message);
}
