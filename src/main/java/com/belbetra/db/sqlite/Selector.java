/*
 * Collects conditions in a WhereBuilder, plus ORDER BY terms and a row limit, for one entity
 * class. DbUtils.query reads getWhere for the WHERE text and its bound values, then appends
 * getOrderAndLimit. Every builder method returns this for chaining.
 */
package com.belbetra.db.sqlite;

/** A query on the table of one entity class: conditions, order and row limit. */
public class Selector {

	private final Class<?> mEntityType;
	/**
	 * Starts empty, so a selector with no conditions matches every row.
	 */
	private final WhereBuilder mWhere = WhereBuilder.b();
	private final StringBuilder mOrderBy = new StringBuilder();
	/**
	 * A value of -1 means no LIMIT clause. limit(0) gives LIMIT 0 and returns no rows.
	 */
	private int mLimit = -1;

	private Selector(Class<?> entityType) {
		mEntityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * Same as and: calling where twice adds both conditions joined by AND instead of replacing the
	 * first.
	 */
	public Selector where(String columnName, String op, Object value) {
		return and(columnName, op, value);
	}

	public Selector where(WhereBuilder where) {
		return and(where);
	}

	public Selector and(String columnName, String op, Object value) {
		mWhere.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		mWhere.and(where);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		if (mOrderBy.length() > 0)
			mOrderBy.append(", ");
		// For example, orderBy("time", true).orderBy("id") gives "time" DESC, "id" ASC, in the
		// order the calls were made.
		mOrderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		mLimit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return mEntityType;
	}

	public WhereBuilder getWhere() {
		return mWhere;
	}

	/** The ORDER BY and LIMIT part of the query, or "". */
	public String getOrderAndLimit() {
		StringBuilder sql = new StringBuilder();
		if (mOrderBy.length() > 0)
			sql.append(" ORDER BY ").append(mOrderBy);
		if (mLimit >= 0)
			sql.append(" LIMIT ").append(mLimit);
		return sql.toString();
	}
}
