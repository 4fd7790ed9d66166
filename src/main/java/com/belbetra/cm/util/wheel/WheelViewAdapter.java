package com.belbetra.cm.util.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Get a View for item at specified position
     * @param index item position
     * @param cachedView cached view
     * @param parent parent view
     * @return item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View for empty item
     * @param cachedView cached view
     * @param parent parent view
     * @return empty item view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
	/**
	 * Lets a wheel view be told when the item data changes. Remove the same observer instance
	 * through unregisterDataSetObserver when the view no longer needs it.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	public void unregisterDataSetObserver(DataSetObserver observer);
	
}
