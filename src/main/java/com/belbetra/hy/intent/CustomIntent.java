/*
 * Intent subclass carrying one arbitrary object alongside its usual extras.
 */
package com.belbetra.hy.intent;

import android.content.Intent;

/**
 * 依赖intent进行数据传递的对象
 * 
 */
public class CustomIntent extends Intent {

    public Object customObj;

}
