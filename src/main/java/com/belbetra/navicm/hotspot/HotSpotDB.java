/*
 * Keeps hot spot records in a lazily created singleton SQLite database held only in memory, so
 * they vanish when it is closed. Callers insert rows keyed by a text uid, delete them by uid, and
 * query an inclusive world-coordinate rectangle with an optional type filter. Each result row
 * comes back as a map keyed by the DBColumns names. After releaseMemory closes the database,
 * getInstance keeps returning the same instance, and every insert, delete or query then throws
 * IllegalStateException from check.
 */
package com.belbetra.navicm.hotspot;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热点数据的内存数据库
 */
public final class HotSpotDB {

	private static final String TABLE_NAME = "hotspot";
	private static HotSpotDB instance;
	private SQLiteDatabase mMemoryDB;

	private HotSpotDB() {
		setDataBase(createMemoryDB());
	}

	public static HotSpotDB getInstance() {
		if (instance == null) {
			instance = new HotSpotDB();
		}
		return instance;
	}

	private SQLiteDatabase createMemoryDB() {
		// SQLiteDatabase.create makes a memory-backed database; null selects the default cursor
		// factory.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		String sql = "CREATE TABLE " + TABLE_NAME + "(" + DBColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DBColumns.UID
				+ " TEXT, " + DBColumns.TYPE + " INTEGER, "
				+ DBColumns.WORLDX + " INTEGER, " + DBColumns.WORLDY
				+ " INTEGER, " + DBColumns.IMG_WIDTH + " INTEGER, "
				+ DBColumns.IMG_HEIGHT + " INTEGER, " + DBColumns.IMG_ID + " INTEGER" + ");";
		db.execSQL(sql);
		// The index covers the worldX, worldY and type columns that query filters on.
		sql = "create index if not exists idx2 on " + TABLE_NAME
				+ " (" + DBColumns.WORLDX + "," + DBColumns.WORLDY + ","
				+ DBColumns.TYPE + ");";
		db.execSQL(sql);
		return db;
	}

	public void insert(String uid, int type, long worldX, long worldY,
			int imgWidth, int imgHeight , int imgID) {
		SQLiteDatabase db = getDataBase();
		check(db);
		ContentValues values = new ContentValues();
		values.put(DBColumns.UID, uid);
		values.put(DBColumns.TYPE, type);
		values.put(DBColumns.WORLDX, worldX);
		values.put(DBColumns.WORLDY, worldY);
		values.put(DBColumns.IMG_WIDTH, imgWidth);
		values.put(DBColumns.IMG_HEIGHT, imgHeight);
		values.put(DBColumns.IMG_ID, imgID);
		// There is no unique constraint on uid, so inserting the same uid twice stores two rows.
		db.insert(TABLE_NAME, null, values);
	}

	public int delete(String uid) {
		SQLiteDatabase db = getDataBase();
		check(db);
		// Returns the number of rows removed; every row with that uid is deleted.
		return db.delete(TABLE_NAME, DBColumns.UID + "=?", new String[] { uid });
	}
	
	public List<Map<String, Object>> query(long minWX, long maxWX, long minWY,
			long maxWY, boolean[] types) {

		SQLiteDatabase db = getDataBase();
		check(db);
		String typesStr = "";
		String comma = ",";
		StringBuffer sb = new StringBuffer();
		// Each true entry's index becomes an allowed type value. For example, {false, true, true}
		// builds "1,2," and is then trimmed and closed to " and type in (1,2)". A null, empty or
		// all-false array adds no filter, so every type matches.
		if (types != null && types.length > 0) {
			for (int i = 0; i < types.length; i++) {
				boolean b = types[i];
				if (b) {
					sb.append(i).append(comma);
				}
			}

			if (sb.length() > 0) {
				// 删除最后一个逗号
				sb.delete(sb.length() - comma.length(), sb.length());
				// 多一个括号
				sb.append(")");
				typesStr = " and " + DBColumns.TYPE + " in (" + sb.toString();
			}

		}
		// Coordinate bounds are inclusive at both ends.
		String sql = "select * from " + TABLE_NAME + " where "
				+ DBColumns.WORLDY + ">=" + minWY + " and " + DBColumns.WORLDY
				+ "<=" + maxWY + " and " + DBColumns.WORLDX + ">=" + minWX
				+ " and " + DBColumns.WORLDX + "<=" + maxWX + typesStr;
		Cursor c = db.rawQuery(sql, null);

		int uidIndex = c.getColumnIndex(DBColumns.UID);
		int typeIndex = c.getColumnIndex(DBColumns.TYPE);
		int worldXIndex = c.getColumnIndex(DBColumns.WORLDX);
		int worldYIndex = c.getColumnIndex(DBColumns.WORLDY);
		int imgHeightIndex = c.getColumnIndex(DBColumns.IMG_HEIGHT);
		int imgWidthIndex = c.getColumnIndex(DBColumns.IMG_WIDTH);
		int imgIDIndex = c.getColumnIndex(DBColumns.IMG_ID);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		String uid;
		int type;
		long worldX, worldY;
		int imgWidth,imgHeight, imgID;
		while (c.moveToNext()) {
			// World coordinates are stored as Long values, the other numbers as Integer, and uid
			// as String.
			map = new HashMap<String, Object>(10);
			uid = c.getString(uidIndex);
			type = c.getInt(typeIndex);
			worldX = c.getLong(worldXIndex);
			worldY = c.getLong(worldYIndex);
			imgID = c.getInt(imgIDIndex);
			imgWidth = c.getInt(imgWidthIndex);
			imgHeight = c.getInt(imgHeightIndex);
			map.put(DBColumns.UID, uid);
			map.put(DBColumns.TYPE, type);
			map.put(DBColumns.WORLDX, worldX);
			map.put(DBColumns.WORLDY, worldY);
			map.put(DBColumns.IMG_WIDTH, imgWidth);
			map.put(DBColumns.IMG_HEIGHT, imgHeight);
			map.put(DBColumns.IMG_ID, imgID);
			list.add(map);
		}
		c.close();
		// An empty result yields null rather than an empty list, so callers must check for null.
		if (list.size() <= 0) {
			list = null;
		}
		return list;
	}
	
	public interface DBColumns extends BaseColumns {

		public static String UID = "uid";
		public static String TYPE = "type";
		public static String WORLDX = "worldX";
        public static String WORLDY = "worldY";
        public static String IMG_WIDTH = "img_width";
        /**
         * This is the name the schema uses; code reads and writes this column only through the
         * constant.
         */
        public static String IMG_HEIGHT = "img_heigth";
        public static String IMG_ID = "img_id";
    }
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the database if the singleton is collected while it is still open.
		releaseMemory();
		super.finalize();
	}

	public void releaseMemory() {
		SQLiteDatabase db = getDataBase();
		if (db != null) {
			db.close();
			// Nulling the field makes later calls fail in check instead of using a closed handle;
			// a second call does nothing.
			setDataBase(null);
		}
	}
	
	private void check(SQLiteDatabase db){
		if (db == null || !db.isOpen()) {
			throw new IllegalStateException("memory database already closed");
		}
	}

	public SQLiteDatabase getDataBase() {
		return mMemoryDB;
	}

	public void setDataBase(SQLiteDatabase mMemoryDB) {
		this.mMemoryDB = mMemoryDB;
	}
}
