/*
 * Checked exception that DbUtils throws, either carrying its own message or wrapping the
 * underlying failure.
 */
package com.belbetra.db.utils;

/** A failed database operation. */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
