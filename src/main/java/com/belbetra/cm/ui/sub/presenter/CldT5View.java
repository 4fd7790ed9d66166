/*
 * Callback through which CldT5Presenter hands a list of spic area beans to its view.
 */
package com.belbetra.cm.ui.sub.presenter;

import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import java.util.List;

public interface CldT5View {

    void getBlockList(List<CldSpicAreaBean> list);

}
