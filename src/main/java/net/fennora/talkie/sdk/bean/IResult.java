/*
 * Immutable result of an SDK call: a numeric code plus a message, with shared constants for local
 * failures grouped by source. isOk decides success from the code alone. The parcel form writes the
 * code and then the message, and the CREATOR reads them back in that same order.
 */
package net.fennora.talkie.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class IResult implements Parcelable {

    /**
     * A bare code rather than an IResult, unlike the constants below.
     */
    public static final int HTTP_EXCEPTION = -1004;   // http请求异常
    public static final IResult OK = new IResult(0, "");
    //default
    public static final IResult ERROR_DEFAULT = new IResult(-9999, "服务端未返回"); // 默认错误
    // local
    public static final IResult SOCKET_NO_CONNECT = new IResult(-1001, "对讲Socket未连接");
    public static final IResult NETWORK_NO_CONNECT = new IResult(-1002, "网络未连接");
    public static final IResult REQUEST_PARAMS_EXCEPTION = new IResult(-1003, "请求参数异常"); // 请求参数异常
    public static final IResult NO_LOGIN_OR_OAUTH_REQUEST = new IResult(-1005, "未登录或授权"); // 未登录或未授权
    // microphone
    public static final IResult STOP_SPEAK_BY_SELF_SPEAKING = new IResult(-2004, "自己正在发言"); // 自己正在发言
    public static final IResult STOP_SPEAK_BY_MEMBER_SPEAKING = new IResult(-2005, "当前有人在说话"); // 当前有人在说话
    public static final IResult STOP_SPEAK_BY_PHONE = new IResult(-2006, "电话中"); // 电话中

    public final int errCode;
    public final String errMsg;

    public IResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isOk() {
        // Non-negative codes count as success except 1015 and 1021. For example, OK (0) passes,
        // while 1015 and every negative local code such as -1001 fail.
        return errCode >= 0 && errCode != 1015 && errCode != 1021;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errCode);
        dest.writeString(this.errMsg);
    }

    @Override
    public String toString() {
        // Prints the code, a space and the message, e.g. -1002 followed by its text.
        return String.format(Locale.US, "%s %s", errCode, errMsg);
    }

    public static final Parcelable.Creator<IResult> CREATOR = new Parcelable.Creator<IResult>() {
        @Override
        public IResult createFromParcel(Parcel in) {
            return new IResult(in.readInt(), in.readString());
        }

        @Override
        public IResult[] newArray(int size) {
            return new IResult[size];
        }
    };
}
