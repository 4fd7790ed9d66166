/*
 * Converts limit types between the hy numbering and HP values, and produces display text for
 * either; nCvtFlag is ignored by all three methods. getHpType and getHyType undo each other,
 * except that hy types 9 to 18 all become 64 and 64 converts back only to 9.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.base.HyDefineT;
import com.belbetra.nv.hy.listener.ItfSets;

/**
 * 提供转换类接口实现
 */
public class TranLimitType implements ItfSets.ITranLimitType {

	/**
	 * 限行类型转 HP 类型
	 */
	@Override
	public int getHpType(int hyType, int nCvtFlag) {
		// Unlisted hy types, such as 0 or 22, return 0.
		int typeFlag = 0;
		switch (hyType) {
		case 1:
			typeFlag = 128;
			break;
		case 2:
			typeFlag = 256;
			break;
		case 3:
			typeFlag = 8;
			break;
		case 4:
			typeFlag = 32;
			break;
		case 5:
			typeFlag = 16;
			break;
		case 6:
			typeFlag = 2;
			break;
		case 7:
			typeFlag = 512;
			break;
		case 8:
			typeFlag = 536870912;
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			typeFlag = 64;
			break;
		case 19:
			typeFlag = 1024;
			break;
		case 20:
			typeFlag = 268435456;
			break;
		case 21:
			typeFlag = 4;
			break;
		case 102:
			typeFlag = 1;
			break;
		}
		return typeFlag;
	}

	/**
	 * HP 类型转限行类型
	 */
	@Override
	public int getHyType(int hpType, int nCvtFlag) {
		// Only the listed HP values convert; any other value, such as 3, returns 0.
		int nLimitType = 0;
		switch (hpType) {
		case 1:
			nLimitType = 102;
			break;
		case 2:
			nLimitType = 6;
			break;
		case 4:
			nLimitType = 21;
			break;
		case 8:
			nLimitType = 3;
			break;
		case 16:
			nLimitType = 5;
			break;
		case 32:
			nLimitType = 4;
			break;
		case 64:
			nLimitType = 9;
			break;
		case 128:
			nLimitType = 1;
			break;
		case 256:
			nLimitType = 2;
			break;
		case 512:
			nLimitType = 7;
			break;
		case 1024:
			nLimitType = 19;
			break;
		case 268435456:
			nLimitType = 20;
			break;
		case 536870912:
			nLimitType = 8;
			break;
		}
		return nLimitType;
	}

	@Override
	public String getTypeText(int hyType, int nCvtFlag) {
		String viewText = "";
		int TYPE = 0;
		String szText[] = HyDefineT.HyLimitType.szText;
		TYPE = hyType;
		// Within the text table's range, the switch accepts both hy types and their HP values: 128
		// and 1 both give szText[1], and 16 and 5 both give szText[5]. An in-range value that is
		// not listed, such as 3, gets szText[0]. Cases like 102 or 128 are reached only when the
		// table has more entries than that value.
		if (TYPE >= 0 && TYPE < szText.length) {
			viewText = szText[0];
			switch (TYPE) {
			case 1:
				viewText = szText[1];
				break;
			case 2:
				viewText = szText[2];
				break;
			case 4:
				viewText = szText[4];
				break;
			case 5:
				viewText = szText[5];
				break;
			case 6:
				viewText = szText[6];
				break;
			case 7:
				viewText = szText[7];
				break;
			case 8:
				viewText = szText[8];
				break;
			case 9:
				viewText = szText[9];
				break;
			case 16:
				viewText = szText[5];
				break;
			case 19:
				viewText = szText[19];
				break;
			case 20:
				viewText = szText[20];
				break;
			case 21:
				viewText = szText[21];
				break;
			case 22:
				viewText = szText[22];
				break;
			case 32:
				viewText = szText[4];
				break;
			case 64:
				viewText = szText[9];
				break;
			case 102:
				viewText = szText[102];
				break;
			case 128:
				viewText = szText[1];
				break;
			case 256:
				viewText = szText[2];
				break;
			case 512:
				viewText = szText[7];
				break;
			case 1024:
				viewText = szText[19];
				break;
			case 268435456:
				viewText = szText[20];
				break;
			case 536870912:
				viewText = szText[8];
				break;
			}
		}else{
			// Out-of-range values fall back to fixed texts for 101 to 104 and otherwise to an
			// empty string, which covers every negative value. So 102 gets szText[102] when the
			// table is long enough, and the fixed text otherwise.
			viewText = (hyType==102)?"检查站":
				(hyType==101)?"窄路":
				(hyType==103)?"收费站":
				(hyType==104)?"省界收费站":""; 
		}
		return viewText;
	}
}
