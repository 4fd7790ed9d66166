/*
 * Keeps one process-wide handle to the app database and offers insert, query, delete and update
 * helpers over fixed history and traffic tables. getInstance builds the helper and opens readable
 * and writable connections held in static fields shared by every caller. openDatabase and
 * closeDatabase reference-count opening, while close() drops the handles and the singleton so the
 * next getInstance rebuilds them. Most inserts follow one pattern: remove any row with the same
 * key, count the rows, delete the first row the id subquery returns once the count reaches a
 * per-table cap, then insert. Each table therefore acts as a bounded recent list, read back newest
 * first by "id desc".
 */
package com.belbetra.navicm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;

import java.util.concurrent.atomic.AtomicInteger;

public class CMDataBaseQuery {
	public static final String SeachHistory = "SeachHistoryTable";
	public static final String CityHistory = "CityHistoryTable";
	public static final String CallBackMsgHistory = "CallBackMsgTable";
	public static final String RecentContactsHistory = "RecentContactsTable";
	public static final String RoutePlanHistory = "RoutePlanHistoryTable";
	public static final String NaviHistory = "NaviHistoryTable";
	public static final String TrafficTable = "TrafficTable";
	public static final String TrafficStaticTable = "TrafficStaticTable";
	
	/**
	 * These are row caps for the insert helpers. A helper that matches none of its cap cases
	 * leaves max_num at 0, so count >= 0 holds and one row is deleted before every insert.
	 */
	private static final int MAX_NUM_SEARCH_HISTORY = 20;
	private static final int MAX_NUM_ROUTE_HISTORY = 10;
	private static final int MAX_NUM_CITY_HISTORY = 3;
	private static final int MAX_NUM_RECENTCONTACTS_HISTORY = 500;

	/**
	 * Holds one row of name-based history. For city rows read by getCityHistory, id carries the
	 * cityID column rather than the row id.
	 */
	public static class HMIHistoryItem {
		public int id;// 数据库中id
		public CharSequence name;
		public CharSequence firstNname;
	}

	public static class HMISearchHistory extends HMIHistoryItem {
	}

	public static class HMICityHistory extends HMIHistoryItem {
	}

	/**
	 * Row shape written by insertRouteRecord: a name plus the start and destination map
	 * coordinates.
	 */
	public static class HMIRouteHistory {
		public int id;// 数据库中id
		public CharSequence name;// 目的地名称
		public long startX;
		public long startY;// 地图坐标系
		public long destX;
		public long destY;// 目的地坐标
	}

	/**
	 * Input for insertRoute, where condition is stored in the routecondition column.
	 */
	public static class HMIRoutePlanHistory {
		public String started;
		public String destination;
		public String throughto;
		public long throughX;
		public long throughY;
		public long startX;
		public long startY;
		public long destX;
		public long destY;// 目的地坐标
		public int condition;
		public String time;
	}

	/**
	 * The connection fields are static and shared by every instance. mCursor is per-instance and
	 * is overwritten by each query and by getCount.
	 */
	private static CMDataBaseHelper mDBHelper = null;
	private static SQLiteDatabase mReadableDB = null;
	private static SQLiteDatabase mWriteableDB = null;
	private static AtomicInteger mOpenCounter = new AtomicInteger();
	private Cursor mCursor = null;

	private static CMDataBaseQuery database = null;

	/**
	 * Opens both connections at once. SQLiteOpenHelper normally hands back the same writable
	 * database for both calls, so the two fields usually refer to one object.
	 */
	private CMDataBaseQuery(Context context) {
		mDBHelper = new CMDataBaseHelper(context, CMDataBaseHelper.SQLITE_NAME,
				null, CMDataBaseHelper.SQLITE_CURRENT_VERSION);

		if (mDBHelper != null) {
			mReadableDB = mDBHelper.getReadableDatabase();
			mWriteableDB = mDBHelper.getWritableDatabase();
		}
	}

	/**
	 * Lazily creates the singleton with the application context. It is synchronized so concurrent
	 * first calls build only one helper.
	 */
	public synchronized static CMDataBaseQuery getInstance() {
		Context mContext = NaviAppCtx.getAppContext();
			if (database == null) {
				database = new CMDataBaseQuery(mContext);
			}

		return database;
	}

	/**
	 * Only the call that moves the counter from 0 to 1 refreshes the handles, so each call should
	 * be paired with closeDatabase. getInstance must have run first so that mDBHelper is set.
	 */
	public synchronized static void openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mWriteableDB = mDBHelper.getWritableDatabase();
			mReadableDB = mDBHelper.getReadableDatabase();
		}
	}

	/**
	 * Only the call that brings the counter back to 0 closes the writable handle.
	 */
	public synchronized static void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mWriteableDB.close();
		}
	}

	/**
	 * Writes nothing unless table is one of the constants accepted by isExists.
	 */
	public void insert(String table, String name) {
		if (isExists(table)) {
			insertRecord(table, name, 0);
		}
	}

	public void insert(String table, String name, String firstNname) {
		if (isExists(table)) {
			insertRecord(table, name, firstNname, 0);
		}
	}

	/**
	 * firstname is put before the name check, but an empty or null name still writes nothing. Here
	 * the contact tables are matched with equals, while search and city tables are matched by
	 * reference.
	 */
	public void insertRecord(String table, String name, String firstNname,
			long id) {
		ContentValues values = new ContentValues();
		values.put("firstname", firstNname);
		if (name != null && name.length() > 0) {
			values.put("name", name);

			// Deleting an equal name first turns a repeated entry into the newest id instead of a
			// duplicate. It runs before counting, so the cap sees the reduced count.
			mWriteableDB.delete(table, "name=?", new String[] { name });

			int count = getCount(table);
			int max_num = 0;
			if (SeachHistory == table) {
				max_num = MAX_NUM_SEARCH_HISTORY;
			}
			if (CityHistory == table) {
				max_num = MAX_NUM_CITY_HISTORY;
				values.put("cityID", id);
			}
			if(RecentContactsHistory.equals(table)||CallBackMsgHistory.equals(table)){
				max_num = MAX_NUM_RECENTCONTACTS_HISTORY;
			}
			// Example: SeachHistoryTable holds 20 rows and a new name arrives. Count 20 >= 20, so
			// one row is deleted and the insert brings it back to 20. CityHistoryTable is held to
			// 3 the same way.
			if (count >= max_num) {
				// 删除最先插入的一行
				String sql = "delete from " + table + " where id = (select id from "
						+ table + " limit 1)";
				mWriteableDB.execSQL(sql);
			}
			mWriteableDB.insert(table, null, values);
		}

	}

	/**
	 * The long id is stored only for CityHistoryTable, where it goes into cityID.
	 */
	public void insert(String table, String name, long id) {
		if (isExists(table)) {
			insertRecord(table, name, id);
		}
	}
	
	/**
	 * Writes a navigation destination. For category 0 with a name that
	 * HMIRouteUtils.isPoiNameEffective rejects, the name and coordinates are replaced by those of
	 * the newest category-0 row; if there is no such row, nothing is written.
	 */
	public void insertNaviHistoryData(Resources res,String table,String name,long x,long y,int category) {
		if (isExists(table)) {
		    if(mReadableDB!=null){
		        Cursor pCursor = null;
		        if(category==0){
	    		    pCursor = mReadableDB.query(table, new String[] { "*" },
	    			    		        "poiCategory like ?",
	    			    		        new String[] { category+"" },
									    null, null, " id desc");
					if (!HMIRouteUtils.isPoiNameEffective(res,name)) {
						try {
							if (pCursor != null && pCursor.getCount() > 0) {
								pCursor.moveToFirst();
								name = pCursor.getString(pCursor.getColumnIndex("name"));
								x = pCursor.getLong(pCursor.getColumnIndex("naviX"));
								y = pCursor.getLong(pCursor.getColumnIndex("naviY"));
								pCursor.close();
							} else {
							    pCursor.close();
								return;
							}
						} catch (Exception e)  {
						    if(pCursor !=null)
						        pCursor.close();
						}

					}
		        }
		        ContentValues values = new ContentValues();
		        String select="select navix from "+table +"where name = "+name;
		        // Both placeholders in this dedupe delete are bound to the same name, once for the
		        // outer row and once for the subquery.
		        String delete="delete from "+table+" where name =?"+
					         " and (naviX = " + "(select naviX from " + table
						     + " where name =?)-"+x+")<150";
		        System.out.println(select);
		        if (name != null && name.length() > 0 &&mReadableDB!=null&&mWriteableDB!=null) {
		        values.put("name", name);	        	
			    mReadableDB.execSQL(delete, new Object[] { name, name });
			    values.put("naviX", x);
			    values.put("naviY", y);
			    values.put("poiCategory", category);
			
			    // The cap for this table is MAX_NUM_SEARCH_HISTORY, which is 20.
			    int count = getCount(table);				 
			    int max_num =MAX_NUM_SEARCH_HISTORY;
			    if (count >= max_num) {
				    // 删除最先插入的一行
				    String sql = "delete from " + table + " where id = (select id from "
						    + table + " limit 1)";
				     mWriteableDB.execSQL(sql);
			    }			 		 
			    // A category-0 insert first deletes every existing category-0 row, so at most one
			    // such row remains afterwards.
			    if(category==0)
	    		    mWriteableDB.delete(table, "poiCategory=?", new String[] { category+"" });			 
			    mWriteableDB.insert(table, null, values);
		        }		        
	        }
		}
	}


	/**
	 * The cap delete runs before the phone dedupe. Example: with 500 rows and a phone already
	 * present elsewhere, both deletes fire (500 to 499 to 498) and the insert leaves 499. date is
	 * the current time in milliseconds.
	 */
	public void insertRecentContactsHistory(String table, String phonenum,String name,long KuID){
		if (isExists(table)) {
	    if(mWriteableDB!=null){
			ContentValues values = new ContentValues();
			int count = getCount(table);				 
			long date =  System.currentTimeMillis();
			int max_num =MAX_NUM_RECENTCONTACTS_HISTORY;
			if (count >= max_num) {
				// 删除最先插入的一行
				String sql = "delete from " + table + " where id = (select id from "
						+ table + " limit 1)";
				mWriteableDB.execSQL(sql);
			}
			//通话记录中更新，如果没有就插入新的
			mWriteableDB.delete(table, "phone=?",new String[] { phonenum });
			values.put("phone", phonenum);
			values.put("name", name);
			values.put("kuid", KuID);			 
			values.put("date", date);
			mWriteableDB.insert(table, null, values);		 
		}
		}
	}
	
	
	/**
	 * Uses the same cap-then-dedupe order, keyed on the started and destination pair, with the
	 * 20-row cap.
	 */
	public void insertRouteHistory(String table, String started,
			String destination, String throughto, long startX, long startY,
			long destX, long destY, long throughX, long throughY,
			int condition, String time) {

		if (isExists(table)) {
		    if(mWriteableDB!=null){
			ContentValues values = new ContentValues();
			int count = getCount(table);
			int max_num =MAX_NUM_SEARCH_HISTORY;
			if (count >= max_num) {
				// 删除最先插入的一行
				String sql = "delete from " + table + " where id = (select id from "
						+ table + " limit 1)";
				mWriteableDB.execSQL(sql);
			}
			mWriteableDB.delete(table, "started=? and destination =?", new String[] {started,destination});
						
			values.put("started", started);
			values.put("destination", destination);
			values.put("throughto", throughto);
			values.put("throughX", throughX);
			values.put("throughY", throughY);
			values.put("startX", startX);
			values.put("startY", startY);
			values.put("destX", destX);
			values.put("destY", destY);
			values.put("routecondition", condition);
			values.put("time", time);			
			mWriteableDB.insert(table, null, values);
		}	
		}
	}
	
	
	/**
	 * Writes nothing unless both started and destination are non-empty. The cap is 20 only when
	 * table is the RoutePlanHistory constant by reference; otherwise it is 0, which deletes one
	 * row before every insert.
	 */
	public void insertRoute(String table, HMIRoutePlanHistory route) {
		if (isExists(table)) {
		    if(mWriteableDB!=null){
			ContentValues values = new ContentValues();
			
			if(route.started != null && route.started.length() > 0)
				values.put("started", route.started);
			if(route.destination != null && route.destination.length() > 0) {
				values.put("destination", route.destination);
			}			
			if(route.throughto != null && route.throughto.length() > 0) {
				values.put("throughto", route.throughto);
			}
			values.put("throughX", route.throughX);
			values.put("throughY", route.throughY);
			values.put("startX", route.startX);
			values.put("startY", route.startY);
			values.put("destX", route.destX);
			values.put("destY", route.destY);
			values.put("routecondition", route.condition);
			
			if((route.started != null && route.started.length() > 0)
					&&(route.destination != null && route.destination.length() > 0)) {	
				
				mWriteableDB.delete(table, "started=? and destination =?", new String[] {route.started,route.destination});
				
				int count = getCount(table);
				int max_num = 0;
				if (RoutePlanHistory == table) {
					max_num = MAX_NUM_SEARCH_HISTORY;
				}
				
				if (count >= max_num) {
					// 删除最先插入的一行
					String sql = "delete from " + table + " where id = (select id from "
							+ table + " limit 1)";
					mWriteableDB.execSQL(sql);
				}
				mWriteableDB.insert(table, null, values);
			}		
		}
	}	
	}

	/**
	 * This variant does no isExists check itself, and it matches every table by reference.
	 */
	public void insertRecord(String table, String name, long id) {

		ContentValues values = new ContentValues();
		if (name != null && name.length() > 0) {
			values.put("name", name);
			mWriteableDB.delete(table, "name=?", new String[] { name });

			int count = getCount(table);
			int max_num = 0;
			if (SeachHistory == table) {
				max_num = MAX_NUM_SEARCH_HISTORY;
			}
			if (CityHistory == table) {
				max_num = MAX_NUM_CITY_HISTORY;
				values.put("cityID", id);
			}
			if(RecentContactsHistory == table||CallBackMsgHistory == table){
				max_num = MAX_NUM_RECENTCONTACTS_HISTORY;
			}
			if (count >= max_num) {
				// 删除最先插入的一行
				String sql = "delete from " + table + " where id = (select id from "
						+ table + " limit 1)";
				mWriteableDB.execSQL(sql);
			}
			mWriteableDB.insert(table, null, values);
		}
	}

	/**
	 * Returns all columns newest first, and the caller closes the cursor. It returns null for a
	 * table rejected by isExists or when the readable handle is null.
	 */
	public Cursor query(String table) {
		if (isExists(table)&&mReadableDB!=null) {
			
			mCursor = mReadableDB.query(table, null, null, null, null, null, " id desc");
			return mCursor;
		}
		return null;
	}

	/**
	 * The filter depends on the table. Route history substring-matches started, contacts match
	 * phone exactly with IS, callback messages ignore name and return only the name column, and
	 * every other table substring-matches name. Example: "ab" becomes "%ab%", and "" becomes "%%",
	 * which matches every non-null value.
	 */
	public Cursor query(String table, String name) {
		if (isExists(table)&&mReadableDB!=null) {

			String str = "%" + name + "%";

			if (table == RoutePlanHistory) {
			    mCursor = mReadableDB.query(table, new String[] { "*" },
			    		"started like ?",
			    		new String[] { str },
			    		null, null, " id desc");
			} else if (table == SeachHistory) {
			    mCursor = mReadableDB.query(table, new String[] { "*" },
			    		"name like ?",
			    		new String[] { str },
			    		null, null, " id desc");
			} else if(table == RecentContactsHistory){
			    mCursor = mReadableDB.query(table, new String[] { "*" },
			    		"phone is ?",
			    		new String[] { name },
			    		null, null, " id desc");
			}
			else if(table == CallBackMsgHistory){
		        mCursor = mReadableDB.query(table, new String[] {"name"},
		        		null,
		        		null,
		        		null, null, " id desc");
			}
			else {
				mCursor = mReadableDB.query(table, new String[] { "*" },
						"name like ?",
						new String[] { str },
						null, null, " id desc");
			}		

			return mCursor;
		}
		return null;
	}
	
	/**
	 * An unconditional delete that empties the whole table.
	 */
	public void empty(String table){
		if(isExists(table)&&mWriteableDB!=null)
			mWriteableDB.delete(table, null, null);
	}
	
	/**
	 * Contact rows are keyed by phone and every other table by name. This name check ignores case,
	 * unlike isExists.
	 */
	public void delete(String table,String name){
		if(isExists(table)&&mWriteableDB!=null){
			String sql = null ;
			if(table.equalsIgnoreCase("RecentContactsTable")){
				sql = "delete from " + table + " where phone = ?";
			}
			else{
				sql = "delete from " + table + " where name = ?";
			}
			mWriteableDB.execSQL(sql, new Object[] { name });
		}
		
	}

	/**
	 * Counts rows by reading only the id column and closes its own cursor. The table name is not
	 * checked with isExists here.
	 */
	public int getCount(String table) {
		int nRowCount = 0;
	
		if(mReadableDB!=null){
			mCursor = mReadableDB.query(table, new String[]{"id"}, null, null,
					null, null, null);
			if (mCursor != null) {
				nRowCount = mCursor.getCount();
			}
			mCursor.close();
		}
		return  nRowCount;
	}

	/**
	 * Compares references, not text. Constants and string literals pass because Java interns them,
	 * while an equal name built at runtime is rejected.
	 */
	private boolean isExists(String table) {
		if (SeachHistory == table || CityHistory == table
				|| RoutePlanHistory == table || NaviHistory == table
				|| TrafficTable == table||TrafficStaticTable == table||RecentContactsHistory == table||CallBackMsgHistory == table){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes both handles and clears the helper and the singleton, so the next getInstance opens a
	 * fresh database. Instances already held keep using the nulled static handles.
	 */
	public void close() {
			if (mReadableDB != null && mReadableDB.isOpen()) {
				mReadableDB.close();
				mReadableDB = null;
			}
			if (mWriteableDB != null && mWriteableDB.isOpen()) {
				mWriteableDB.close();
				mWriteableDB = null;
			}
			if(mDBHelper!=null)
				mDBHelper = null;
			if(database!=null)
				database = null;
	}

	/**
	 * Returns true only when both handles exist and both are open.
	 */
	public boolean isOpen() {
		if (mReadableDB != null && mWriteableDB != null && mReadableDB.isOpen() && mWriteableDB.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Route rows are keyed by name, with a cap of 10 for RoutePlanHistory. Coordinates are put
	 * first, but nothing is written when the name is empty.
	 */
	public void insertRouteRecord(String table, HMIRouteHistory route) {

		ContentValues values = new ContentValues();
			values.put("startX", route.startX);
			values.put("startY", route.startY);
		values.put("destX", route.destX);
		values.put("destY", route.destY);
		if (route.name != null && route.name.length() > 0) {
			values.put("name", (String) route.name);

			mWriteableDB.delete(table, "name=?",
					new String[] { (String) route.name });

			int count = getCount(table);
			int max_num = 0;
			if (RoutePlanHistory == table) {
				max_num = MAX_NUM_ROUTE_HISTORY;
			}
			if (count >= max_num) {
				// 删除最先插入的一行
				String sql = "delete from " + table + " where id = (select id from "
						+ table + " limit 1)";
				mWriteableDB.execSQL(sql);
			}
			mWriteableDB.insert(table, null, values);
		}

	}

	/**
	 * Counts through query with an empty name, whose "%%" pattern matches every city row with a
	 * non-null name.
	 */
	public static int getCityHistoryCount(CMDataBaseQuery dataBase) {
		int nCount = 0;
		if (dataBase == null) {
			nCount = 0;
		} else {
			Cursor cursor = dataBase.query("CityHistoryTable", "");
			if (cursor != null) {
				nCount = cursor.getCount();
				cursor.close();
			}
		}

		return nCount;
	}
	
	/**
	 * The int id is widened to long and stored as cityID.
	 */
	public static void insertCityHistory(CMDataBaseQuery dataBase,int id ,String name){
		if(dataBase != null){
			dataBase.insert("CityHistoryTable",name ,id);
		}
	}

	/**
	 * 根据index位置返回该条目（表项）
	 * 
	 * @param dataBase
	 * @param index
	 * @return
	 */
	public static HMICityHistory getCityHistory(CMDataBaseQuery dataBase,int index) {
		// Positions follow "id desc", so index 0 is the latest city and an out-of-range index
		// returns null. item.id comes from cityID, and a failed column read is swallowed, leaving
		// the fields partly filled.
		HMICityHistory item = new HMICityHistory();
		Cursor cursor = null;
		if (dataBase == null) {
			item = null;
		} else {
			cursor = dataBase.query("CityHistoryTable", "");
			if (cursor == null) {
				item = null;
			} else {
				if(cursor.moveToPosition(index)){
					try {
						item.id = cursor.getInt(cursor.getColumnIndex("cityID"));
						item.name =cursor.getString(cursor.getColumnIndex("name"));
					} catch (final Exception e) {

					}					
				}else{
					item = null;
				}
				cursor.close();
			}
		}
		
		return item;
	}
	
	/**
	 * Always updates TrafficTable, whatever table is passed, matching the row whose date equals
	 * tablename.
	 */
	public void updateTraffic(String table,int tablename,long alltraffic,long wifi,long ontime){
		ContentValues cv = new ContentValues();  
		cv.put("date",tablename);
		cv.put("alltraffic",alltraffic);
		cv.put("wifi",wifi);
		cv.put("ontime",ontime);
		String[] arg =  {String.valueOf(tablename)};
		mWriteableDB.update("TrafficTable", cv ,"date=?", arg);
	}
	
	/**
	 * With no where clause, every row of table gets the new date and wingvalue. initTraffic seeds
	 * one such row.
	 */
	public void updateTrafficStatic(String table,int tablename,long wingvalue){
		ContentValues cv = new ContentValues();  
		cv.put("date",tablename);
		cv.put("wingvalue",wingvalue);
		mWriteableDB.update(table, cv, null, null);
	} 

	/**
	 * Sets kuid on every row whose kuid is currently 0.
	 */
	public void updateRecentContacts(String table,int kuid){
		ContentValues cv = new ContentValues(); 
		cv.put("kuid",kuid); 
		String[] arg =  {String.valueOf(0)};
		mWriteableDB.update(table, cv, "kuid=?", arg);
	} 
	
	/**
	 * Returns the rows whose date equals datetable, and the caller closes the cursor.
	 */
	public Cursor queryTraffic(String table,int datetable){
		String[] tableColumns = new String[] {
				"id",
				"date",
				"alltraffic",
				"wifi",
				"ontime"
				};	
		String whereClause  = "date=?";	
		String[]  whereArgs  = {String.valueOf(datetable)};
		String groupBy = null;
		String Having = null;
		String orderBy = null;
		return mReadableDB.query(table, tableColumns, whereClause, whereArgs, groupBy, Having,
				orderBy);
	}
	
	/**
	 * Seeds TrafficTable with dates 1 through 31 at zero and TrafficStaticTable with one row. Each
	 * seed happens only when its table is empty, so repeated calls add nothing.
	 */
	public void initTraffic(){
		 Cursor cursor = mReadableDB.query("TrafficTable", null, null, null, null, null, null); 
		 if((cursor!=null)&&(cursor.getCount()==0))
		 {
			 for(int i = 0; i< 31 ;i++){
				 ContentValues cv = new ContentValues();  
				 cv.put("date",i + 1);
				 cv.put("alltraffic",0);
				 cv.put("wifi",0);
				 cv.put("ontime",0);
				 mWriteableDB.insert("TrafficTable", null, cv);	
			 }
		 }
		 
		 cursor = mReadableDB.query("TrafficStaticTable", null, null, null, null, null, null); 
		 if((cursor!=null)&&(cursor.getCount()==0))
		 {			 
			 ContentValues cv = new ContentValues();  
			 cv.put("date",1);
			 cv.put("wingvalue",10);
			 mWriteableDB.insert("TrafficStaticTable", null, cv);	
		 }	 	
	}
	
	public void dropTraffic(){
		   // SQLite has no TRUNCATE; an unqualified DELETE empties the table
		   mWriteableDB.execSQL("DELETE FROM TrafficTable");
	}
}
