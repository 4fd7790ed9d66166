/*
 * Describes one team member and lets it travel through a Parcel. writeToParcel writes the scalar
 * fields in a fixed order, then a 1 or 0 flag before each optional nested object, and the
 * protected constructor reads the same sequence back; CREATOR uses that constructor to rebuild
 * members. Any added field must be written and read at the same position in both methods, or every
 * later value is misread.
 */
package com.belbetra.ols.module.team.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 队员；可放入Bundle（地图上队员图标带着它） */
public class CldKTeamMember implements Parcelable {
	public long kuid;
	public long duid;
	public String nickName;
	/** 身份：1队长 */
	public int type;
	public long jointime;
	public String label;
	/** 是否共享位置 */
	public int locshared;
	public int openid;
	/** 在线状态：1在线 */
	public int activity;
	public CldKTeamMemberPos pos;
	public CldKTeamMemberUserInfo userInfo;

	public CldKTeamMember() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a flag other than 1 leaves pos or userInfo
	 * null.
	 */
	protected CldKTeamMember(Parcel in) {
		kuid = in.readLong();
		duid = in.readLong();
		nickName = in.readString();
		type = in.readInt();
		jointime = in.readLong();
		label = in.readString();
		locshared = in.readInt();
		openid = in.readInt();
		activity = in.readInt();
		if (in.readInt() == 1) {
			pos = new CldKTeamMemberPos();
			pos.x = in.readInt();
			pos.y = in.readInt();
			pos.kcode = in.readString();
			pos.speed = in.readInt();
			pos.locationtime = in.readLong();
			pos.devicetype = in.readInt();
		}
		if (in.readInt() == 1) {
			userInfo = new CldKTeamMemberUserInfo();
			userInfo.photoUrl = in.readString();
			userInfo.customVehicleNum = in.readString();
			userInfo.customVehicleType = in.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(kuid);
		dest.writeLong(duid);
		dest.writeString(nickName);
		dest.writeInt(type);
		dest.writeLong(jointime);
		dest.writeString(label);
		dest.writeInt(locshared);
		dest.writeInt(openid);
		dest.writeInt(activity);
		// The flag lets a null pos come back as null instead of as an object full of zero values.
		dest.writeInt(pos != null ? 1 : 0);
		if (pos != null) {
			dest.writeInt(pos.x);
			dest.writeInt(pos.y);
			dest.writeString(pos.kcode);
			dest.writeInt(pos.speed);
			dest.writeLong(pos.locationtime);
			dest.writeInt(pos.devicetype);
		}
		dest.writeInt(userInfo != null ? 1 : 0);
		if (userInfo != null) {
			dest.writeString(userInfo.photoUrl);
			dest.writeString(userInfo.customVehicleNum);
			dest.writeString(userInfo.customVehicleType);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this; newArray returns an array of the given size holding only nulls.
	 */
	public static final Parcelable.Creator<CldKTeamMember> CREATOR = new Parcelable.Creator<CldKTeamMember>() {
		public CldKTeamMember createFromParcel(Parcel in) {
			return new CldKTeamMember(in);
		}

		public CldKTeamMember[] newArray(int size) {
			return new CldKTeamMember[size];
		}
	};
}
