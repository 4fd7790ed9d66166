// Stands in for the native navigation engine's Java binding (HPOffenUsedAPI, the often-used places
// such as home (0) and company (1)); it keeps the slots set, in memory.
package hmi.packages;

import java.util.HashSet;
import java.util.Set;

public class HPOffenUsedAPI {
	public static class HPOffenUsedItem {
		public String uiName;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();

		public String getName() {
			return uiName;
		}

		public void setName(String v) {
			uiName = v;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPDefine.HPWPoint v) {
			point = v;
		}
	}

	/** Number of slots (iMaxOfOffenUsedItems of the start-up parameters). */
	static final int SLOTS = 8;

	private final HPOffenUsedItem[] mItems = new HPOffenUsedItem[SLOTS];
	/** Cloud keys of the slots emptied since the last K cloud sync. */
	final Set<String> mRemoved = new HashSet<String>();

	public HPOffenUsedAPI() {
		for (int i = 0; i < SLOTS; i++) {
			mItems[i] = new HPOffenUsedItem();
		}
	}

	public int getItem(int index, HPOffenUsedItem item) {
		if (index < 0 || index >= SLOTS) {
			return -1;
		}
		HPStructs.copy(mItems[index], item);
		return 0;
	}

	public int setItem(int index, HPOffenUsedItem item) {
		if (index < 0 || index >= SLOTS) {
			return -1;
		}
		boolean had = mItems[index].uiName != null && mItems[index].uiName.length() > 0;
		HPStructs.copy(item, mItems[index]);
		if (item.uiName != null && item.uiName.length() > 0) {
			mRemoved.remove("slot" + index);
		} else if (had) {
			mRemoved.add("slot" + index);
		}
		return 0;
	}

	/** The slots are kept in memory; there is no file to write or read. */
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
