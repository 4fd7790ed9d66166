/*
 * Opens the SQLite database through SQLiteOpenHelper. It holds two schema lists: createTable,
 * which onCreate runs once when the file is first made, and notExistCreateTable, which
 * DatabaseAssist runs on every construction. onUpgrade only prints a message, so a version change
 * alters no tables.
 */
package com.cynolor.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * These tables, user1 and user2, are created only when the database file is new.
	 */
	private  final String[] createTable={
			"create table user1 (id integer primary key autoincrement," +
				"name varchar(20) not null)",
			   
			"create table user2 (id integer primary key autoincrement," +
				   "name varchar(20) not null)",
		};
	/**
	 * Entries are run by index from DatabaseAssist: 0 creates the search history, 1 the city
	 * history with cityID, and 2 GroupTable. Because of "if not exists", running them again does
	 * nothing.
	 */
	public final String[] notExistCreateTable={
			"create table if not exists SeachHistoryTable (id integer primary key autoincrement," +
			"name varchar(20) not null)",
			   
			"create table if not exists CityHistoryTable (id integer primary key autoincrement," +
			   "cityID integer,"+
			   "name varchar(20) not null)",
			   
			"create table if not exists GroupTable (teamid integer," +
			   "teamname varchar(20) not null,"+
			   "owerid integer,"+
			   "endtime integer,"+
			   "maxnum integer,"+
			   "count integer,"+
			   "teamtype integer,"+
			   "teamin integer)",
		};
	   
	public DatabaseHelper(Context context, String name,
			  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The loop bound of 2 must match the length of createTable.
		for(int i=0;i<2;i++)
			db.execSQL(createTable[i]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("upgrate a database");
	
	}

}
