// Stands in for the native navigation engine's Java binding (HPSubscribeAPI, the store of traffic
// subscriptions); it keeps the subscriptions added, in memory.
package hmi.packages;

import java.util.ArrayList;

public class HPSubscribeAPI {
	public static class HPSSBItem {
		public int lID;
		public short iType;
		public int lCityID;
		public int lDistrictID;
		public String uiName;
		public HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
	}

	private final ArrayList<HPSSBItem> mItems = new ArrayList<HPSSBItem>();

	public int getCount() {
		return mItems.size();
	}

	public int getItem(int index, HPSSBItem item) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		HPStructs.copy(mItems.get(index), item);
		return 0;
	}

	public int add(HPSSBItem item) {
		HPSSBItem copy = new HPSSBItem();
		HPStructs.copy(item, copy);
		mItems.add(copy);
		return 0;
	}

	public int delete(int index) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		mItems.remove(index);
		return 0;
	}

	/** The subscriptions are kept in memory; there is no file to write or read. */
	public int save() {
		return 0;
	}

	public int reload() {
		return 0;
	}

	public int update(String path, int flags) {
		return 0;
	}
}
