// Stands in for the UMeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, RENREN, DOUBAN, QZONE
}
