/*
 * List adapter that feeds an HFListWidget's rows to a platform list view. When the list style is 2
 * it serves the list's own items, each with its own layer view. For any other style it takes the
 * count from the list's adapter and builds rows by cloning item 0's layer view, which that adapter
 * fills per position. It keeps no data set observers and never reports itself empty.
 */
package cnv.hf.widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class HFDelegateWidget implements ListAdapter	{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT  = TYPE_SEPARATOR + 1;
	
	private HFListWidget mListView = null;
	
	public HFDelegateWidget(HFListWidget lstView){
		mListView = lstView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		
		// 列表风格为2时使用列表项个数，否则由适配器提供
		return (mListView.getListStyle() == 2) ? mListView.getNumOfListItems() :
			( (mListView.getAdapter() != null) ?  mListView.getAdapter().getItemCount() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (mListView.getListStyle() == 2) ? mListView.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With style 2 the recycled view is ignored and the item's own view is returned. Other
		// styles reuse the recycled view and clone a template only when there is none.
		if( mListView.getListStyle() == 2){
			HFListWidget.HFListItem item = mListView.getItem(position);
			convertView = (item != null) ? item.getLayerWidget() : convertView;
		}else{
			if( convertView == null ){
				HFListWidget.HFListItem item = mListView.getItem(0);
				convertView = (item != null) ? item.getLayerWidget().clone() : convertView;
			}
		}
		if( convertView != null ){
			((HFLayerWidget)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			HFListWidget.HFAdapterWidget adapter = mListView.getAdapter();
			if( adapter != null)
				adapter.getItemData(position, convertView);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Items of type 2 get the separator view type. Both returned values stay below the count
		// of 2 from getViewTypeCount, as the list view requires.
		if( mListView.getListStyle() == 2){
			HFListWidget.HFListItem item = mListView.getItem(position);
			if( item.getListItemType() == 2 )
				return TYPE_SEPARATOR;
			return TYPE_ITEM;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
