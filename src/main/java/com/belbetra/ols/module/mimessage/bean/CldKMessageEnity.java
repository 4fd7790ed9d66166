/*
 * Exposes the message type of CldSapKMiMessageParm under this type, able to cross a Parcel and to
 * be built from JSON. CREATOR lets Android rebuild this subclass from a Parcel through the
 * constructor that hands the parcel to the parent.
 */
package com.belbetra.ols.module.mimessage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.ols.module.mimessage.CldSapKMiMessageParm;
import com.google.gson.Gson;

/** 消息: the message type of CldSapKMiMessageParm under the name the modules import. */
public class CldKMessageEnity extends CldSapKMiMessageParm.CldKMessageEnity {

	public CldKMessageEnity() {
	}

	public CldKMessageEnity(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<CldKMessageEnity> CREATOR = new Parcelable.Creator<CldKMessageEnity>() {
		public CldKMessageEnity createFromParcel(Parcel in) {
			return new CldKMessageEnity(in);
		}

		public CldKMessageEnity[] newArray(int size) {
			return new CldKMessageEnity[size];
		}
	};

	public static CldKMessageEnity parseJson(String jsonString) {
		// A new Gson is made on each call. Malformed JSON makes Gson throw JsonSyntaxException.
		return new Gson().fromJson(jsonString, CldKMessageEnity.class);
	}
}
