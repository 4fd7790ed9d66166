/*
 * Bundles the view rectangle's two corners and three query option flags for
 * CldKUser.getViewFellow; the constructor copies each argument straight into its matching public
 * field.
 */
package com.belbetra.kclan.ku;

/**
 * <p>
 * Title: CldViewFellowParam.java
 * </p>
 * <p>
 * Description: 视野内K友查询参数
 * </p>
 */
public class CldViewFellowParam {
	/** 视野左上角 */
	public long LeftTopX;
	public long LeftTopY;
	/** 视野右下角 */
	public long RightBottomX;
	public long RightBottomY;
	/** 查询选项 */
	public long Flag1;
	public long Flag2;
	public long Flag3;

	public CldViewFellowParam(long leftTopX, long leftTopY, long rightBottomX, long rightBottomY,
			long flag1, long flag2, long flag3) {
		LeftTopX = leftTopX;
		LeftTopY = leftTopY;
		RightBottomX = rightBottomX;
		RightBottomY = rightBottomY;
		Flag1 = flag1;
		Flag2 = flag2;
		Flag3 = flag3;
	}
}
