package com.belbetra.kclan.jtype;

/**
 * <p>
 * Title: JLongObject.java
 * </p>
 * <p>
 * Description: 长整型对象
 * </p>
 */
public class JLongObject {
	private long value;

	/**
	 * 创建JLongObject对象
	 * @param lval 长整型值内容
	 */
	public JLongObject(long lval) {
		this.value = lval;
	}

	/**
	 * 获取长整型值
	 * @return 长整型值
	 */
	public long getLong() {
		return value;
	}

	/**
	 * 设置长整型值
	 * @param lval 长整型值内容
	 */
	public void setLong(long lval) {
		this.value = lval;
	}

	@Override
	public boolean equals(Object arg0) {
		// True only for another JLongObject that holds the same value. null and any other type
		// give false.
		if (arg0 instanceof JLongObject && value == ((JLongObject) arg0).value) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Gives the plain decimal form, for example 42 becomes "42".
		return value + "";
	}
}
