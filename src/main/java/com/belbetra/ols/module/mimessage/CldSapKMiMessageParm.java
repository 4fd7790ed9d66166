/*
 * Defines a message record in two forms. The first travels between Android components as a
 * Parcelable and converts to and from JSON with Gson. The second's annotated fields map to columns
 * of a stored message row. The Parcelable form writes and reads its ten fields in one fixed order,
 * so the Parcel constructor must mirror writeToParcel exactly. The row form has no notification id
 * column and names its type column msgtype.
 */
package com.belbetra.ols.module.mimessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.google.gson.Gson;

public class CldSapKMiMessageParm {

	public static class CldKMessageEnity implements Parcelable{
		
		private String title;
		
		private String description;
		
		private String messageId;
		
		private int followAct;
		
		private String followActVal;
		
		private long downloadtime;
		
		private long kuid;
		
		private int msgType;
		
		private int notifiId;
		
		private int readmark;
		
		/**
		 * parseJson also goes through this constructor, because Gson uses a no-argument
		 * constructor when one exists. Fields missing from the JSON therefore keep these defaults:
		 * readmark 1 and zero for the others.
		 */
		public CldKMessageEnity(){
			this.kuid = 0;
			this.readmark = 1;
			this.notifiId = 0;
			this.msgType = 0;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(messageId);
			dest.writeString(title);
			dest.writeString(description);
			dest.writeLong(downloadtime);
			dest.writeInt(followAct);
			dest.writeString(followActVal);
			dest.writeLong(kuid);
			dest.writeInt(readmark);
			dest.writeInt(msgType);
			dest.writeInt(notifiId);
		}
		
        public static final Parcelable.Creator<CldKMessageEnity> CREATOR =
            new Parcelable.Creator<CldKMessageEnity>() {
            public CldKMessageEnity createFromParcel(Parcel in) {
                return new CldKMessageEnity(in);
            }

            public CldKMessageEnity[] newArray(int size) {
                return new CldKMessageEnity[size];
            }
        };

        /**
         * Reads in exactly the order writeToParcel writes: messageId, title, description,
         * downloadtime, followAct, followActVal, kuid, readmark, msgType, notifiId.
         */
        public CldKMessageEnity(Parcel in) {
	        	this.messageId = in.readString();
	    		this.title = in.readString();
	    		this.description = in.readString();
	    		this.downloadtime = in.readLong();
	    		this.followAct = in.readInt();
	    		this.followActVal = in.readString();
	    		this.kuid = in.readLong();
	    		this.readmark = in.readInt();
	    		this.msgType = in.readInt();
	    		this.notifiId = in.readInt();
        }
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getReadmark() {
			return readmark;
		}

		public void setReadmark(int readmark) {
			this.readmark = readmark;
		}

		public long getDownloadtime() {
			return downloadtime;
		}

		public void setDownloadtime(long downloadtime) {
			this.downloadtime = downloadtime;
		}

		public String getMessageId() {
			return messageId;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public int getFollowAct() {
			return followAct;
		}

		public void setFollowAct(int followAct) {
			this.followAct = followAct;
		}

		public String getFollowActVal() {
			return followActVal;
		}

		public void setFollowActVal(String followActVal) {
			this.followActVal = followActVal;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public long getKuid() {
			return kuid;
		}

		public void setKuid(long kuid) {
			this.kuid = kuid;
		}
		
		/**
		 * Gson serializes the instance fields by reflection, private ones included, and leaves out
		 * the static CREATOR.
		 */
		public String toJsonString(){
			Gson gson = new Gson();
			return gson.toJson(this);
		}
		
		/**
		 * A null string yields null; malformed JSON makes Gson throw instead of returning.
		 */
		public static CldKMessageEnity parseJson(String jsonString){
			Gson gson = new Gson();
			return gson.fromJson(jsonString, CldKMessageEnity.class);
		}

		public int getNotifiId() {
			return notifiId;
		}

		public void setNotifiId(int notifiId) {
			this.notifiId = notifiId;
		}

		public int getMsgType() {
			return msgType;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}
	}
	
	/**
	 * messageId is the row's id column, so each stored message is identified by it.
	 */
	public static class CldKMessageEnityDB{
		@Id
		@NoAutoIncrement
		@Column(column = "messageId")
		public String messageId;
		
		@Column(column = "title")
		public String title;
		
		@Column(column = "description")
		public String description;
		
		@Column(column = "downloadtime")
		public long downloadtime;
		
		@Column(column = "followAct")
		public int followAct;
		
		@Column(column = "followActVal")
		public String followActVal;
		
		@Column(column = "kuid")
		public long kuid;
		
		@Column(column = "msgtype")
		public int msgtype;
		
		@Column(column = "readmark")
		public int readmark;
	}

}
