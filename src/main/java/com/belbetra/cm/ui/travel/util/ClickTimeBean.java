/*
 * Holds one database row that records a click time for a user name, team id and friend. Each field
 * maps through @Column to a column of the same name, and id is the primary key. Getters and
 * setters expose the fields, and toString prints all five for logging.
 */
package com.belbetra.cm.ui.travel.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

public class ClickTimeBean {
	
	@Column(column = "id")
	@Id
	private int id;
	
	@Column(column = "username")
	private String username;
	
	@Column(column = "teamid")
	private int teamid;
	
	@Column(column = "friend")
	private String friend;
	
	@Column(column = "clicktime")
	private long clicktime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getTeamid() {
		return teamid;
	}
	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}
	
	public String getFriend() {
		return friend;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	
	
	public long getClicktime() {
		return clicktime;
	}
	public void setClicktime(long clicktime) {
		this.clicktime = clicktime;
	}
	
	
	@Override
	public String toString() {
		return "ClickTimeBean{" +
				"id=" + id +
				", username='" + username + '\'' +
				", teamid=" + teamid +
				", friend='" + friend + '\'' +
				", clicktime=" + clicktime +
				'}';
	}
}
