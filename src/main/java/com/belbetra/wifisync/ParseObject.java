/*
 * Pairs a packet's protocol code with its decoded payload.
 */
package com.belbetra.wifisync;

/**
 * 解析对象
 *
 */
public class ParseObject {
	public Object obj;
	public int code;
}
