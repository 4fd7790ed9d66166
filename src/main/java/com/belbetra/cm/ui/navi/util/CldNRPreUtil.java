/*
 * Stores which fuel-station and ATM brand filters the user has checked, one database row per brand
 * name, and rebuilds the full checklist from fixed name tables. mTypeDetail holds, at each index
 * of mType, the brands under that parent, so mTypeDetail[1] lists the banks under "ATM".
 * savePreference replaces earlier rows for a name, and every reader queries by name or parent with
 * a cap of 100 rows. Database errors are printed and then treated as if no rows matched.
 */
package com.belbetra.cm.ui.navi.util;

import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;

import java.util.ArrayList;
import java.util.List;

public class CldNRPreUtil {
	
	public static final String[] mType = { "加油站", "ATM" };
	public static final String[][] mTypeDetail = {
			{ "中石化", "中石油", "壳牌" },
			{ "工商银行", "农业银行", "中国银行", "建设银行", "交通银行", "招商银行",
					"邮政储蓄银行" } };

	/**
	 * Deletes every stored row with the same typeName before saving, so each name keeps one row;
	 * if the lookup throws, old rows stay and the new row is still saved.
	 */
	public static void savePreference(TypeDetailBean typeName) {

		try {
			List<TypeDetailBean> findAll = CldDbUtils.getDbInstance().findAll(
					Selector.from(TypeDetailBean.class)
							.where("typeName", "=", typeName.getTypeName())
							.limit(100));
			if (findAll != null && findAll.size() > 0) {
				for (int i = 0; i < findAll.size(); i++) {
					CldDbUtils.delete(findAll.get(i));
				}
			}

		} catch (DbException e) {
			e.printStackTrace();

		}

		CldDbUtils.save(typeName);

	}

	/**
	 * Returns the mType entry at the index of the row holding typeName, or "" when no row holds
	 * it; for example "建设银行" gives "ATM". The loop never breaks, so a name found in two rows would
	 * take the later parent.
	 */
	public static String getParentTypeName(String typeName) {
		String parentTypeName = "";
		for (int i = 0; i < mTypeDetail.length; i++) {
			for (int j = 0; j < mTypeDetail[i].length; j++) {
				if (mTypeDetail[i][j].equals(typeName)) {

					parentTypeName = mType[i];
				}
			}
		}
		return parentTypeName;
	}

	/**
	 * 获取被勾选的分类
	 * 
	 * @param parentName
	 */
	public static List<String> getSelectType(String parentName) {
		// Collects the names of checked rows stored under parentName; no rows or a database error
		// give an empty list.
		List<String> typeList = new ArrayList<String>();
		try {

			List<TypeDetailBean> findAll = CldDbUtils.getDbInstance().findAll(
					Selector.from(TypeDetailBean.class)
							.where("parentName", "=", parentName).limit(100));
			if (findAll != null && findAll.size() > 0) {
				for (int i = 0; i < findAll.size(); i++) {
					if (findAll.get(i).isChecked) {
						typeList.add(findAll.get(i).getTypeName());
					}

				}
			}

		} catch (DbException e) {
			e.printStackTrace();

		}
		return typeList;
	}

	/**
	 * 根据类型返回是否被选中
	 */
	public static boolean isPreferenceChecked(String typeName) {

		// True when any stored row for the name is checked; a name never saved has no row and so
		// reads as unchecked.
		boolean isChecked = false;
		try {

			List<TypeDetailBean> findAll = CldDbUtils.getDbInstance().findAll(
					Selector.from(TypeDetailBean.class)
							.where("typeName", "=", typeName).limit(100));
			if (findAll == null) {
				return isChecked;
			}
			if (findAll.size() <= 0) {
				return isChecked;
			}

			for (int i = 0; i < findAll.size(); i++) {
				if (findAll.get(i).isChecked) {
					isChecked = true;
				}
			}

		} catch (DbException e) {
			e.printStackTrace();

		}
		return isChecked;
	}

	/**
	 * 获得所有分类
	 */
	public static List<TypeDetailBean> getAllTypeList() {

		// Builds one bean per brand in table order, ten in all (three plus seven), running one
		// query per brand; the id of each bean is never set.
		List<TypeDetailBean> allTypeList = new ArrayList<TypeDetailBean>();

		for (int i = 0; i < mTypeDetail.length; i++) {
			for (int j = 0; j < mTypeDetail[i].length; j++) {

				String typeName = mTypeDetail[i][j];
				TypeDetailBean mTypeDetailBean = new TypeDetailBean();
				mTypeDetailBean.setChecked(isPreferenceChecked(typeName));
				mTypeDetailBean.setTypeName(typeName);
				mTypeDetailBean.setParentName(getParentTypeName(typeName));
				allTypeList.add(mTypeDetailBean);

			}
		}
		return allTypeList;

	}

	/**
	 * 偏好类型数据库
	 */
	public static class TypeDetailBean {

		/**
		 * id
		 */
		@Id
		@Column(column = "id")
		private int id;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * 父类的名字
		 */
		@Column(column = "parentName")
		private String parentName;

		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		/**
		 * 本类的名字
		 */

		@Column(column = "typeName")
		private String typeName;

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}

		/**
		 * 是否被勾选
		 */

		@Column(column = "isChecked")
		private boolean isChecked;

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

	}
}
