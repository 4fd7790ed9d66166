/*
 * Callback that receives the checkpoint list, as a CopyOnWriteArrayList, after it changes.
 */
package com.belbetra.nv.hy.check;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 检查站数据变化监听
 */
public interface ICldCheckListener {
	void onCheckChange(CopyOnWriteArrayList<CldLimitCheckBean> checkList);
}
