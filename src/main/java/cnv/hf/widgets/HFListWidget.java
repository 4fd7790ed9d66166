/*
 * Wraps an Android ListView as a widget built from stored layout data. The constructor copies the
 * list style and one HFListItem for each stored item entry, then installs an HFDelegateWidget over
 * this widget as the ListView's adapter. Items are kept in insertion order and read back by
 * position through getNumOfListItems and getItem. Clicks reach the caller's
 * HFOnListItemClickInterface in two ways: from the ListView through an internal AdapterView
 * listener that resolves the owning widget through the mode context, or directly through
 * performItemClick. The ListView only gets that internal listener once setOnItemClickListener is
 * called.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class HFListWidget extends HFBaseWidget	{
	public HFListWidget(Context context, Object storage )	{
		
		super(context, storage );
		// The item list must exist before initListMembers runs, because addItem appends to it.
		listItems = new ArrayList<HFListItem>();
		
		initListMembers( storage );
		
		// The delegate is built only after the stored items are loaded. The cast assumes getObject
		// holds the ListView that setHolder installs.
		mDelegate = new HFDelegateWidget(this);
		ListView view = (ListView)getObject();
		view.setAdapter(mDelegate);
	}
	
	/**
	 * Creates the ListView that backs this widget; storage is not read here.
	 */
	protected void setHolder( Context context, Object storage )	{
		
        ListView listView = new ListView(context);
        setObject(listView);
	}
	
	/**
	 * Null storage leaves the style at 0 and the list empty. Any other value must be an
	 * HFListStorage, or the cast throws ClassCastException.
	 */
	private void initListMembers( Object storage )	{
		HFWidgetStorage.HFListStorage listStorage = (HFWidgetStorage.HFListStorage)storage;
		if ( listStorage == null )
			return;		
		
		setListStyle(listStorage.getListStyle());
		
		for ( int i = 0 ; i < listStorage.getNumOfListItems() ; i ++ )	{
			Object listItemStorage = listStorage.getItem(i);
			// Each item gets the ListView's context. Because HFListItem is an inner class, each
			// item is also bound to this list instance.
			HFListItem listItem = new HFListItem( getObject().getContext(), listItemStorage ); 
			addItem( listItem );
		}
	}

	public short getGapOfItems() {
		return gapOfItems;
	}
	public void setGapOfItems(short gap) {
		gapOfItems = gap;
	}
	public int getListStyle() {
		return listStyle;
	}
	public void setListStyle(int style) {
		listStyle = style;
	}
	
	private HFDelegateWidget mDelegate = null;
	protected int getNumOfListItems(){
		return listItems.size();
	}
	/**
	 * Appends with no duplicate check. getItem throws IndexOutOfBoundsException for a position
	 * outside 0 to size minus 1.
	 */
	public void addItem( HFListItem item ){
		listItems.add(item);
	}
	protected HFListItem getItem(int position)	{
		return listItems.get(position);
	}
	/**
	 * Only stores the external adapter; the ListView's own adapter stays the delegate set in the
	 * constructor.
	 */
	public HFAdapterWidget getAdapter() {
		return mAdapter;
	}
	public void setAdapter(HFAdapterWidget adapter) {
		this.mAdapter = adapter;
	}
	
	
	public HFOnListItemClickInterface getOnItemClickListener()	{
		return mOnItemClickListener;
	}
	
	/**
	 * Passing null still attaches the bridge, which then does nothing because it checks
	 * mOnItemClickListener on each click. With no holder, the listener is stored but never
	 * attached to a view.
	 */
	public void setOnItemClickListener( HFOnListItemClickInterface listener )	{
		
		mOnItemClickListener = listener;
		
		if ( getObject() != null )
			((ListView)getObject()).setOnItemClickListener(mOnListItemClickListener);
	}
	
	/**
	 * Reports a click on a layer without touch input and returns false when the layer, listener or
	 * ListView is missing. The index comes from ViewGroup.indexOfChild, so it counts only the
	 * ListView's current child views and is -1 when the layer is not one of them.
	 */
	protected boolean performItemClick( HFLayerWidget layerWidget )	{
		if ( layerWidget == null || mOnItemClickListener == null )
			return false;
		
		ListView listView = (ListView)getObject();		
		if ( listView == null )
			return false;
		

		int index = listView.indexOfChild((View) layerWidget );
		
		mOnItemClickListener.OnClick(this, layerWidget, index );		

		return true;
	}
	
	/**
	 * Contract kept through setAdapter: an item count, and a View for each index built from a
	 * given view.
	 */
	public interface HFAdapterWidget	{
		public int getItemCount();
		public View getItemData(int index, View view);
	}
	
	/**
	 * Forwards ListView clicks. It looks up the HFBaseWidget registered for the clicked ListView
	 * through the mode, which is the view's context, and passes the adapter position together with
	 * the row view cast to HFLayerWidget. If no widget matches, the listener receives null as the
	 * widget.
	 */
	private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener()	{	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			HFModeWidget mode = (HFModeWidget)parent.getContext();
			
			HFListWidget listWidget = null;
			if ( parent != null )	{
				HFBaseWidget baseWidget = mode.findWidgetByObject(parent);
				if ( baseWidget != null ){
					listWidget = (HFListWidget) baseWidget;
				}
			}
			
			if ( mOnItemClickListener != null )
				mOnItemClickListener.OnClick(listWidget, (HFLayerWidget)view, position );
		}
	};
	
	public interface HFOnListItemClickInterface	{ 	
		public void OnClick(HFBaseWidget widget, HFLayerWidget view, int index); 
	}
	
	/**
	 * Button widget for one row, with a row type and the layer shown for it. The type defaults to
	 * normal; storage can override it and name the layer by id.
	 */
	public class HFListItem extends HFButtonWidget	{
		public class HFListItemType	{
			public final static int eListItemType_Normal = 1;
			public final static int eListItemType_Divider = 2;
			public final static int eListItemType_Header = 3;
			public final static int eListItemType_Footor = 4;
		}
		
		public class HFListItemTypeExt	{
			public final static int eListItemTypeExt_None = 1;
			public final static int eListItemTypeExt_DisclosureIndicator = 2;
			public final static int eListItemTypeExt_DetailDisclosureButton = 3;
			public final static int eListItemTypeExt_Checkmark = 4;
			public final static int inteListItemTypeExt_Pull = 5;
			
		}
		
		private int listItemType;
		private HFLayerWidget layerWidget = null;
		
		public HFListItem(Context context, Object storage) {
			super(context, storage);
			setListItemType(HFListItemType.eListItemType_Normal);
			initListItemMembers(storage);
		}
		
		private void initListItemMembers( Object storage )	{
			HFWidgetStorage.HFListItemStorage listItemStorage = (HFWidgetStorage.HFListItemStorage)storage;
			
			if ( listItemStorage == null )
				return;
			
			setListItemType(listItemStorage.getItemType());
			setLayerWidget(findLayerById(listItemStorage.getLayerId()));
		}
		
		/**
		 * Resolves the id through the mode that is the item view's context; returns null when no
		 * layer matches.
		 */
		private HFLayerWidget findLayerById(int wID)	{
			
			HFLayerWidget layer = null;
			
			
			HFModeWidget mode = (HFModeWidget)getObject().getContext();
			if ( mode != null )	{
				layer = mode.findLayerById(wID);
			}
			return layer;
		}
		
		public HFLayerWidget getLayerWidget() {
			return layerWidget;
		}
		
		public void setLayerWidget(HFLayerWidget layer) {
			layerWidget = layer;
		}
		public int getListItemType() {
			return listItemType;
		}
		public void setListItemType(int itemType) {
			listItemType = itemType;
		}
		
	}
	
    /**
     * Values for listStyle, stored as given by setListStyle without range checks.
     */
    public class HFListStyle	{
    	public final static int eListStyle_Normal 				= 1;
    	public final static int eListStyle_Feature 				= 2;
    	public final static int eListStyle_NormalPreferences 	= 3;
    	public final static int eListStyle_FeaturePreferences 	= 4;
    }
	
    private int	listStyle;
    private short	gapOfItems;  // 列表项之间的间隔
	
	private HFAdapterWidget	mAdapter = null;
	private HFOnListItemClickInterface	mOnItemClickListener = null;
	
	private ArrayList<HFListItem> listItems = null;
}
