/*
 * Keeps two capped name histories, search and city, in the SQLite file "sqlite_user" through
 * DatabaseHelper. The constructor opens readable and writable handles and creates the three tables
 * if they are missing. Each insert first removes an equal name and then trims one row when the
 * table is full. Lookups are substring matches. Every public method except getCount checks the
 * table name against the two history names by reference.
 */
package com.cynolor.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAssist {
	/**
	 * isInTables and INSERT compare against these fields with ==, so callers must pass these exact
	 * String instances or identical literals. An equal string built at runtime is rejected or
	 * treated as the city table.
	 */
	public final String SeachHistory = "SeachHistoryTable";
	public final String CityHistory="CityHistoryTable";
  
	/**
	 * These caps allow 20 search entries and 3 city entries.
	 */
	private final int SeachHistory_MAXNUM = 20;
	private final int CityHistory_MAXNUM = 3; 
	 
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase readableDB = null;
	private SQLiteDatabase writeableDB = null;
	private Cursor cursor = null;
          
	
	public DatabaseAssist(Context context){
		dbHelper = new DatabaseHelper(context,"sqlite_user",null,1);
		readableDB = dbHelper.getReadableDatabase();
		writeableDB = dbHelper.getWritableDatabase();
		writeableDB.execSQL(dbHelper.notExistCreateTable[0]);
		writeableDB.execSQL(dbHelper.notExistCreateTable[1]);
		writeableDB.execSQL(dbHelper.notExistCreateTable[2]);
	}
	
	public void insert(String tableName ,String name){

		if(isInTables(tableName))
			INSERT(tableName,name,0);
	}
	
	public void insert(String tableName ,String name,long cityID){
		if(isInTables(tableName))
			INSERT(tableName,name,cityID);
	}
	
	
	/**
	 * Deleting the equal name first keeps names unique and moves a repeated name to a new row. For
	 * example, if the search table holds 20 rows and "A" is new, the count is 20, which is at
	 * least 20, so the first row that "limit 1" returns is deleted and "A" is inserted, which
	 * leaves 20 rows. Only the city table stores key as cityID.
	 */
	public void INSERT(String tableName ,String name,long key){
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		writeableDB.delete(tableName, "name=?", new String[]{name});
		int num = 0; 
		num = getCount(tableName);
		int nORSeachRecorder = 0;
		if(SeachHistory == tableName){
			nORSeachRecorder = SeachHistory_MAXNUM;
		}else{
			nORSeachRecorder = CityHistory_MAXNUM;
			cv.put("cityID",key);
		}
		if(num >= nORSeachRecorder){
			String deleteFirst = "delete from "+tableName+" where id = " +
							"(select id from "+tableName+" limit 1)";
			writeableDB.execSQL(deleteFirst);
		}
		writeableDB.insert(tableName, null, cv);
		   
	}
      
	/**
	 * Returns null for an unknown table. The name is wrapped in % signs for a substring match, and
	 * the returned cursor is left on its last row, so the caller reads it backwards and closes it.
	 */
	public Cursor query(String tablename,String name){
		if(!isInTables(tablename))
			return null;
		name = "%"+name+"%";
		cursor = readableDB.query(tablename,
				  					new String[] {"*"},
				  					"name like ?",
				  					new String[]{name},
									null,null, null);
		cursor.moveToLast();
		return cursor;
	}
	
	public void delete(String tableName){
		if(isInTables(tableName))
			writeableDB.delete(tableName, null, null);
	}
	
	public void deleteItem(String tableName,String item){
		if(isInTables(tableName)){
			String sql = "delete from "+tableName+" where name = ?";
			writeableDB.execSQL(sql, new Object[]{item});
		}
	}

	
	
	/**
	 * Counts rows by stepping through every id, and closes its own cursor before returning.
	 */
	public int getCount(String tablename){
		  
		int count = 0;
		cursor = readableDB.query(tablename,
									new String[] {"id"}, null, null,
									null,null, null);
		while (cursor.moveToNext()) 
			count++;
		cursor.close();
		return count;
	}

	
	
	private boolean isInTables(String arg){
		 if(SeachHistory == arg || CityHistory == arg){
			 return true;
		 }else return false;
		
	}
	
	/**
	 * Both handles come from the same helper and are closed together, so the object cannot be used
	 * afterwards.
	 */
	public void closeDatabase(){

		readableDB.close();
		writeableDB.close();
	}
	
	
}
