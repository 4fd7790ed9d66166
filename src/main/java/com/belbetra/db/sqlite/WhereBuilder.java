package com.belbetra.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of conditions joined by AND, e.g. {@code b("kuid", "=", 5).and("msgtype", "=", 0)}.
 * Values are kept apart from the SQL and bound as parameters.
 */
public class WhereBuilder {

	private final StringBuilder mSql = new StringBuilder();
	private final List<String> mArgs = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** An empty clause, which matches every row. */
	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (mSql.length() > 0)
			mSql.append(" AND ");
		mSql.append('"').append(columnName).append('"');
		if (value == null) {
			mSql.append("!=".equals(op) ? " IS NOT NULL" : " IS NULL");
		} else {
			mSql.append(' ').append(op).append(" ?");
			mArgs.add(toArg(value));
		}
		return this;
	}

	WhereBuilder and(WhereBuilder where) {
		if (where == null || where.isEmpty())
			return this;
		if (mSql.length() > 0)
			mSql.append(" AND ");
		mSql.append('(').append(where.mSql).append(')');
		mArgs.addAll(where.mArgs);
		return this;
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? "1" : "0";
		return String.valueOf(value);
	}

	public boolean isEmpty() {
		return mSql.length() == 0;
	}

	public String toSql() {
		return mSql.toString();
	}

	public String[] getArgs() {
		return mArgs.toArray(new String[mArgs.size()]);
	}
}
