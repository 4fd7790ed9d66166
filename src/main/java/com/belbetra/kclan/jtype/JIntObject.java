package com.belbetra.kclan.jtype;

/**
 * <p>
 * Title: JIntObject.java
 * </p>
 * <p>
 * Description: 整型对象,供JNI输出参数使用
 * </p>
 */
public class JIntObject {
	private int value;

	/**
	 * 创建JIntObject对象
	 * @param ival 整型值内容
	 */
	public JIntObject(int ival) {
		this.value = ival;
	}

	/**
	 * 获取整型值
	 * @return 整型值
	 */
	public int getInt() {
		return value;
	}

	/**
	 * 设置整型值(C层填写输出值)
	 * @param ival 整型值内容
	 */
	public void setInt(int ival) {
		this.value = ival;
	}

	@Override
	public String toString() {
		return value + "";
	}
}
