package com.belbetra.cm.misc.hud.misc;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;

/**
 * One row of the JV download status table kept by CldJVDownloadService: id 1 is the junction
 * file, 2 the CDT file and 3 the CDX file; status is one of the service's STATUS_ values
 * (0 init, 1 running, 2 paused, 3 success, 4 failed).
 */
public class CldJvDownloadStatus {
	@Column(column = "id")
	@Id
	@NoAutoIncrement
	private int id;
	@Column(column = "name")
	private String name;
	@Column(column = "status")
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
