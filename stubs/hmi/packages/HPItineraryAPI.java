// Stands in for the native navigation engine's Java binding (HPItineraryAPI, the store of saved
// routes); it keeps the routes added, in memory.
package hmi.packages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HPItineraryAPI {
	public static class HPItineraryPosition {
		public String uiName;
		public HPDefine.HPWPoint tWPoint = new HPDefine.HPWPoint();

		public String getUiName() {
			return uiName;
		}

		public void setUiName(String v) {
			uiName = v;
		}

		public HPDefine.HPWPoint gettWPoint() {
			return tWPoint;
		}

		public void settWPoint(HPDefine.HPWPoint v) {
			tWPoint = v;
		}
	}

	/** A saved route: start, destination, pass points and the plan condition. */
	public static class HPItineraryItem {
		public String uiName;
		public HPItineraryPosition tStart = new HPItineraryPosition();
		public HPItineraryPosition tDest = new HPItineraryPosition();
		public HPItineraryPosition[] ptPass;
		public short uiNumOfPass;
		public byte eCondition;

		public String getUiName() {
			return uiName;
		}

		public void setUiName(String v) {
			uiName = v;
		}

		public HPItineraryPosition gettStart() {
			return tStart;
		}

		public void settStart(HPItineraryPosition v) {
			tStart = v;
		}

		public HPItineraryPosition gettDest() {
			return tDest;
		}

		public void settDest(HPItineraryPosition v) {
			tDest = v;
		}

		public HPItineraryPosition[] getPtPass() {
			return ptPass;
		}

		public void setPtPass(HPItineraryPosition[] v) {
			ptPass = v;
		}

		public void setUiNumOfPass(short v) {
			uiNumOfPass = v;
		}

		public byte geteCondition() {
			return eCondition;
		}

		public void seteCondition(int v) {
			eCondition = (byte) v;
		}
	}

	private final ArrayList<HPItineraryItem> mItems = new ArrayList<HPItineraryItem>();
	/** Cloud keys (names) of the routes deleted or renamed since the last K cloud sync. */
	final Set<String> mRemoved = new HashSet<String>();

	public int getCount() {
		return mItems.size();
	}

	public int getItem(int index, HPItineraryItem item) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		HPStructs.copy(mItems.get(index), item);
		return 0;
	}

	/** Adds a copy of the item; 0 on success. */
	public int add(HPItineraryItem item) {
		HPItineraryItem copy = new HPItineraryItem();
		HPStructs.copy(item, copy);
		mItems.add(copy);
		return 0;
	}

	public int setItem(int index, HPItineraryItem item) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		String name = mItems.get(index).uiName;
		HPStructs.copy(item, mItems.get(index));
		if (name != null && !name.equals(item.uiName)) {
			mRemoved.add(name);
		}
		return 0;
	}

	public int delete(int index) {
		if (index < 0 || index >= mItems.size()) {
			return -1;
		}
		mRemoved.add(String.valueOf(mItems.remove(index).uiName));
		return 0;
	}

	/** Index of the route of that name, or -1. */
	public int isSameName(String name) {
		for (int i = 0; i < mItems.size(); i++) {
			if (name != null && name.equals(mItems.get(i).uiName)) {
				return i;
			}
		}
		return -1;
	}

	/** The routes are kept in memory; there is no file to write or read. */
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
