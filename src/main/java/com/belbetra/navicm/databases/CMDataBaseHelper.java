/*
 * Creates the app's local SQLite database. On first creation it runs the two user-table statements
 * and then each statement in the shared table list. A version upgrade changes nothing. The table
 * statements are also exposed through a static getter so other code can read or run them.
 */
package com.belbetra.navicm.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CMDataBaseHelper extends SQLiteOpenHelper
{
	public static final String SQLITE_NAME = "sqlite_user";
	public static final int SQLITE_CURRENT_VERSION = 2;
	
	/**
	 * Each statement uses "if not exists", so running the list again on an existing file leaves
	 * present tables untouched. Types such as long and varchar(n) are accepted through SQLite type
	 * affinity, and the lengths are not enforced.
	 */
	private static final String[] tables = new String[]{
		"create table if not exists SeachHistoryTable (id integer primary key autoincrement,"   
		+ "name varchar(64) not null,firstname varchar(20) not null)",
		"create table if not exists CityHistoryTable ("
		+ "id integer primary key autoincrement,"
		+ "cityID integer," 
        + "name varchar(64) not null)",
        "create table if not exists CallBackMsgTable (id integer primary key autoincrement,"   
        + "name varchar(64) not null)",
        "create table if not exists RecentContactsTable (id integer primary key autoincrement,"   
        + "phone varchar(15) not null,name varchar(64),kuid long ,date long)",
        "create table if not exists RoutePlanHistoryTable ("
        + "id integer primary key autoincrement,"
        + "started varchar(64) not null,"
        + "destination varchar(64) not null,"
        + "throughto varchar(64) not null,"
        + "startX long,"
        + "startY long,"
        + "throughX long,"
        + "throughY long, "
        + "destX long,"
        + "destY long,"
        + "routecondition integer,"
        + "time varchar(64) not null)",
        "create table if not exists NaviHistoryTable("
        + "id integer primary key autoincrement,"
        + "name varchar(64) not null,"
        + "naviX long,"
        + "naviY long,"
        + "poiCategory integer)",
        "create table if not exists GroupTable (teamid integer,"   
        + "teamname varchar(20) not null,"
        + "owerid integer,"
        + "endtime integer,"
        + "maxnum integer,"
        + "count integer,"
        + "teamtype integer,"
        + "teamin integer)",
        "create table if not exists TrafficTable ("
        + "id integer primary key autoincrement,"
        + "date integer,"
        + "alltraffic long," 
        + "wifi long," 
        + "ontime long)",
        "create table if not exists TrafficStaticTable ("
        + "id integer primary key autoincrement,"
        + "date integer,"
        + "wingvalue integer)"        
	};
	
	/**
	 * Unlike the table list, these statements lack "if not exists", so they throw if user1 or
	 * user2 already exists. Only onCreate runs them, through doCreateUsers.
	 */
	private final String[] users = new String[]{
		"create table user1 (id integer primary key autoincrement,"  
		+ "name varchar(20) not null)",
		"create table user2 (id integer primary key autoincrement,"
        + "name varchar(20) not null)"
	};

	public CMDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	private void doCreateUsers(SQLiteDatabase db)
	{
		for (int i = 0; i < users.length; i++)
		{
			db.execSQL(users[i]);
		}
	}
	
	private void doCreateTables(SQLiteDatabase db)
	{
		for (int i = 0; i < tables.length; i++)
		{
			db.execSQL(tables[i]);
		}
	}
	
	/**
	 * Returns the shared array itself rather than a copy, so a caller writing into it changes what
	 * onCreate would execute.
	 */
	public static final String[] getTables()
	{
		return tables;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		doCreateUsers(db);
		// Runs after doCreateUsers, so a failure in a user statement stops the history and traffic
		// tables from being created.
		doCreateTables(db);
	}

	/**
	 * Left empty, so a statement later added to the tables list is not run for a database file
	 * that already exists at an older version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

}
