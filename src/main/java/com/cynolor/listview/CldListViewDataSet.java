/*
 * Keeps list items in an ArrayList and tracks which of them are selected, and it updates the
 * selection when items are removed or the list is cleared. The selection holds item objects, not
 * positions; getPositions maps them back to current indexes through equals-based indexOf. A new
 * set starts in single-choice mode, where each new selection replaces the previous one.
 */
package com.cynolor.listview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CldListViewDataSet extends ArrayList<CldListViewItem>{
	private static final long serialVersionUID = 1L;
	private CldListViewSelecteds mSelecteds = null;
	private int mChoiceMode = 1;
	
	public static class CldListViewChoice{
		public static final char CCUnkown = 1;
		public static final char CCSingle = 2;
		public static final char CCmultile = 3;
	}

	public class CldListViewSelecteds{
		private List<Object> mItems = null;
		private CldListViewDataSet mDataSet = null;
		
		CldListViewSelecteds(CldListViewDataSet dataset){
			mDataSet = dataset;
			mItems = new ArrayList<Object>();
		}
		
		/**
		 * Returns -1 for a position outside the set; otherwise it selects the item at that
		 * position.
		 */
		public int add(int position)
		{
			int ret = -1;
			
			if(position < 0 || position >= CldListViewDataSet.this.size())
				return ret;
			
			Object item = mDataSet.get(position);
			ret = add(item);
			
			return ret;
		}
		
		/**
		 * In single-choice mode the selection is cleared first, so re-adding an item that is
		 * already selected still yields index 0. In other modes a duplicate returns its existing
		 * index and is not added twice.
		 */
		public int add(Object obj)
		{
			if(mDataSet.getChoiceMode() == CldListViewChoice.CCSingle)
			{
				clear();
			}
		
			int pos = mItems.indexOf(obj);
			if(-1 != pos)
			{
				return pos;
			}

			if(mItems.add(obj))
			{
				pos = mItems.indexOf(obj);
			}
			
			return pos;
		}

		public boolean remove(Object object){
			return mItems.remove(object);
		}

		public boolean removeAll(Collection<?> collection){
			return mItems.removeAll(collection);
		}
			
		public void clear()
		{
			mItems.clear();
		}
		
		public int indexOf(Object target)
		{
			return mItems.indexOf(target);
		}
	
		public boolean Exists(Object obj){
			int pos = mItems.indexOf(obj);
			return pos >= 0;
		}
		
		/**
		 * A selected object that is no longer in the set gets indexOf -1 and is skipped, so the
		 * result can be shorter than the selection.
		 */
		public ArrayList<Integer> getPositions(){
			ArrayList<Integer> positions = new ArrayList<Integer>();
			for (int i = 0; i < mItems.size(); i++) {
				int pos = mDataSet.indexOf(mItems.get(i));
				if(pos >= 0 && pos < CldListViewDataSet.this.size()){
					positions.add(pos);
				}
			}
			
			return positions;
		}
	}
	
	public CldListViewDataSet(){
		mSelecteds = new CldListViewSelecteds(this);
		setChoiceMode(CldListViewChoice.CCSingle);
	}
	
	public CldListViewSelecteds getSelecteds()
	{
		return mSelecteds;
	}
	public int getChoiceMode(){
		return mChoiceMode;
	}

	public void setChoiceMode(int mode){
		mChoiceMode = mode;
	}
	
	/**
	 * Drops the object from the selection only if it was actually in the list.
	 */
	@Override
	public boolean remove(Object object) {
		boolean is_removed = super.remove(object);
		if(is_removed){
			if(mSelecteds != null){
				mSelecteds.remove(object);
			}
		}
		return is_removed;
	}

	@Override
	public CldListViewItem remove(int index) {
		CldListViewItem object = super.remove(index);
		if(object != null){
			if(mSelecteds != null){
				mSelecteds.remove(object);
			}
		}
		return object;
	}

	@Override
	public void clear() {
		super.clear();
		if(mSelecteds != null){
			mSelecteds.clear();
		}
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean is_removed = super.removeAll(collection);
		if(is_removed){
			if(mSelecteds != null){
				mSelecteds.removeAll(collection);
			}
		}
		return is_removed;
	}
}
