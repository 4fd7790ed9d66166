/*
 * Reflection maps each entity class once into a Table, which is cached for all instances, and each
 * DbUtils instance runs CREATE TABLE IF NOT EXISTS for it on first use. An existing table is never
 * altered, so fields added later get no column unless the table is dropped or handled in the
 * upgrade listener. The public save, delete, find and count methods all go through table(), then
 * build SQL with quoted names and bound values. Saves use INSERT OR REPLACE keyed on the @Id
 * column. Transactions are used only after configAllowTransaction(true); without it each statement
 * commits on its own.
 */
package com.belbetra.db.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.log.CldLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A store of entity objects in SQLite. Each entity class has one table, made on first use, named
 * after the class; its columns are the {@link Id} field and the {@link Column} fields.
 */
public class DbUtils {

	public interface DbUpgradeListener {
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	/** How one entity class maps to its table. */
	private static class Table {
		String name;
		Field id;
		String idColumn;
		boolean autoIncrement;
		List<Field> fields = new ArrayList<Field>();
		List<String> columns = new ArrayList<String>();
	}

	/**
	 * Shared by every instance and thread and guarded by synchronizing on the map itself; a
	 * mapping depends only on the class.
	 */
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase mDatabase;
	/**
	 * Kept per instance because each database file needs its own CREATE. dropTable removes the
	 * name so the next use creates the table again.
	 */
	private final Set<String> mCreatedTables = new HashSet<String>();
	private boolean mDebug = false;
	private boolean mAllowTransaction = false;

	private DbUtils(Context context, String dbName) {
		mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context, dbName);
	}

	/** Opens the database and brings it to the version, calling the listener if it was older. */
	public static DbUtils create(Context context, String dbName, int version,
			DbUpgradeListener listener) {
		DbUtils db = new DbUtils(context, dbName);
		int oldVersion = db.mDatabase.getVersion();
		// A new database reports version 0, so it is stamped with the requested version without
		// calling the listener. Stored 2 and requested 3 calls onUpgrade(db, 2, 3) and then sets
		// 3. A lower requested version also calls the listener, with the older number first.
		if (oldVersion != version) {
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, version);
			}
			db.mDatabase.setVersion(version);
		}
		return db;
	}

	public DbUtils configDebug(boolean debug) {
		mDebug = debug;
		return this;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		mAllowTransaction = allowTransaction;
		return this;
	}

	/**
	 * The replace writes every mapped column, so a field left null overwrites the stored value
	 * with NULL.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			beginTransaction();
			save(entity);
			setTransactionSuccessful();
		} finally {
			// Ending without setTransactionSuccessful rolls back when save throws.
			endTransaction();
		}
	}

	/**
	 * With transactions on, a failure on any entity rolls back the earlier ones in the list; with
	 * them off, the earlier saves stay.
	 */
	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null)
			return;
		try {
			beginTransaction();
			for (Object entity : entities) {
				save(entity);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	public void delete(Object entity) throws DbException {
		if (entity == null)
			return;
		Table table = table(entity.getClass());
		try {
			// Only the key decides which row goes; the other fields are ignored. A Boolean key is
			// matched as "1" or "0" through toDbValue.
			Object id = table.id.get(entity);
			log("DELETE FROM " + table.name + " WHERE " + table.idColumn + "=" + id);
			mDatabase.delete(quote(table.name), quote(table.idColumn) + "=?",
					new String[] { String.valueOf(toDbValue(id)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table table = table(entityType);
		try {
			// A null or empty condition passes a null clause, which SQLiteDatabase.delete takes as
			// all rows; deleteAll(Class) relies on this.
			String clause = (where == null || where.isEmpty()) ? null : where.toSql();
			log("DELETE FROM " + table.name + " WHERE " + clause);
			mDatabase.delete(quote(table.name), clause, clause == null ? null : where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null)
			return;
		try {
			beginTransaction();
			for (Object entity : entities) {
				delete(entity);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		try {
			log("DROP TABLE " + table.name);
			mDatabase.execSQL("DROP TABLE IF EXISTS " + quote(table.name));
			mCreatedTables.remove(table.name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// All columns are selected, and read then matches each field to its column by name.
			cursor = query(table, "*", selector);
			while (cursor.moveToNext()) {
				result.add((T) read(table, selector.getEntityType(), cursor));
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		// The limit is set on the caller's selector itself, so reusing that selector afterwards
		// keeps LIMIT 1.
		List<T> result = findAll(selector.limit(1));
		return result.isEmpty() ? null : result.get(0);
	}

	public long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	public long count(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		Cursor cursor = null;
		try {
			cursor = query(table, "COUNT(*)", selector);
			// COUNT(*) always yields one row; the 0 is only a fallback.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private Cursor query(Table table, String what, Selector selector) {
		WhereBuilder where = selector.getWhere();
		StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ")
				.append(quote(table.name));
		if (!where.isEmpty())
			sql.append(" WHERE ").append(where.toSql());
		sql.append(selector.getOrderAndLimit());
		log(sql.toString());
		// The arguments bind positionally, in the order the conditions were added.
		return mDatabase.rawQuery(sql.toString(), where.getArgs());
	}

	/** Inserts the entity, or replaces the row with its key; a new database key is set back. */
	private void save(Object entity) throws DbException {
		if (entity == null)
			return;
		Table table = table(entity.getClass());
		try {
			Object id = table.id.get(entity);
			// An auto-increment key of 0 means the entity is not yet stored: the key column is
			// left out and SQLite assigns it. A nonzero key is written, so the row holding that
			// key is replaced. A null Integer or Long key throws NullPointerException, which is
			// wrapped as DbException.
			boolean newKey = table.autoIncrement && ((Number) id).longValue() == 0;
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			for (int i = 0; i < table.fields.size(); i++) {
				Field field = table.fields.get(i);
				if (newKey && field == table.id)
					continue;
				if (values.size() > 0) {
					columns.append(", ");
					marks.append(", ");
				}
				// i indexes fields and columns together, because map() fills both lists in step.
				columns.append(quote(table.columns.get(i)));
				marks.append('?');
				values.add(toDbValue(field.get(entity)));
			}
			String sql = "INSERT OR REPLACE INTO " + quote(table.name) + " (" + columns
					+ ") VALUES (" + marks + ")";
			log(sql + " " + values);
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			try {
				for (int i = 0; i < values.size(); i++) {
					// Statement parameter positions start at 1.
					bind(statement, i + 1, values.get(i));
				}
				// executeInsert returns the new rowid, or -1 on failure. The DbException thrown
				// for -1 is not caught by the handlers below and reaches the caller as is.
				long rowId = statement.executeInsert();
				if (rowId == -1)
					throw new DbException("save failed: " + table.name);
				// The key column is an INTEGER PRIMARY KEY, so the rowid is the key. A new row 7
				// sets the id field to 7, narrowed with (int) for int and Integer fields.
				if (newKey) {
					if (table.id.getType() == int.class || table.id.getType() == Integer.class)
						table.id.set(entity, (int) rowId);
					else
						table.id.set(entity, rowId);
				}
			} finally {
				statement.close();
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			// SQLiteException and the cast failures are runtime exceptions, so this turns them
			// into the checked DbException.
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		// Booleans arrive here already as 1 or 0 through toDbValue and bind as longs. Any other
		// object binds as its toString text.
		if (value == null)
			statement.bindNull(index);
		else if (value instanceof Float || value instanceof Double)
			statement.bindDouble(index, ((Number) value).doubleValue());
		else if (value instanceof Number)
			statement.bindLong(index, ((Number) value).longValue());
		else if (value instanceof byte[])
			statement.bindBlob(index, (byte[]) value);
		else
			statement.bindString(index, value.toString());
	}

	private static Object toDbValue(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		return value;
	}

	private static Object read(Table table, Class<?> entityType, Cursor cursor) throws Exception {
		// Entities need a no-argument constructor of any visibility; without one, findAll throws
		// DbException wrapping NoSuchMethodException.
		Constructor<?> constructor = entityType.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object entity = constructor.newInstance();
		for (int i = 0; i < table.fields.size(); i++) {
			int index = cursor.getColumnIndex(table.columns.get(i));
			// A missing or NULL column leaves the field at the value the constructor gave it.
			if (index < 0 || cursor.isNull(index))
				continue;
			Field field = table.fields.get(i);
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class)
				field.set(entity, cursor.getInt(index));
			else if (type == long.class || type == Long.class)
				field.set(entity, cursor.getLong(index));
			else if (type == short.class || type == Short.class)
				field.set(entity, cursor.getShort(index));
			else if (type == byte.class || type == Byte.class)
				field.set(entity, (byte) cursor.getInt(index));
			else if (type == boolean.class || type == Boolean.class)
				field.set(entity, cursor.getInt(index) != 0);
			else if (type == float.class || type == Float.class)
				field.set(entity, cursor.getFloat(index));
			else if (type == double.class || type == Double.class)
				field.set(entity, cursor.getDouble(index));
			else if (type == byte[].class)
				field.set(entity, cursor.getBlob(index));
			else
				field.set(entity, cursor.getString(index));
		}
		return entity;
	}

	/** The mapping of the class, with its table made in this database if it is not there yet. */
	private Table table(Class<?> entityType) throws DbException {
		Table table;
		// The mapping is built once per class and cached.
		synchronized (TABLES) {
			table = TABLES.get(entityType);
			if (table == null) {
				table = map(entityType);
				TABLES.put(entityType, table);
			}
		}
		// Only the check holds the lock. Two threads may both run the CREATE below; IF NOT EXISTS
		// makes the second one harmless.
		synchronized (mCreatedTables) {
			if (mCreatedTables.contains(table.name)) {
				return table;
			}
		}
		// Made outside the lock: a thread in a transaction holds the database while it waits for the lock.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(table.name)).append(" (");
		for (int i = 0; i < table.fields.size(); i++) {
			Field field = table.fields.get(i);
			if (i > 0)
				sql.append(", ");
			sql.append(quote(table.columns.get(i))).append(' ')
					.append(sqlType(field.getType()));
			if (field == table.id) {
				sql.append(" PRIMARY KEY");
				// AUTOINCREMENT is valid only on an INTEGER PRIMARY KEY. autoIncrement is true
				// only for int and long keys, which sqlType maps to INTEGER.
				if (table.autoIncrement)
					sql.append(" AUTOINCREMENT");
			}
		}
		sql.append(')');
		try {
			log(sql.toString());
			mDatabase.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
		synchronized (mCreatedTables) {
			mCreatedTables.add(table.name);
		}
		return table;
	}

	private static Table map(Class<?> entityType) throws DbException {
		Table table = new Table();
		// For example, a.b.Outer$Inner becomes the table a_b_Outer_Inner.
		table.name = entityType.getName().replace('.', '_').replace('$', '_');
		// Walks from the class up through its superclasses, so the subclass's fields come first. A
		// field with both @Id and @Column takes the @Column name.
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				Column column = field.getAnnotation(Column.class);
				boolean isId = field.isAnnotationPresent(Id.class);
				if (column == null && !isId)
					continue;
				field.setAccessible(true);
				String name = (column != null) ? column.column() : field.getName();
				table.fields.add(field);
				table.columns.add(name);
				if (isId) {
					table.id = field;
					table.idColumn = name;
					Class<?> type = field.getType();
					// A key marked @NoAutoIncrement, or one of a non-integer type such as String,
					// must be supplied by the application.
					table.autoIncrement = !field.isAnnotationPresent(NoAutoIncrement.class)
							&& (type == int.class || type == Integer.class
									|| type == long.class || type == Long.class);
				}
			}
		}
		// Every entity class needs an @Id field; without one, each call on that class throws.
		if (table.id == null)
			throw new DbException("no @Id field in " + entityType.getName());
		return table;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class)
			return "TEXT";
		if (type == byte[].class)
			return "BLOB";
		if (type == float.class || type == Float.class || type == double.class
				|| type == Double.class)
			return "REAL";
		// Everything else maps to INTEGER, including boolean, short and byte.
		return "INTEGER";
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private void log(String sql) {
		if (mDebug)
			CldLog.d("DbUtils", sql);
	}

	private void beginTransaction() {
		// When transactions are off, begin, success and end are all no-ops.
		if (mAllowTransaction)
			mDatabase.beginTransaction();
	}

	private void setTransactionSuccessful() {
		if (mAllowTransaction)
			mDatabase.setTransactionSuccessful();
	}

	private void endTransaction() {
		if (mAllowTransaction)
			mDatabase.endTransaction();
	}
}
