// Stands in for the native navigation engine's Java binding (HPHistoryPositionAPI, the history of
// destinations): keeps the places added, newest first, in memory.
package hmi.packages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HPHistoryPositionAPI {
	public static class HPHistoryPositionItem {
		public long ulKey;
		public String uiName;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		public int eType;
		public int eSourceType;
		public String wsSourceName;
		/** When the item was last added, as yyyyMMddHHmmss. */
		public String sLocalModifyDateTime;

		public long getKey() {
			return ulKey;
		}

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

		public int getType() {
			return eType;
		}

		public void setType(int v) {
			eType = v;
		}

		public int getSourceType() {
			return eSourceType;
		}

		public void setSourceType(int v) {
			eSourceType = v;
		}

		public String getWsSourceName() {
			return wsSourceName;
		}

		public String getsLocalModifyDateTime() {
			return sLocalModifyDateTime;
		}
	}

	/** Capacity (iMaxOfHistoryPositionItems of the start-up parameters); the oldest drop out. */
	private static final int MAX_ITEMS = 100;

	private final ArrayList<HPHistoryPositionItem> mItems = new ArrayList<HPHistoryPositionItem>();
	private boolean mSameItemTopmost;
	private boolean mAdding = true;
	private long mNextKey = 1;
	/** Cloud keys of the places deleted since the last K cloud sync. */
	final Set<String> mRemoved = new HashSet<String>();

	public int getCount() {
		return mItems.size();
	}

	public int getItem(int index, HPHistoryPositionItem item) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		HPStructs.copy(mItems.get(index), item);
		return 0;
	}

	/**
	 * Adds a place at the top. With setSameItemTopmost(true) an item of the same name and point
	 * is moved to the top instead of being added again.
	 */
	public int addItem(HPHistoryPositionItem item) {
		if (!mAdding) {
			return -1;
		}
		if (mSameItemTopmost) {
			for (int i = 0; i < mItems.size(); i++) {
				HPHistoryPositionItem old = mItems.get(i);
				if (old.point.x == item.point.x && old.point.y == item.point.y
						&& (old.uiName == null ? item.uiName == null : old.uiName.equals(item.uiName))) {
					mItems.remove(i);
					break;
				}
			}
		}
		HPHistoryPositionItem stored = new HPHistoryPositionItem();
		HPStructs.copy(item, stored);
		stored.ulKey = mNextKey++;
		stored.sLocalModifyDateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		mItems.add(0, stored);
		while (mItems.size() > MAX_ITEMS) {
			mItems.remove(mItems.size() - 1);
		}
		return 0;
	}

	/** Adds a place the K cloud sync brought, keeping its modify time. */
	void addSynced(HPHistoryPositionItem item) {
		HPHistoryPositionItem stored = new HPHistoryPositionItem();
		HPStructs.copy(item, stored);
		stored.ulKey = mNextKey++;
		mItems.add(0, stored);
		while (mItems.size() > MAX_ITEMS) {
			mItems.remove(mItems.size() - 1);
		}
	}

	public int delete(int index) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		HPHistoryPositionItem removed = mItems.remove(index);
		mRemoved.add(HPKCloudSync.placeKey(removed.uiName, removed.point));
		return 0;
	}

	public int setSameItemTopmost(boolean topmost) {
		mSameItemTopmost = topmost;
		return 0;
	}

	/** Turns the recording of new places on or off. */
	public int switchAdding(boolean adding) {
		mAdding = adding;
		return 0;
	}

	public int reInit() {
		mItems.clear();
		return 0;
	}

	/** The history is kept in memory; there is no file to write or read. */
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
