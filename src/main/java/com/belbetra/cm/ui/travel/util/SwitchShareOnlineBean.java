package com.belbetra.cm.ui.travel.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;

/**
 * Database row recording that position sharing with a team was last confirmed online at time
 * (milliseconds), so it can be resumed after a restart.
 */
public class SwitchShareOnlineBean {

	@Column(column = "id")
	@Id
	private int id;

	@Column(column = "teamid")
	private int teamid;

	@Column(column = "time")
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTeamid() {
		return teamid;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
