// Stands in for the native navigation engine's Java binding (HPAddressBookAPI, the address book):
// keeps the places and groups added, in memory, and answers searches over them.
package hmi.packages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HPAddressBookAPI {
	public static class HPAddressBookItem {
		public int key;
		public String uiName;
		public String uiUserName;
		public String address;
		public HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		/** Indexes of the groups the place is in; null when in none. */
		public short[] groupIndex;
		public int b10GroupNum;

		public int getKey() {
			return key;
		}

		public String getName() {
			return uiName;
		}

		public void setName(String v) {
			uiName = v;
		}

		public String getUserName() {
			return uiUserName;
		}

		public void setUserName(String v) {
			uiUserName = v;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String v) {
			address = v;
		}

		public HPDefine.HPWPoint getPoint() {
			return point;
		}

		public void setPoint(HPDefine.HPWPoint v) {
			point = v;
		}

		public short[] getGroupIndex() {
			return groupIndex;
		}

		public void setGroupIndex(short[] v) {
			groupIndex = v;
		}

		public void setB10GroupNum(int v) {
			b10GroupNum = v;
		}
	}

	/** search: every place. */
	private static final int GROUP_ALL = -1;
	/** search: the places in no group. */
	private static final int GROUP_NONE = -2;

	private final ArrayList<HPAddressBookItem> mItems = new ArrayList<HPAddressBookItem>();
	private final ArrayList<String> mGroups = new ArrayList<String>();
	/** The places found by the last search, in the last sort order; indexes refer to this list. */
	private List<HPAddressBookItem> mResult = new ArrayList<HPAddressBookItem>();
	private int mNextKey = 1;
	/** Cloud keys of the places deleted or renamed since the last K cloud sync. */
	final Set<String> mRemoved = new HashSet<String>();

	private static boolean inGroup(HPAddressBookItem item, int group) {
		int n = item.groupIndex == null ? 0 : Math.min(item.b10GroupNum, item.groupIndex.length);
		if (group == GROUP_ALL) {
			return true;
		}
		if (group == GROUP_NONE) {
			return n == 0;
		}
		for (int i = 0; i < n; i++) {
			if (item.groupIndex[i] == group) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the places of a group (-1 all, -2 none) whose name holds the keyword; the result list
	 * is what getItem, setItem, delete and isSameName index. Returns the number found.
	 */
	public int search(int group, String keyword, int sortType, Object reserved) {
		mResult = new ArrayList<HPAddressBookItem>();
		for (HPAddressBookItem item : mItems) {
			if (inGroup(item, group)
					&& (keyword == null || keyword.length() == 0 || item.uiName != null && item.uiName.contains(keyword))) {
				mResult.add(item);
			}
		}
		sort(sortType, true);
		return mResult.size();
	}

	/** Orders the result list: 0 by name, otherwise in the order the places were added. */
	public int sort(final int type, final boolean ascending) {
		Collections.sort(mResult, new Comparator<HPAddressBookItem>() {
			@Override
			public int compare(HPAddressBookItem a, HPAddressBookItem b) {
				int c = type == 0 ? String.valueOf(a.uiName).compareTo(String.valueOf(b.uiName)) : a.key - b.key;
				return ascending ? c : -c;
			}
		});
		return 0;
	}

	public int getItem(int index, HPAddressBookItem item) {
		if (index < 0 || index >= mResult.size()) {
			return -1;
		}
		HPStructs.copy(mResult.get(index), item);
		return 0;
	}

	/** Replaces the place at that index of the result list, keeping its key. */
	public int setItem(int index, HPAddressBookItem item) {
		if (index < 0 || index >= mResult.size()) {
			return -1;
		}
		HPAddressBookItem stored = mResult.get(index);
		int key = stored.key;
		String cloudKey = HPKCloudSync.placeKey(stored.uiName, stored.point);
		HPStructs.copy(item, stored);
		stored.key = key;
		if (!cloudKey.equals(HPKCloudSync.placeKey(stored.uiName, stored.point))) {
			mRemoved.add(cloudKey);
		}
		return 0;
	}

	public int add(HPAddressBookItem item) {
		HPAddressBookItem stored = new HPAddressBookItem();
		HPStructs.copy(item, stored);
		stored.key = mNextKey++;
		mItems.add(stored);
		return 0;
	}

	/** Deletes the place at that index of the result list; the later ones move forward. */
	public int delete(int index) {
		if (index < 0 || index >= mResult.size()) {
			return -1;
		}
		HPAddressBookItem removed = mResult.remove(index);
		mItems.remove(removed);
		mRemoved.add(HPKCloudSync.placeKey(removed.uiName, removed.point));
		return 0;
	}

	/** Index in the result list of the place of that name, or -1. */
	public int isSameName(String name, int group) {
		for (int i = 0; i < mResult.size(); i++) {
			if (name != null && name.equals(mResult.get(i).uiName)) {
				return i;
			}
		}
		return -1;
	}

	/** Index in the result list of the place at that point, or -1. */
	public int isSamePosition(HPDefine.HPWPoint point, int group) {
		for (int i = 0; i < mResult.size(); i++) {
			if (mResult.get(i).point.x == point.x && mResult.get(i).point.y == point.y) {
				return i;
			}
		}
		return -1;
	}

	/** Places hit on screen; the stand-in draws no place, so none is hit. */
	public int hittest(HPDefine.HPLPoint point, HPDefine.HPLongResult[] indexes, HPDefine.HPLRect[] rects, int max) {
		return 0;
	}

	public int getGroupCount() {
		return mGroups.size();
	}

	public int addGroup(String name, Object reserved) {
		mGroups.add(name);
		return 0;
	}

	/** Deletes a group (-1: all of them) and takes its places out of it. */
	public int deleteGroup(int group) {
		if (group == GROUP_ALL) {
			mGroups.clear();
			for (HPAddressBookItem item : mItems) {
				item.groupIndex = null;
				item.b10GroupNum = 0;
			}
			return 0;
		}
		if (group < 0 || group >= mGroups.size()) {
			return -1;
		}
		mGroups.remove(group);
		for (HPAddressBookItem item : mItems) {
			int n = item.groupIndex == null ? 0 : Math.min(item.b10GroupNum, item.groupIndex.length);
			short[] kept = new short[n];
			int k = 0;
			for (int i = 0; i < n; i++) {
				if (item.groupIndex[i] != group) {
					kept[k++] = (short) (item.groupIndex[i] > group ? item.groupIndex[i] - 1 : item.groupIndex[i]);
				}
			}
			item.groupIndex = k == 0 ? null : java.util.Arrays.copyOf(kept, k);
			item.b10GroupNum = k;
		}
		return 0;
	}

	public int renameGroup(int group, String name) {
		if (group < 0 || group >= mGroups.size()) {
			return -1;
		}
		mGroups.set(group, name);
		return 0;
	}

	public int getGroupInfo(int group, HPDefine.HPStringResult name, int maxLength, Object reserved) {
		if (group < 0 || group >= mGroups.size()) {
			return -1;
		}
		String n = mGroups.get(group);
		name.setArrayList(n.length() > maxLength ? n.substring(0, maxLength) : n);
		return 0;
	}

	/** Index of the group of that name, or -1. */
	public int isSameGroupName(String name) {
		return mGroups.indexOf(name);
	}

	/** Copies of every place, in the order they were added (for the K cloud sync). */
	List<HPAddressBookItem> allItems() {
		List<HPAddressBookItem> all = new ArrayList<HPAddressBookItem>();
		for (HPAddressBookItem item : mItems) {
			HPAddressBookItem copy = new HPAddressBookItem();
			HPStructs.copy(item, copy);
			all.add(copy);
		}
		return all;
	}

	String groupName(int group) {
		return group >= 0 && group < mGroups.size() ? mGroups.get(group) : "";
	}

	/** Empties the address book. */
	public int reInit() {
		mItems.clear();
		mGroups.clear();
		mResult = new ArrayList<HPAddressBookItem>();
		return 0;
	}

	/** The address book is kept in memory; there is no file to write or read. */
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
