/*
 * Declares the native entry points used by the user-center screens; CldLostPassword, for example,
 * wraps the password, reads the SMS address and content, and polls obtainResult.
 */
package com.cynolor.usercenter;

public class CldNativeUsers {
	public static native void loginNavi(String userName,String passWord,String smsCode,int retLoginState);
	public static native int obtainResult(RegisterUserInfo registeInfo,int operateTag);
	public static native int WrapSmsContent(String password, int operateTag);
	public static native String getSmsAddress();
	public static native String getSmsContent();
	public static native void skipNavi();
	public static native String getUserName();
}
