/*
 * Plain data holder: a list of named entries, each carrying key/value items with two boolean
 * flags, one for editable and one for required.
 */
package com.belbetra.cm.ui.feedback.util;

import java.util.List;

public class BusinessTypeBean {
	
	public List<TypeBean> cat;
	
	public class TypeBean {
		public String mSubName; // 名字
		public List<ExtraItem> ExtraItem;

		public class ExtraItem {
			public String mBusKey;
			public String mBusValue;
			public boolean isEdit;// 是否是编辑
			public boolean isMust;// 是否是必填
		}
	}
}
