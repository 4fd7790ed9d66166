/*
 * Plain holder for an external call: which caller it is, which screen to open, and that screen's
 * parameters.
 */
package com.belbetra.cm.frame;

import com.belbetra.cm.util.share.CldShareParse;

public class StdCall {
    public String pkgname; // 传递的是包名
    public String apptag; // 传递的是类名
    public String jump; // 唤醒后需要跳转到的界面
    public CldShareParse.StdCallParam param; // 跳转到相应界面需要的参数
}
