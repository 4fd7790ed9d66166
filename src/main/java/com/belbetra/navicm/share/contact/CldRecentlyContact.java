package com.belbetra.navicm.share.contact;

/**
 * A contact recently shared with: name, phone, K-friend id and time of the last share.
 */
public class CldRecentlyContact {
	private String name;
	private String phone;
	private long kuid;
	private long date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getKuid() {
		return kuid;
	}

	public void setKuid(long kuid) {
		this.kuid = kuid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
