// Stands in for the old Sina Weibo SDK 1.x's Oauth2AccessTokenHeader (com.weibo.net).
package com.weibo.net;

public class Oauth2AccessTokenHeader {
}
