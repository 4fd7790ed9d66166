/*
 * Type holders for the truck module: a task id paired with work to run, and display text for each
 * limit-type index.
 */
package com.belbetra.nv.hy.base;

/**
 * 货车模块类型定义
 */
public class HyDefineT {

	/** 后台任务参数：uid 为路线任务ID(CalRParam.taskid)，func 为要执行的任务 */
	public static class MsgUParam {
		public long uid;
		public Runnable func;
	}

	/** 限行类型文字，按限行类型下标 */
	public static class HyLimitType {
		/**
		 * Several indices share the same text, so the text alone does not identify a type.
		 */
		public static final String[] szText = { "限行", "限高", "限宽", "限重", "限高", "限宽", "禁止货车通行",
				"交规限行", "分时段限行", "禁止转向", "禁止转向", "禁止转向", "禁止转向", "禁止转向", "禁止转向", "禁止转向",
				"禁止转向", "禁止转向", "禁止转向", "限轴重", "全天限行", "禁行", "多个限行" };
	}
}
