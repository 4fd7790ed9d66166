package com.belbetra.cm.misc.hud;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.utils.CldDbUtils;

import java.util.List;

/**
 * The JV download table of the older HUD download service (cm.misc.hud.CldJVDownloadService):
 * one row per JV file, numbered 1, 2, 3 in the order added, with its download status and
 * progress (0-100). Kept in the app database through CldDbUtils.
 */
public class CldHudSqlHelper {

	/** One JV file row. */
	public static class JvRow {
		@Column(column = "id")
		@Id
		@NoAutoIncrement
		private int id;
		@Column(column = "name")
		private String name;
		@Column(column = "status")
		private int status;
		@Column(column = "progress")
		private int progress;
	}

	private static CldHudSqlHelper sInstance;

	public static synchronized CldHudSqlHelper getInstance() {
		if (sInstance == null) {
			sInstance = new CldHudSqlHelper();
		}
		return sInstance;
	}

	private JvRow find(int id) {
		List<JvRow> rows = CldDbUtils.getAll(JvRow.class);
		if (rows != null) {
			for (JvRow row : rows) {
				if (row.id == id) {
					return row;
				}
			}
		}
		return null;
	}

	public synchronized boolean isTabEmpty() {
		List<JvRow> rows = CldDbUtils.getAll(JvRow.class);
		return rows == null || rows.isEmpty();
	}

	/** Adds a file row numbered after the rows present. */
	public synchronized void add(String name) {
		List<JvRow> rows = CldDbUtils.getAll(JvRow.class);
		int maxId = 0;
		if (rows != null) {
			for (JvRow row : rows) {
				maxId = Math.max(maxId, row.id);
			}
		}
		JvRow row = new JvRow();
		row.id = maxId + 1;
		row.name = name;
		CldDbUtils.save(row);
	}

	public synchronized void delete(int id) {
		JvRow row = find(id);
		if (row != null) {
			CldDbUtils.delete(row);
		}
	}

	/** File name of row id; null when there is no such row. */
	public synchronized String queryName(int id) {
		JvRow row = find(id);
		return row == null ? null : row.name;
	}

	/** Status of row id; 0 when there is no such row. */
	public synchronized int queryStatus(int id) {
		JvRow row = find(id);
		return row == null ? 0 : row.status;
	}

	public synchronized void updateStatus(int id, int status) {
		JvRow row = find(id);
		if (row != null) {
			row.status = status;
			CldDbUtils.save(row);
		}
	}

	public synchronized void updateProgress(int id, int progress) {
		JvRow row = find(id);
		if (row != null) {
			row.progress = progress;
			CldDbUtils.save(row);
		}
	}
}
