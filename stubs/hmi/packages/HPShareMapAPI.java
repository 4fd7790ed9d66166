// Stands in for the native navigation engine's Java binding (HPShareMapAPI, the stores of the
// user's own and collected shared maps); it keeps the items, in memory, and the keys of those
// deleted since the last K cloud sync.
package hmi.packages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HPShareMapAPI {
	public static class HPShareMapItem {
		public int ulKey;
		public boolean blPublic;
		public short iGroupIndex;
		public int lDistrictID;
		public String uiName;
		public int ulAuthorID;
		public int ulPraiseNum;
	}

	private final ArrayList<HPShareMapItem> mItems = new ArrayList<HPShareMapItem>();
	private final ArrayList<HPShareMapItem> mCollectItems = new ArrayList<HPShareMapItem>();
	/** Cloud keys (map ids) of the own and of the collected maps deleted since the last K cloud sync. */
	final Set<String> mRemoved = new HashSet<String>();
	final Set<String> mCollectRemoved = new HashSet<String>();

	public int getCount() {
		return mItems.size();
	}

	public int getItem(int index, HPShareMapItem item) {
		return get(mItems, index, item);
	}

	public int delete(int index) {
		return remove(mItems, index, mRemoved);
	}

	/** Adds a map of the user's own that the K cloud sync brought. */
	void addSynced(HPShareMapItem item) {
		add(mItems, item);
	}

	public int getCollectCount() {
		return mCollectItems.size();
	}

	public int getCollectItem(int index, HPShareMapItem item) {
		return get(mCollectItems, index, item);
	}

	public int addCollectItem(HPShareMapItem item) {
		add(mCollectItems, item);
		return 0;
	}

	public int deleteCollectItem(int index) {
		return remove(mCollectItems, index, mCollectRemoved);
	}

	private static void add(ArrayList<HPShareMapItem> items, HPShareMapItem item) {
		HPShareMapItem copy = new HPShareMapItem();
		HPStructs.copy(item, copy);
		items.add(copy);
	}

	private static int get(ArrayList<HPShareMapItem> items, int index, HPShareMapItem item) {
		if (index < 0 || index >= items.size()) {
			return -1;
		}
		HPStructs.copy(items.get(index), item);
		return 0;
	}

	private static int remove(ArrayList<HPShareMapItem> items, int index, Set<String> removed) {
		if (index < 0 || index >= items.size()) {
			return -1;
		}
		removed.add(String.valueOf(items.remove(index).ulKey));
		return 0;
	}

	/** The items are kept in memory; there is no file to write or read. */
	public int save() {
		return 0;
	}

	public int saveCollect() {
		return 0;
	}

	public int reload() {
		return 0;
	}

	public int reloadCollect() {
		return 0;
	}

	public int updateCollect(String path, int flags) {
		return 0;
	}
}
