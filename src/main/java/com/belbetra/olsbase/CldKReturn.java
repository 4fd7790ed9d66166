package com.belbetra.olsbase;

/**
 * One request as built by a Sap class (url, and the body for a post) and the result code and
 * message that parsing or error handling writes back into it.
 */
public class CldKReturn {
	/** 请求地址 */
	public String url = "";
	/** json方式post的内容 */
	public String jsonPost = "";
	/** 二进制方式post的内容 */
	public byte[] bytePost;
	/** 错误码，0为成功 */
	public int errCode = 0;
	/** 错误信息 */
	public String errMsg = "";
}
