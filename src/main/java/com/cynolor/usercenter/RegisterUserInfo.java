/*
 * Holds the user name, password and status filled by obtainResult.
 */
package com.cynolor.usercenter;

public class RegisterUserInfo {
	public String userName;
	public String userPassword;
	public int status;
}
