/*
 * Checked exception for invalid search arguments; callers must catch or declare it.
 */
package com.belbetra.mapapi.search.exception;

/**
 * 搜索参数不合法
 */
public class IllegalSearchArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalSearchArgumentException(String message) {
        super(message);
    }
}
