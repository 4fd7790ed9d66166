// Stands in for the channel reader (com.leon.channel.helper.ChannelReaderUtil), which reads a
// channel id written into the signed APK. No channel is written into this build, so there is none.
package com.leon.channel.helper;

import android.content.Context;

public class ChannelReaderUtil {
	public static String getChannel(Context context) {
		return null;
	}
}
