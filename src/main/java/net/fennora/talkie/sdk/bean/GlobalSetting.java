/*
 * Holds one global mute flag and carries it between Android components as a Parcelable, whose
 * parcel form is exactly one byte.
 */
package net.fennora.talkie.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalSetting implements Parcelable {

    private boolean isGlobalMute;

    public boolean isGlobalMute() {
        return isGlobalMute;
    }

    public void setGlobalMute(boolean globalMute) {
        isGlobalMute = globalMute;
    }

    public GlobalSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0. The reading constructor treats any nonzero byte as true, so both
        // sides must keep this single-byte layout.
        dest.writeByte(this.isGlobalMute ? (byte) 1 : (byte) 0);
    }

    protected GlobalSetting(Parcel in) {
        this.isGlobalMute = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GlobalSetting> CREATOR = new Parcelable.Creator<GlobalSetting>() {
        @Override
        public GlobalSetting createFromParcel(Parcel source) {
            return new GlobalSetting(source);
        }

        @Override
        public GlobalSetting[] newArray(int size) {
            return new GlobalSetting[size];
        }
    };
}
