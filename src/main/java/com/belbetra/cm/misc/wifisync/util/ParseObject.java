package com.belbetra.cm.misc.wifisync.util;

/**
 * 接收协议解析返回对象
 */
public class ParseObject
{
    /**
     * 对象
     */
    public Object obj;
    
    /**
     * 对象对应的码
     */
    public int code;
}
