/*
 * Plain holder for a registration status code with the user name and password it applies to.
 */
package com.belbetra.navicm.usercenter;

public class RegisterUserInfo
{
	public int status;
	public String userName;
	public String userPassword;
}
