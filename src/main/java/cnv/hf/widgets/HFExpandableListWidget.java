/*
 * Wraps an Android ExpandableListView in a widget built from stored layout data, where each stored
 * list item names the layer to inflate for group rows, child rows, the header or the footer. The
 * inner delegate adapter asks a caller-supplied HFExpandableAdapterWidget for group and child
 * counts and to fill each inflated layer, choosing the layer template by list style. The inner
 * HFExpandableListView watches touches and scroll events to drive pull-down refresh on the header
 * and pull-up load-more on the footer, through one shared refresh-state value, padding changes and
 * OnPullGestureListener callbacks. Optional page-up and page-down buttons scroll by one view
 * height; their enabled state follows isLastRow and mFirstVisibleItem, which onScroll writes.
 * Clicks, long clicks and button presses inside rows are mapped back to group and child positions
 * through the packed position stored on each row layer.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Many methods cast getObject() to ExpandableListView or HFExpandableListView, so the holder set
 * in setHolder must stay an HFExpandableListView.
 */
public class HFExpandableListWidget extends HFBaseWidget {

	//list style
	private static final int LIST_STYLE_NORMAL		= 0x0001;
	/**
	 * Styles are compared by equality, not as bit masks: NORMAL uses the first normal item for
	 * every row, FEATURE picks a normal item by mapped group index, and FEATURE3 lets
	 * mOnLviGetLayerIdListener choose the item per group.
	 */
	private static final int LIST_STYLE_FEATURE		= 0x0002;
	private static final int LIST_STYLE_FEATURE3		= 0x0004;
	
	//list item type
	private static final int LIST_ITEM_TYPE_NORMAL			= 0x0001;
	/**
	 * HEAD and FOOT items are not row templates; their group layer becomes the list header or
	 * footer view, and getFeatureItem skips them when counting.
	 */
	private static final int LIST_ITEM_TYPE_HEAD				= 0x0003;
	private static final int LIST_ITEM_TYPE_FOOT				= 0x0004;
	
	/**
	 * Applied as the list divider height in setGapOfItems, so it sets the spacing between rows in
	 * pixels.
	 */
	private short	gapOfItems;
	private int		listStyle;
	/**
	 * Group positions whose clicks OnListViewGroupClickListener consumes so they never expand or
	 * collapse; null means no group is blocked.
	 */
	private int[] 	maskCollapseGroups 	= null;
	/**
	 * Maps a group position to the feature item index and row view id used for it; positions at or
	 * past the array length map to themselves.
	 */
	private int[]	groupIndexsMapping	= null;
	/**
	 * Built lazily by getHeaderView, either from the first HEAD item or as an empty spacer layer
	 * when getOrder() is positive, and cached once non-null.
	 */
	private HFLayerWidget 	mHeaderView 	= null;
	private View			mFootorView 	= null;
	/**
	 * Scaled height of the HEAD layer; the pull-down thresholds compare the header bottom with it.
	 * It stays 0 when the header is a spacer or absent.
	 */
	private int			mHeaderViewHeight;
	
	/**
	 * Templates in storage order; that order decides which item getNormalItem and getFeatureItem
	 * return.
	 */
	private ArrayList<HFExpandableListItem> listItems 	= null;
	private HFExpandableDelegateWidget	mDelegate 	= null;
	private HFExpandableAdapterWidget	mAdapter 	= null;
	private HFOnListGroupClickInterface mOnGroupClickListener = null;
	private HFOnListChildClickInterface mOnChildClickListener = null;
	private HFOnLviGetLayerIdInterface  mOnLviGetLayerIdListener = null;
	
	/**
	 * When non-null, the posted runnable in the constructor builds page-up and page-down buttons
	 * from it.
	 */
	private HFWidgetStorage.HFScrollBarStorage mScrollBarStorage;
	private HFOnTurnPageListener mOnTurnPageListener;
	private HFBaseWidget mButtonWidgetTurnUp;
	private HFBaseWidget mButtonWidgetTurnDown;
	/**
	 * Written by onScroll: true when the last adapter position is on screen. It stops
	 * run_turn_down and disables the down button.
	 */
	private boolean isLastRow;
	
	/**
	 * Turns on the footer load-more handling in the inner list view; set from storage in
	 * initListMembers or through setPullUpEnable.
	 */
	private boolean 				mPullUpEnable 		= false;
	private boolean 				mPullDownEnable 	= false;
	/**
	 * Flat adapter position of the first visible row, written by onScroll; the header, when
	 * present, is position 0.
	 */
	private int 					mFirstVisibleItem 	= 0;
	private OnPullGestureListener 	mOnHeaderPullDownListener 	= null;
	private OnPullGestureListener 	mOnFootorPullUpListener 	= null;
	private HFOnItemLongClickListener mOnItemLongClickListener = null;
	/**
	 * Extra top offset for the header: 0 when the header comes from a HEAD item, otherwise the
	 * getOrder() value used for the spacer. resetHeaderPadding adds it to the hidden header's top
	 * padding.
	 */
	private int 					mOrder 				= 0;
	/**
	 * False only while layoutChildren runs, so requestFocus can refuse focus during layout when
	 * enableLayoutChildFocus is false.
	 */
	private boolean					shouldFocus			= true;
	private boolean 				enableLayoutChildFocus = true;

	/**
	 * Any message delivered to this handler cancels the pending page-turn runnables. turnUp and
	 * turnDown post them with no delay, so they run on the next pass of this handler's looper.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			handler.removeCallbacks(run_turn_down);
			handler.removeCallbacks(run_turn_up);
		}
		
	};
	/**
	 * Pages up by one view height when the first row is partly scrolled off (top below 0), or lies
	 * within 10 of the top while a row other than position 0 is first. Example: first child top
	 * -30 gives a scroll of minus the view height; top -5 with mFirstVisibleItem 0 gives no
	 * scroll.
	 */
	Runnable run_turn_up = new Runnable() {
		
		@Override
		public void run() {
			HFExpandableListView listView = (HFExpandableListView) getObject();
			if(listView.getChildCount()<=0){
				setTurnDownButtonEnable(false);
				setTurnUpButtonEnable(false);
			}
			// With no child the top stays 0, so a scroll still happens when mFirstVisibleItem is
			// above 0.
			int top = 0;
			View view = listView.getChildAt(0);
			if (view!=null){
				top = view.getTop();
			}
			if (top<0||(Math.abs(top)<=10&&mFirstVisibleItem>0)){
				// A negative distance moves the content back toward the start over 50 ms.
				int scrollValue = -(listView.getBottom() - listView.getTop());
				listView.smoothScrollBy(scrollValue,50);
			}
		}
	};
	
	/**
	 * Pages down by one full view height unless onScroll has already seen the last position.
	 */
	Runnable run_turn_down = new Runnable() {
		
		@Override
		public void run() {
			HFExpandableListView listView = (HFExpandableListView) getObject();
			if(listView.getChildCount()<=0){
				setTurnDownButtonEnable(false);
				setTurnUpButtonEnable(false);
			}
			// The height comes from the view's layout bounds, so one step moves exactly one
			// screenful of the list.
			int sch = listView.getBottom() - listView.getTop();
			if (!isLastRow){
				listView.smoothScrollBy(sch,50);
			}
		}
	};
	
	/**
	 * Order matters here: list items must be loaded before getHeaderView and getFootorView scan
	 * them, and ListView on older platform levels requires header and footer views to be added
	 * before setAdapter. The inner setAdapter also reads the pull flags that initListMembers sets.
	 */
	public HFExpandableListWidget(Context context, Object data) {
		super(context, data);
		
		((ExpandableListView)getObject()).setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Must exist before initListMembers, which fills it through addItem.
		listItems 	= new ArrayList<HFExpandableListItem>();
		initListMembers(data);
		
		// The delegate reads list items and the style through this widget, so it is created after
		// initListMembers.
		mDelegate = new HFExpandableDelegateWidget(this);
		if(getHeaderView() != null)
			((ExpandableListView) getObject()).addHeaderView(getHeaderView());
		if(getFootorView() != null)
			((ExpandableListView) getObject()).addFooterView(getFootorView());
		((ExpandableListView) getObject()).setAdapter(mDelegate);
		((ExpandableListView) getObject()).setCacheColorHint(0);
		((ExpandableListView) getObject()).setGroupIndicator(null);
		((ExpandableListView) getObject()).setFocusable(false);
		((ExpandableListView) getObject()).setFocusableInTouchMode(false);
		((ExpandableListView) getObject()).setFadingEdgeLength(0);
		getObject().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		((ExpandableListView) getObject()).setOnGroupClickListener(new OnListViewGroupClickListener(this));
		((ExpandableListView) getObject()).setOnChildClickListener(new OnListViewChildClickListener(this));
		((ExpandableListView) getObject()).setOverScrollMode(View.OVER_SCROLL_NEVER); 
		// data must be an HFExpandableListStorage; initListMembers performs the same cast.
		mScrollBarStorage = ((HFWidgetStorage.HFExpandableListStorage) data).getScrollBar();
		
		
		// Deferred with post so it runs after the constructor returns, when the caller may already
		// have put the list into its parent layer; getParent() is read only at that point.
		getObject().post(new Runnable() {
			
			@Override
			public void run() {
				if (mScrollBarStorage != null){
					mButtonWidgetTurnUp = new HFButtonWidget(getObject().getContext(),mScrollBarStorage.getPageUpButton());
					mButtonWidgetTurnDown = new HFButtonWidget(getObject().getContext(),mScrollBarStorage.getPageDownButton());
						
					ViewGroup viewGroup = (ViewGroup) getObject().getParent();
					// The buttons are added only to an HFLayerWidget parent, placed with absolute
					// layout params taken from their stored bounds; with any other parent they
					// exist but are never shown.
					if (viewGroup != null && viewGroup instanceof HFLayerWidget){
						HFLayerWidget layer = (HFLayerWidget) viewGroup;
						HFWidgetBound hfWidgetBounds = mButtonWidgetTurnUp.getBound();
						AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(hfWidgetBounds.getWidth(),hfWidgetBounds.getHeight(), hfWidgetBounds.getLeft(),hfWidgetBounds.getTop());
						layer.addView(mButtonWidgetTurnUp.getObject(),
								layoutParams);
						hfWidgetBounds = mButtonWidgetTurnDown.getBound();
						layoutParams = new AbsoluteLayout.LayoutParams(hfWidgetBounds.getWidth(),hfWidgetBounds.getHeight(), hfWidgetBounds.getLeft(),hfWidgetBounds.getTop());
						layer.addView(mButtonWidgetTurnDown.getObject(),
								layoutParams);
					}
					// Both calls go through the two-argument overloads with a null listener, which
					// clears any mOnTurnPageListener set before this runnable ran; set it
					// afterwards with setTurnPageListener.
					setTurnUpButton(mButtonWidgetTurnUp);
					setTurnDownButton(mButtonWidgetTurnDown);
				}
				// Starts with the up button disabled, which also reports scrolledToTop when a
				// listener is set; the down button is enabled unless onScroll has already seen the
				// last row.
				setTurnUpButtonEnable(false);
				setTurnDownButtonEnable(!isLastRow);
			}
		});
	}
	
	/**
	 * When false, the inner list view refuses requestFocus calls made while it lays out its
	 * children.
	 */
	public void setEnableLayoutChildFocus(boolean enableLayoutChildFocus) {
		this.enableLayoutChildFocus = enableLayoutChildFocus;
	}

	/**
	 * Creates the inner list view that every other method reaches through getObject().
	 */
	@Override
	protected void setHolder(Context context, Object data) {
		HFExpandableListView holder = new HFExpandableListView(context); 
		setObject(holder);
	}

	/**
	 * Null data leaves the defaults: no items, style 0 and no pull support. Style and gap are
	 * applied before the items are added.
	 */
	private void initListMembers(Object data){
		HFWidgetStorage.HFExpandableListStorage list 	  = (HFWidgetStorage.HFExpandableListStorage)(data);		
		if(list != null){
			setListStyle(list.getListStyle());
			setGapOfItems((short) list.getGapOfItems());
			
			// Each storage item is wrapped in an HFExpandableListItem and kept in storage order.
			for(int i=0; i<list.getNumOfListItems(); i++){
				addItem(new HFExpandableListItem(getObject().getContext(), list.getItem(i)));
				// extended type 5 marks a pullable header/footer item
				if (list.getItem(i).getListItemType()==LIST_ITEM_TYPE_HEAD
						&&list.getItem(i).getListItemTypeExt()==5){
					mPullDownEnable = true;
				}
				if (list.getItem(i).getListItemType()==LIST_ITEM_TYPE_FOOT 
						&&list.getItem(i).getListItemTypeExt()==5){
					mPullUpEnable = true;
				}
			}
		}
	}
	
	/** The mode the list lies in, whose layout holds its row, header and footer layers. */
	private HFModeWidget getOwnMode() {
		// The view's context must be an HFModeWidget; when it is an HFMapActivity, the mode that
		// owns this view is looked up instead.
		HFModeWidget mode = (HFModeWidget)getObject().getContext();
		return mode instanceof HFMapActivity ? ((HFMapActivity)mode).getModeOf(getObject()) : mode;
	}
	
	/**
	 * Builds the header once and caches it: the first HEAD item's group layer is created through
	 * the owning mode. When there is no HEAD item and getOrder() is positive, an empty spacer
	 * layer is created instead. When neither applies it returns null and rescans on every call.
	 */
	public View getHeaderView() {
		if (this.mHeaderView == null){
			for(int i=0; i<getNumOfListItems(); i++){
				HFExpandableListItem item = getItem(i);
				if(item.getListItemType() == LIST_ITEM_TYPE_HEAD){
					HFModeWidget modeWidget = getOwnMode();
					if(modeWidget != null){
						this.mHeaderView = modeWidget.createLayerWidgets(modeWidget.getModeLoader(), item.getGroupLayerWidget());
						// Negative top padding equal to the layer height hides the header above
						// the list top; the pull-down code later changes this padding to reveal
						// it.
						this.mHeaderView.setPadding(mHeaderView.getPaddingLeft(), -this.mHeaderView.getBound().getHeight(), mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
						this.mOrder = 0;
						// Scaled with the same vertical factor as the rest of the layout, so it
						// matches on-screen positions.
						this.mHeaderViewHeight = HFModesManager.getScaleXY(false, mHeaderView.getBound().getHeight());
					}
					// Only the first HEAD item is used, even if the mode lookup gave null.
					break;
				}
			}
			HFWidgetBound bound = getBound();
			int order = getOrder();
			if (order>0&&bound!=null){
				// Example: if the order scales to 30, a bound with top 100 and height 400 becomes
				// top 70 and height 430, so the bottom edge stays at 500 and the spacer fills the
				// new 30-pixel strip at the top.
				int order_scale = HFModesManager.getScaleXY(false,order);
				if (this.mHeaderView==null){
					AbsListView.LayoutParams lp = null;
					HFLayerWidget hfLayerWidget = new HFLayerWidget(getObject().getContext()); 
					this.mHeaderView = hfLayerWidget;
					lp = (AbsListView.LayoutParams) hfLayerWidget.getLayoutParams();
					if (lp==null){
						lp = new AbsListView.LayoutParams(bound.getWidth(),order_scale);
					} else {
						lp.width  = bound.getWidth();
						lp.height = order_scale;
					}
					hfLayerWidget.setLayoutParams(lp);
					bound.setTop(bound.getTop()-order_scale);
					bound.setHeight(bound.getHeight()+order_scale);
					setBound(bound);
					this.mOrder = order;
				}
			}
		}
		return this.mHeaderView;
	}
	
	/**
	 * Builds and caches the first FOOT item's group layer; unlike the header, its padding is left
	 * as created. Returns null while no FOOT item exists.
	 */
	public View getFootorView() {
		if (this.mFootorView == null){
			for(int i=0; i<getNumOfListItems(); i++){
				HFExpandableListItem item = getItem(i);
				if(item.getListItemType() == LIST_ITEM_TYPE_FOOT){
					HFModeWidget modeWidget = getOwnMode();
					if(modeWidget != null){
						this.mFootorView = modeWidget.createLayerWidgets(modeWidget.getModeLoader(), item.getGroupLayerWidget());
					}
					break;
				}
			}
		}
		return this.mFootorView;
	}
	
	public short getGapOfItems() {
		return gapOfItems;
	}

	/**
	 * The value is used directly as the divider height; initListMembers narrows the stored value
	 * to short first.
	 */
	public void setGapOfItems(short gapOfItems) {
		this.gapOfItems = gapOfItems;
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			listView.setDividerHeight((int)this.gapOfItems);
		}
	}
	
	public int getListStyle() {
		return listStyle;
	}
	
	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}

	protected int getNumOfListItems(){
		return listItems.size();
	}
	
	/**
	 * Number of NORMAL items; getGroupCount falls back to it in FEATURE style when the adapter
	 * reports a negative count.
	 */
	protected int getNumOfFeatureItems(){
		int count = 0;
	
		for(int i=0; i<getNumOfListItems(); i++){
			HFExpandableListItem item = getItem(i);
			if(item.getListItemType() == LIST_ITEM_TYPE_NORMAL){
				count++;
			}
		} 
	
		return count;
	}
	
	public void addItem(HFExpandableListItem newItem){
		listItems.add(newItem);
	}
	
	/**
	 * An item made from null data keeps type NORMAL and layer ids 0.
	 */
	public HFExpandableListItem addItem(){
		HFExpandableListItem item = new HFExpandableListItem(getObject().getContext(), null);
		addItem(item);
		return item;
	}
	
	public HFExpandableListItem getItem(int index){
		return listItems.get(index);
	}
	
	/**
	 * First NORMAL item in list order, or null when there is none; in NORMAL style every group and
	 * child row uses it.
	 */
	protected HFExpandableListItem getNormalItem(){
		for(int i=0; i<getNumOfListItems(); i++){
			HFExpandableListItem item = getItem(i);
			if(item.getListItemType() == LIST_ITEM_TYPE_NORMAL){
				return item;
			}
		} 
		return null;
	}
	
	/**
	 * Returns the zero-based index-th NORMAL item, skipping HEAD and FOOT items. Example: items
	 * [HEAD, a, FOOT, b] give a for index 0, b for index 1 and null for index 2 or any negative
	 * index.
	 */
	protected HFExpandableListItem getFeatureItem(int index){
		int count = 0;
		
		for(int i=0; i<getNumOfListItems(); i++){
			HFExpandableListItem item = getItem(i);
			if(item.getListItemType() == LIST_ITEM_TYPE_NORMAL){
				if(count == index){
					return item;
				}
			}
			if(item.getListItemType() == LIST_ITEM_TYPE_NORMAL)
				count++;
		} 
		return null;
	}
	
	public HFExpandableAdapterWidget getAdapter() {
		return mAdapter;
	}
	
	public void setAdapter(HFExpandableAdapterWidget adapter) {
		this.mAdapter = adapter;
	}
	
	public HFOnListGroupClickInterface getOnGroupClickListener() {
		return mOnGroupClickListener;
	}

	public void setOnGroupClickListener(HFOnListGroupClickInterface onGroupClickListener) {
		this.mOnGroupClickListener = onGroupClickListener;
	}

	public HFOnListChildClickInterface getOnChildClickListener() {
		return mOnChildClickListener;
	}

	public void setOnChildClickListener(HFOnListChildClickInterface onChildClickListener) {
		this.mOnChildClickListener = onChildClickListener;
	}
	
	/**
	 * Makes the list rebuild its rows through the delegate, then queues a redraw of the holder.
	 */
	public void notifyDataChanged(){
		if(mDelegate != null){
			mDelegate.notifyDataSetChanged();
		}
		getObject().postInvalidate();
	}
	
	/**
	 * Position -1 collapses and then expands each group in turn, so already expanded groups are
	 * expanded again, and returns true; any other position is passed to the list view unchanged.
	 */
	public boolean expandGroup(int groupPosition){
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			if (groupPosition==-1){
				for (int i=0;i<mDelegate.getGroupCount();i++){
					listView.collapseGroup(i);
					listView.expandGroup(i);
				}
				return true;
			}else{
				return listView.expandGroup(groupPosition);
			}
		}
		return false;
	}
	
	/**
	 * Position -1 collapses every group the delegate reports and returns true.
	 */
	public boolean collapseGroup(int groupPosition){
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			if (groupPosition==-1){
				for (int i=0;i<mDelegate.getGroupCount();i++){
					listView.collapseGroup(i);
				}
				return true;
			}else{
				return listView.collapseGroup(groupPosition);
			}
		}
		return false;
	}
	
	public int[] getMaskCollapseGroups() {
		return maskCollapseGroups;
	}

	public void setMaskCollapseGroups(int[] maskGroups) {
		this.maskCollapseGroups = maskGroups;
	}
	
	public void setGroupIndexsMapping(int[] groupIndexsMapping){
		this.groupIndexsMapping = groupIndexsMapping;
	}
	
	public int[] getGroupIndexsMapping(){
		return groupIndexsMapping;
	}
	
	public boolean isGroupExpanded(int groupPosition){
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			return listView.isGroupExpanded(groupPosition);
		}
		return false;
	}
	
	public View getChildAt(int index){
		ExpandableListView listView = (ExpandableListView)getObject();
		return (listView != null ? listView.getChildAt(index) : null);
	}
	
	public int getChildCount(){
		ExpandableListView listView = (ExpandableListView)getObject();
		return (listView != null ? listView.getChildCount() : 0);
	}
	
	/**
	 * Returns the on-screen row view for a group, or null when that group is scrolled out of view.
	 * Flat positions include header rows.
	 */
	public View getGroup(int groupPosition){
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			long flatPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
			
			if ( flatPosition != -1L ) {
				int flatListPosition = listView.getFirstVisiblePosition();
				int lastVisibleItemPosition = listView.getLastVisiblePosition();
		
				int index = listView.getFlatListPosition(flatPosition);
                if ((index != AdapterView.INVALID_POSITION)&&(index>=flatListPosition)&&(index<=lastVisibleItemPosition)) {
                	// Example: first visible flat position 4 and group flat position 6 give
                	// getChildAt(2), since list children are indexed from the first visible row.
                	index = index - flatListPosition;
                	return listView.getChildAt(index);
                }
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as getGroup, for a child row inside a group.
	 */
	public View getChild(int groupPosition, int childPosition){
		ExpandableListView listView = (ExpandableListView)getObject();
		if(listView != null){
			long flatPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
			
			if ( flatPosition != -1L ) {
				int flatListPosition = listView.getFirstVisiblePosition();
				int lastVisibleItemPosition = listView.getLastVisiblePosition();
		
				int index = listView.getFlatListPosition(flatPosition);
                if ((index != AdapterView.INVALID_POSITION)&&(index>=flatListPosition)&&(index<=lastVisibleItemPosition)) {
                	index = index - flatListPosition;
                	return listView.getChildAt(index);
                }
			}
		}
		return null;
	}
	
	/**
	 * Keeps the width and position but lets the height follow the content; when no params exist
	 * they are built from the stored bound.
	 */
	public void wrapHeightContent(){
		View holder = getObject();
		HFWidgetBound bound = getBound();
		if(holder != null && bound != null){			
			// The holder's existing params must be AbsoluteLayout.LayoutParams, or the cast
			// throws.
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)holder.getLayoutParams();
			if(layoutParams == null){
				layoutParams = new AbsoluteLayout.LayoutParams(bound.getWidth(),
															   AbsoluteLayout.LayoutParams.WRAP_CONTENT,
															   bound.getLeft(), bound.getTop());
			}else{
				layoutParams.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;		
			}
			holder.setLayoutParams(layoutParams);	
		}
	}
	
	public HFOnLviGetLayerIdInterface getOnLviGetLayerIdListener() {
		return mOnLviGetLayerIdListener;
	}

	public void setOnLviGetLayerIdListener(HFOnLviGetLayerIdInterface onLviGetLayerIdListener) {
		this.mOnLviGetLayerIdListener = onLviGetLayerIdListener;
	}

	/**
	 * Copies the new layer's bounds onto each visible row whose name matches case-insensitively,
	 * lets the row relayout, then reapplies the item template's background. It always returns 0.
	 */
	protected int changeOrientation(HFLayerWidget layerWidget){	
		ExpandableListView holder = (ExpandableListView)getObject(); 
		if(holder != null){
			for(int i=0; i<holder.getChildCount(); i++){
				// Every visible row, header and footer included, must be an HFLayerWidget for this
				// cast to hold.
				HFLayerWidget childLayer = (HFLayerWidget)holder.getChildAt(i);
				
				if(childLayer.getName().equalsIgnoreCase(layerWidget.getName())){
					childLayer.getBound().setWidth(layerWidget.getBound().getWidth());
					childLayer.getBound().setHeight(layerWidget.getBound().getHeight());
					
					childLayer.getBound().setLeft(layerWidget.getBound().getLeft());
					childLayer.getBound().setTop(layerWidget.getBound().getTop());					
					
					childLayer.changeOrientation(layerWidget);
					
					// In FEATURE style the row's view id is the feature index, because the
					// delegate sets each row's id to its mapped group id.
					if(getListStyle() == LIST_STYLE_FEATURE){
						HFExpandableListItem item = getFeatureItem(childLayer.getId());
						if(item!=null)
							childLayer.setBackgroundDrawable(item.getBackGroundListDrawable());
					}
					else if(getListStyle() == LIST_STYLE_NORMAL){
						HFExpandableListItem item = getNormalItem();
						if(item!=null)
							childLayer.setBackgroundDrawable(item.getBackGroundListDrawable());
					}
				}
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Only listItems is rebuilt from the new storage; mPullUpEnable, mPullDownEnable and the
	 * cached header and footer views keep their values. Each layer is then applied to the matching
	 * visible rows.
	 */
	protected int changeOrientation(HFWidgetStorage.HFBaseStorage object, ArrayList<HFLayerWidget> layerWidgets){
		super.changeOrientation(object);
		
		HFWidgetStorage.HFExpandableListStorage data 	  = (HFWidgetStorage.HFExpandableListStorage)(object);		
		if(data != null){
			listItems.clear();
			
			int numOfItems = data.getNumOfListItems();
			for(int i=0; i<numOfItems; i++){
				addItem(new HFExpandableListItem(getObject().getContext(), data.getItem(i)));
			}			
		}
		
		if(layerWidgets != null &&layerWidgets.size() > 0){
			for(int i=0; i<layerWidgets.size(); i++){
				changeOrientation(layerWidgets.get(i));
			}
			return 0;
		}
		return 0;
	}

	/**
	 * for ListItem of Pull Up
	 */
	public boolean isPullUpEnable() {
		return mPullUpEnable;
	}

	/**
	 * The footer paddings that resetFooterPadding restores are recorded only when the inner
	 * setAdapter runs with this flag already true.
	 */
	public void setPullUpEnable(boolean mSupportPageUp) {
		this.mPullUpEnable = mSupportPageUp;
	}

	public boolean isPullDownEnable() {
		return mPullDownEnable;
	}

	public void setPullDownEnable(boolean mSupportPageDown) {
		this.mPullDownEnable = mSupportPageDown;
	}
	
	public OnPullGestureListener getOnHeaderPullDownListener() {
		return mOnHeaderPullDownListener;
	}

	public void setOnHeaderPullDownListener(
			OnPullGestureListener mOnHeaderPullDownListener) {
		this.mOnHeaderPullDownListener = mOnHeaderPullDownListener;
	}
	
	public OnPullGestureListener getOnFootorPullUpListener() {
		return mOnFootorPullUpListener;
	}

	public void setOnFootorPullUpListener(
			OnPullGestureListener mOnFootorPullUpListener) {
		this.mOnFootorPullUpListener = mOnFootorPullUpListener;
	}
	
	/**
	 * Called from the inner list view's onItemLongClick with the row's decoded group and child
	 * positions.
	 */
	public void setOnItemLongClick(HFOnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}
	
	/**
	 * @note, detect when to stop loading the header view.
	 */
	public void onHeaderRefreshComplete(){
		((HFExpandableListView)getObject()).onHeaderRefreshComplete();
	}
	/**
	 * Ends a load-more cycle: the refresh state goes back to none and the footer regains the
	 * paddings recorded in setAdapter.
	 */
	public void onFooterRefreshComplete(){
		((HFExpandableListView)getObject()).onFooterRefreshComplete();
	}
	
	public void setTurnUpButton(HFBaseWidget buttonWidget){
		setTurnUpButton(buttonWidget,null);
	}
	/**
	 * One listener is shared by both buttons, so the last call to any setter decides which
	 * listener is used.
	 */
	public void setTurnUpButton(HFBaseWidget buttonWidget,HFOnTurnPageListener onTurnPageListener){
		mButtonWidgetTurnUp = buttonWidget;
		if (mButtonWidgetTurnUp!=null)
			mButtonWidgetTurnUp.getObject().setOnClickListener(new TurnUpDownClickListerner(true));
		mOnTurnPageListener = onTurnPageListener;
	}
	public void setTurnDownButton(HFBaseWidget buttonWidget){
		setTurnDownButton(buttonWidget,null);
	}
	public void setTurnDownButton(HFBaseWidget buttonWidget,HFOnTurnPageListener onTurnPageListener){
		mButtonWidgetTurnDown = buttonWidget;
		if (mButtonWidgetTurnDown!=null)
			mButtonWidgetTurnDown.getObject().setOnClickListener(new TurnUpDownClickListerner(false));
		mOnTurnPageListener = onTurnPageListener;
	}
	
	public void setTurnPageListener(HFOnTurnPageListener onTurnPageListener){
		mOnTurnPageListener = onTurnPageListener;
	}
	
	/**
	 * Pending turns are cancelled before posting, so repeated clicks leave at most one turn
	 * queued.
	 */
	private void turnUp(){
		stopTurnUpDown();
		handler.postDelayed(run_turn_up, 0);
	}
	
	private void turnDown(){
		stopTurnUpDown();
		handler.postDelayed(run_turn_down, 0);
	}
	
	/**
	 * Only disabling the button reports scrolledToTop; enabling it reports nothing.
	 */
	private void setTurnUpButtonEnable(boolean enable){
		if (mButtonWidgetTurnUp!=null){
			mButtonWidgetTurnUp.getObject().setEnabled(enable);
		}
		if (mOnTurnPageListener!=null&&!enable){
			mOnTurnPageListener.scrolledToTop();
		}
	}
	
	/**
	 * Only disabling the button reports scrolledToBottom, which onScrollStateChanged does on every
	 * idle state while the last row is visible.
	 */
	private void setTurnDownButtonEnable(boolean enable){
		if (mButtonWidgetTurnDown!=null){
			mButtonWidgetTurnDown.getObject().setEnabled(enable);
		}
		if (mOnTurnPageListener!=null&&!enable){
			mOnTurnPageListener.scrolledToBottom();
		}
	}
	
	/**
	 * Removes only queued page turns; a smooth scroll already started continues.
	 */
	public void stopTurnUpDown(){
		handler.removeCallbacks(run_turn_up);
		handler.removeCallbacks(run_turn_down);
	}
	
	/**
	 * Both page buttons use this listener; the flag set at construction picks the direction.
	 */
	private class TurnUpDownClickListerner implements View.OnClickListener{

		private boolean isTurnUp;
		
		public TurnUpDownClickListerner(boolean isTurnUp) {
			super();
			this.isTurnUp = isTurnUp;
		}

		@Override
		public void onClick(View v) {
			if (isTurnUp)
				turnUp();
			else
				turnDown();
		}
		
	}
	
	/*******************************************************************/	
	/*
	 * List Item Classes
	 */
	/*******************************************************************/
	public class HFExpandableListItem extends HFButtonWidget {
		
		/**
		 * One of the LIST_ITEM_TYPE values; it decides whether the item is a row template, the
		 * header or the footer.
		 */
		private int listItemType;
		/**
		 * Read by initListMembers together with the type to decide whether the header or footer
		 * supports pulling.
		 */
		private int listItemTypeExt;
		/**
		 * Layer id inflated for group rows, and for the header or footer when the item is one of
		 * those.
		 */
		private int groupLayerWidget;
		/**
		 * Layer id inflated for child rows.
		 */
		private int childLayerWidget;
		
		/**
		 * The type defaults to NORMAL before storage is read, so an item built from null data acts
		 * as a row template with layer ids 0.
		 */
		public HFExpandableListItem(Context context, Object data) {
			super(context, data);	
			setListItemType(LIST_ITEM_TYPE_NORMAL);
			initListItemMembers(data);			
		}
		
		private void initListItemMembers(Object data){
			HFWidgetStorage.HFExpandableListItemStorage item = (HFWidgetStorage.HFExpandableListItemStorage)data;
			if(item != null){
				setListItemType(item.getListItemType());
				setListItemTypeExt(item.getListItemTypeExt());
				setGroupLayerWidget(item.getGrouplayerId());
				setChildLayerWidget(item.getChildLayerId());
			}
		}

		public int getListItemType() {
			return listItemType;
		}

		public void setListItemType(int listItemType) {
			this.listItemType = listItemType;
		}

		public int getListItemTypeExt() {
			return listItemTypeExt;
		}

		public void setListItemTypeExt(int listItemTypeExt) {
			this.listItemTypeExt = listItemTypeExt;
		}

		public int getGroupLayerWidget() {
			return groupLayerWidget;
		}

		public void setGroupLayerWidget(int groupLayerWidget) {
			this.groupLayerWidget = groupLayerWidget;
		}
		
		public int getChildLayerWidget() {
			return childLayerWidget;
		}

		public void setChildLayerWidget(int childLayerWidget) {
			this.childLayerWidget = childLayerWidget;
		}


	}
	
	/********************************************************************/
	/*
	 * Delegate Adapter Class
	 */
	/********************************************************************/
	public class HFExpandableDelegateWidget extends BaseExpandableListAdapter {

		/**
		 * The outer widget, read for the style, the items, the index mapping and the caller
		 * adapter on every row request.
		 */
		private HFExpandableListWidget mListView 		= null;
		/**
		 * One listener is shared by all buttons in all rows; it finds the row from the clicked
		 * view.
		 */
		private HFOnClickListener	   mItemClickListener = null;
		
		public HFExpandableDelegateWidget(HFExpandableListWidget listView) {
			super();
			this.mListView = listView;
			this.mItemClickListener = new HFOnClickListener(this.mListView);
		}
		
		/**
		 * Only direct Button children of the row get the shared click listener; buttons nested
		 * deeper do not. Blocking descendant focus keeps focusable buttons from taking focus away
		 * from the row, which would stop list item clicks.
		 */
		protected void setDescendantFocusability(HFLayerWidget layerWidget){
			if(layerWidget == null)
				return;
			
			for(int i = 0;i< layerWidget.getChildCount(); i++){
				View view = layerWidget.getChildAt(i);
				if (view instanceof Button) {
					Button btn = (Button)view;
					btn.setOnClickListener(this.mItemClickListener);
				}
			}
			layerWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		
		/**
		 * A new layer is built only when convertView is null; otherwise the recycled view is
		 * refilled. Example: with mapping {2, 0}, group position 0 uses feature item 2, and
		 * position 5 maps to 5 because it lies past the array.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			View retView = convertView;
			int groupId;
			int[] groupIndexsMapping = mListView.getGroupIndexsMapping();
			if (groupIndexsMapping!=null&&groupPosition<groupIndexsMapping.length){
				groupId = groupIndexsMapping[groupPosition];
			}else{
				groupId = groupPosition;
			}
			HFExpandableListItem item = null;
			
			// NORMAL style forces id 0 and the first normal item whatever the mapping says.
			if (mListView.getListStyle()==LIST_STYLE_NORMAL){
				groupId = 0;
				item = mListView.getNormalItem();
			}else{
				item = mListView.getFeatureItem(groupId);
			}	
			
			if(retView == null && item!=null){
				retView = createLayerByListItem(item, false);
				if(retView != null){
					retView.setId(groupId);
					setDescendantFocusability((HFLayerWidget)retView);					
				}
			}
			
			
			if(retView != null) {
				// The packed group and child position stored on the row lets clicks, button
				// presses and long presses recover which child was hit.
				long tagEx = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				((HFLayerWidget)(retView)).setTagEx(tagEx);
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				if(adapter != null){
					adapter.getChildData(groupPosition, childPosition, retView);
				}
			}
			
			return retView;
		}

		/**
		 * Both styles take the count from the adapter, so without an adapter every group has no
		 * children and none can expand.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			
			if(mListView.getListStyle() == LIST_STYLE_FEATURE){
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				return (adapter != null ? adapter.getChildCount(groupPosition) : 0);		
			}
			else{
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				return (adapter != null ? adapter.getChildCount(groupPosition) : 0);
			}
			
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Uses the adapter's count. In FEATURE style a negative count falls back to the number of
		 * NORMAL items: adapter -1 with items [HEAD, a, b] gives 2 groups. With no adapter there
		 * are 0 groups.
		 */
		@Override
		public int getGroupCount() {

			int ret = 0;
			HFExpandableAdapterWidget adapter = mListView.getAdapter();
			
			if(adapter != null){
				ret = adapter.getGroupCount();	
			}
			
			if(mListView.getListStyle() == LIST_STYLE_FEATURE&&ret < 0){
				ret = mListView.getNumOfFeatureItems();
			}
				
			return ret;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * FEATURE style rebuilds when the recycled view's id differs from the mapped group id,
		 * since groups there use different layers; FEATURE3 builds a new layer on every call;
		 * other styles reuse any recycled view.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View ret = convertView;
			
			if(mListView.getListStyle() == LIST_STYLE_FEATURE){
				int groupId;
				int[] groupIndexsMapping = mListView.getGroupIndexsMapping();
				if (groupIndexsMapping!=null&&groupPosition<groupIndexsMapping.length){
					groupId = groupIndexsMapping[groupPosition];
				}else{
					groupId = groupPosition;
				}
				if(ret == null || (ret != null && ret.getId() != groupId)){
					HFExpandableListItem item = mListView.getFeatureItem(groupId);
					if(item != null){
						ret = createLayerByListItem(item, true);
						if(ret != null){
							ret.setId(groupId);
							setDescendantFocusability((HFLayerWidget)ret);					
						}
					}
				}			
			}
			else if(mListView.getListStyle() == LIST_STYLE_FEATURE3){
				// The first normal item is the default; a registered listener replaces it, and a
				// null result leaves the recycled view, if any, in place.
				HFExpandableListItem item = mListView.getFeatureItem(0);
				HFOnLviGetLayerIdInterface getLayerIdInterface = getOnLviGetLayerIdListener();
				if (getLayerIdInterface!=null){
					item = getLayerIdInterface.OnLviGetLayerId(groupPosition,mListView.listItems);
				}
				
				if(item != null){
					ret = createLayerByListItem(item, true);
					// setDescendantFocusability returns early when the layer could not be created.
					setDescendantFocusability((HFLayerWidget)ret);
				}
			}
			else{
				if(ret == null){
					HFExpandableListItem item = mListView.getNormalItem();
					if(item != null){
						ret = createLayerByListItem(item, true);
						if(ret != null){
							ret.setId(groupPosition);
							setDescendantFocusability((HFLayerWidget)ret);					
						}
					}
				}
			}
			
			// Group rows store the packed group position, which decodes with child position -1.
			if(ret != null) {
				long tagEx = ExpandableListView.getPackedPositionForGroup(groupPosition);
				((HFLayerWidget)(ret)).setTagEx(tagEx);
				
				HFExpandableAdapterWidget adapter = mListView.getAdapter();
				if(adapter != null && ((HFLayerWidget)(ret)).getName() != ""){
					adapter.getGroupData(groupPosition, ret);
				}
			}
			
			return ret;
		}

		@Override
		public boolean hasStableIds() {
			
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Negative ids and a missing holder or mode give null; otherwise the owning mode builds
		 * the layer from its id.
		 */
		protected HFLayerWidget createLayerById(int layerId){
			if(mListView != null && layerId > -1){
				View holder = mListView.getObject();
				if(holder == null){
					return null;
				}
				HFModeWidget modeWidget = mListView.getOwnMode();
				if(modeWidget != null){
					return modeWidget.createLayerWidgets(layerId);
				}				
			}
			return null;
		}
		
		/**
		 * Group rows use the group layer id, child rows the child layer id.
		 */
		protected HFLayerWidget createLayerByListItem(HFExpandableListItem item, boolean isGroupView){
			if(item == null){
				return null;
			}
			
			int layerId = item.getGroupLayerWidget();
			if(!isGroupView){
				layerId = item.getChildLayerWidget();
			}			
					
			HFLayerWidget layer = createLayerById(layerId);
			if(isGroupView && layer != null){
				// Only group rows get the item's state-list background, built from the layer's
				// default color, and a minimum height from their stored bound so they are not laid
				// out shorter than designed.
				StateListDrawable drawable = item.getBackGroundListDrawable(layer.getDefaultColor());
				if(drawable != null){
					layer.setBackgroundDrawable(drawable);
				}	
				if (layer.getBound()!=null)
					layer.setMinimumHeight(layer.getBound().getHeight());
			}
			
			return layer;
		}
		
	}

	/********************************************************************/
	/*
	 * HFExpandableListView Class
	 */
	/********************************************************************/	
	protected class HFExpandableListView extends ExpandableListView implements 
							android.widget.AbsListView.OnScrollListener,AdapterView.OnItemLongClickListener {
		/**
		 * Header cycle: NONE moves to PULL or RELEASE while the header is dragged, RELEASE becomes
		 * REFRESHING on release, and REFRESHING lasts until onHeaderRefreshComplete. The LOAD_MORE
		 * states follow the same pattern for the footer and end with onFooterRefreshComplete.
		 */
		private static final int	REFRESH_STATE_NONE 			= 0;
		private static final int	REFRESH_STATE_PULL			= 2; /* pull down from top, ready to scroll back */
		private static final int	REFRESH_STATE_RELEASE		= 3; /* pull down from top, ready to start to be refreshed after release */
		private static final int	REFRESH_STATE_REFRESHING	= 4; /* pull down from top, refreshed */
		private static final int	LOAD_MORE_STATE_PULL		= 5; /* pull up from bottom, ready to scroll back */
		private static final int	LOAD_MORE_STATE_RELEASE		= 6; /* pull up from bottom, ready to start to be refreshed after release */
		private static final int 	LOAD_MORE_STATE_REFRESHING	= 7; /* pull up from bottom, refreshed */
		
		private int mHeaderOriginalTopPadding;
		/**
		 * Footer paddings recorded in setAdapter; resetFooterPadding restores them, and
		 * applyFooterPadding keeps the top value while stretching the bottom.
		 */
		private int mFooterOriginalBottomPadding;
		private int mFooterOriginalTopPadding;

		private int mFooterViewHeight;
		/**
		 * Baseline Y of a drag phase, taken from the first historical sample; 0 means not yet
		 * recorded. It is cleared on ACTION_UP.
		 */
		private int mLastMotionY;
		
		private int mRefreshState			= REFRESH_STATE_NONE;
		/**
		 * Y of the current ACTION_DOWN; -1 means no press is recorded yet, and applyPadding then
		 * takes the current Y.
		 */
		private float mDownMotionY 			= -1.0f;
		/**
		 * Gap between the footer bottom and the list bottom when the drag began; it is subtracted
		 * so only extra pull counts. -1 marks a footer that was not the last visible row.
		 */
		private int	mDistanceFooter2Bottom	= 0;
		/**
		 * Set when a fling reaches the top, so later fling events keep the header hidden; every
		 * touch event clears it.
		 */
		private boolean	mHeaderBounce;
		
		/**
		 * The outside scroll listener. The list registers itself with the superclass, and
		 * onScrollStateChanged and onScroll forward to this one.
		 */
		private android.widget.AbsListView.OnScrollListener mScrollListener = null;
		private boolean mIsBegined = false; /*If begined Pull up due to touch screen.*/
		/**
		 * The latest and the previous scroll states; onScroll reads the latest one to tell touch
		 * drags from flings.
		 */
		private int  mCurrentScrollState;
		private int  mLastScrollState;
		
		
		
		/**
		 * Registering through super bypasses the overridden setOnScrollListener, so the list keeps
		 * receiving scroll callbacks itself.
		 */
		public HFExpandableListView(Context context){
			super(context);
			mHeaderOriginalTopPadding = -200;
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		}
		
		public HFExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mHeaderOriginalTopPadding = -200;
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		} 
		
		public HFExpandableListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mHeaderOriginalTopPadding = -200;
			super.setOnScrollListener(this);
			super.setOnItemLongClickListener(this);
		}
		
		/**
		 * Stores the caller's listener for forwarding instead of replacing the list's own scroll
		 * handling.
		 */
		@Override
		public void setOnScrollListener(OnScrollListener l) {
			this.mScrollListener = l;
		}

		/**
		 * On each transition to idle this updates both page buttons from the last onScroll values
		 * and reports the first visible position.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mLastScrollState = mCurrentScrollState;
			mCurrentScrollState = scrollState;
			
			if (this.mScrollListener!=null){
				this.mScrollListener.onScrollStateChanged(view, scrollState);
			}
			if (scrollState == SCROLL_STATE_IDLE){
				setTurnDownButtonEnable(!isLastRow);
				View v = view.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				// With a pull-down header, positions 0 and 1 both count as the top, because the
				// hidden header occupies position 0. The up button is disabled only there, and
				// only when the first child's top is at or below the list top.
				if ((mPullDownEnable&&(mFirstVisibleItem==1||mFirstVisibleItem==0))
						||(!mPullDownEnable&&mFirstVisibleItem==0)){
					if (top>=0){
						setTurnUpButtonEnable(false);
					}else{
						setTurnUpButtonEnable(true);
					}
				}else{
					setTurnUpButtonEnable(true);
				}
				if (mOnTurnPageListener!=null) mOnTurnPageListener.scrolledToItem(mFirstVisibleItem);
			}
 		}
		

		/**
		 * Example: first 10, visible 5, total 15 gives isLastRow true; an empty list also gives
		 * true because 0 + 0 equals 0.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if(totalItemCount==0){
				isLastRow=true;
			}
			if (firstVisibleItem+visibleItemCount==totalItemCount){
				isLastRow=true;
			}else{
				isLastRow=false;
			}
			
			mFirstVisibleItem = firstVisibleItem;
			// Pull tracking runs only during a finger drag that is not already refreshing or
			// loading; the fling branches only hide the header.
			if (mPullDownEnable||mPullUpEnable){
				if (mCurrentScrollState==SCROLL_STATE_TOUCH_SCROLL 
						&&mRefreshState!=REFRESH_STATE_REFRESHING
						&&mRefreshState!=LOAD_MORE_STATE_REFRESHING){
					// Example: with mHeaderViewHeight 100, the state becomes RELEASE and onBegin
					// fires once the header bottom reaches 120, and dropping back below gives PULL
					// and onFinish. The state checks make each callback fire once per crossing.
					if (firstVisibleItem==0&&mPullDownEnable){
						if (getHeaderView()!=null&&getHeaderView().getBottom()>=mHeaderViewHeight+20
								&&mRefreshState!=HFExpandableListView.REFRESH_STATE_RELEASE){
							mRefreshState = HFExpandableListView.REFRESH_STATE_RELEASE;
							if (mOnHeaderPullDownListener!=null) mOnHeaderPullDownListener.onBegin(getHeaderView());
						}else if(getHeaderView()!=null&&getHeaderView().getBottom()<mHeaderViewHeight+20
								&&mRefreshState!=HFExpandableListView.REFRESH_STATE_PULL){
							mRefreshState = HFExpandableListView.REFRESH_STATE_PULL;
							if (mOnHeaderPullDownListener!=null) mOnHeaderPullDownListener.onFinish(getHeaderView());
						}
						// Sent on every drag event at the top with the header's current bottom, so
						// the caller can animate the header.
						if (mOnHeaderPullDownListener!=null) mOnHeaderPullDownListener.onTouchScroll(getHeaderView(),getHeaderView().getBottom());
					}else if (mPullUpEnable&&mCurrentScrollState==SCROLL_STATE_TOUCH_SCROLL){
						if(mRefreshState == HFExpandableListView.REFRESH_STATE_REFRESHING
								||mRefreshState == HFExpandableListView.LOAD_MORE_STATE_REFRESHING){
							return;
						}
						int mFootorViewTop = 0;
						int mFootorViewBottom = 0;
						
						if(getFootorView() != null){							
							mFootorViewTop = getFootorView().getTop();
							
							// Gap between the list bottom and the footer's content. Example: list
							// 800, footer top 700, measured height 120, bottom padding 40, top
							// padding 0 give 800 - (700 + 120 - 40 - 0) = 20.
							mFootorViewBottom = (getMeasuredHeight() - (getFootorView().getTop() 
									+ getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() 
											- getFootorView().getPaddingTop()));
						}
						// Requires a positioned footer, a bottom padding already stretched by
						// applyFooterPadding, and a footer top at least 20 above the list bottom.
						if(mFootorViewTop != 0 && getFootorView().getPaddingBottom() != 0
								&& (mFootorViewTop+20) < getMeasuredHeight()){
							if(mRefreshState != HFExpandableListView.LOAD_MORE_STATE_RELEASE)
								mRefreshState = HFExpandableListView.LOAD_MORE_STATE_RELEASE;
							// Values of -1 and a full list height both count as no starting gap.
							if (mDistanceFooter2Bottom<0||mDistanceFooter2Bottom==getMeasuredHeight()) mDistanceFooter2Bottom=0;
							// onBegin fires once the extra gap passes 50, but only when the last
							// visible child carries the footer's id.
							if ((mFootorViewBottom-mDistanceFooter2Bottom)>50&&(!mIsBegined)){
								HFLayerWidget lastChild = (HFLayerWidget) getChildAt(visibleItemCount-1);
								if (lastChild.getId()==getFootorView().getId()){
									mIsBegined = true;
									if (mOnFootorPullUpListener!=null) mOnFootorPullUpListener.onBegin(getFootorView());									
								}else{
									mIsBegined = false;
								}								
							}else if (((mFootorViewBottom-mDistanceFooter2Bottom)<=50)&&mIsBegined){
								// Shrinking the extra gap back to 50 or less ends the pull and
								// fires onFinish once.
								mDistanceFooter2Bottom = 0;
								mIsBegined = false;
								if (mOnFootorPullUpListener!=null) mOnFootorPullUpListener.onFinish(getFootorView());
							}
							if (mOnFootorPullUpListener!=null) mOnFootorPullUpListener.onTouchScroll(getFootorView(),mFootorViewBottom);
						}
					}
				}else if (mCurrentScrollState==SCROLL_STATE_FLING&&firstVisibleItem==0&&mRefreshState!=HFExpandableListView.REFRESH_STATE_REFRESHING){						
					// A fling that reaches the top jumps to position 1 so the header stays hidden
					// instead of being flung into view.
					if (mPullDownEnable){
						setSelection(1);
					}
					mHeaderBounce = true;
					
				}else if (mHeaderBounce&&mCurrentScrollState==SCROLL_STATE_FLING&&mPullDownEnable){
					// The jump repeats for the rest of the fling until the next touch clears
					// mHeaderBounce.
					setSelection(1);
				}
			}
			if (mScrollListener!=null){
				this.mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		/**
		 * After the superclass installs the adapter, selecting position 1 scrolls the header out
		 * of view. The footer paddings are recorded for later resets, so both pull flags must
		 * already be set when this runs.
		 */
		@Override
		public void setAdapter(ListAdapter adapter) {
			super.setAdapter(adapter);
			// Reads the padding the outer getHeaderView set, minus mOrder.
			if (mPullDownEnable&&getHeaderView()!=null){
				mHeaderOriginalTopPadding = getHeaderView().getPaddingTop() - mOrder;
				setSelection(1);
			}
			// getMeasuredHeight is 0 until the footer has been measured.
			if (mPullUpEnable&&getFootorView()!=null){
				mFooterViewHeight 			 = getFootorView().getMeasuredHeight();
				mFooterOriginalBottomPadding = getFootorView().getPaddingBottom();
				mFooterOriginalTopPadding	 = getFootorView().getPaddingTop();
			}			
		}

		/**
		 * The event always reaches the superclass afterwards, so normal scrolling keeps working
		 * and its result is returned.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			float downIY = ev.getY();
			// Any touch ends the fling bounce that keeps the header hidden.
			mHeaderBounce = false;
			if(mPullDownEnable||mPullUpEnable){
				switch (ev.getAction()){
					case MotionEvent.ACTION_DOWN:{
						mDownMotionY = ev.getY(); 
						if(getFootorView() != null){
							//记录底部View离Bottom距离
							//获得最后一个visibleIndex的索引值
							View lastView = getChildAt(getLastVisiblePosition()-getFirstVisiblePosition());
							if(lastView != null && lastView != getFootorView()){
								mDistanceFooter2Bottom = -1;
							}else{
								mDistanceFooter2Bottom =getMeasuredHeight() - getFootorView().getBottom();
							}
						}
						
						break;
					}
					case MotionEvent.ACTION_MOVE:{
						// Move events update the header or footer padding and the drag state.
						applyPadding(ev);
						break;
					}
					case MotionEvent.ACTION_UP:{
						// Restores the vertical scroll bar if it has been disabled.
						if (!isVerticalScrollBarEnabled()) setVerticalScrollBarEnabled(true);						
						
						int mFootorViewTop = 0;
						int mFootorViewBottom = 0;
						
						if(getFootorView() != null){							
							mFootorViewTop = getFootorView().getTop();
							
							mFootorViewBottom = (getMeasuredHeight() - (getFootorView().getTop() 
									+ getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() 
											- getFootorView().getPaddingTop()));
						}
						
						// At the top, a release either starts a header refresh or hides the header
						// again.
						if(getFirstVisiblePosition()==0&&mRefreshState!=HFExpandableListView.REFRESH_STATE_REFRESHING){
							// A refresh needs the RELEASE state and a header that is fully shown
							// (bottom at least its height) or has its top at or below the list
							// top.
							if (getHeaderView()!=null&&(getHeaderView().getBottom()>=mHeaderViewHeight
										||getHeaderView().getTop()>=0)
									&&mRefreshState==HFExpandableListView.REFRESH_STATE_RELEASE){
								// Setting REFRESHING before onPrepareForRefresh makes
								// resetHeaderPadding give a top padding of 0, so the header stays
								// visible while the caller refreshes.
								mRefreshState = HFExpandableListView.REFRESH_STATE_REFRESHING;
								onPrepareForRefresh();
								if (mOnHeaderPullDownListener!=null) mOnHeaderPullDownListener.onRefresh(getHeaderView());
							} else if (getHeaderView()!=null&&(getHeaderView().getBottom()<mHeaderViewHeight
										||getHeaderView().getTop()<=0)) {
								// Any other release at the top resets the state and hides the
								// header again.
								resetHeader();
								if (mPullDownEnable){
									setSelection(1);
								}
							}
						}else{
							// Away from the top, a release over a stretched footer may start
							// loading more; otherwise the footer paddings are restored.
							if(mPullUpEnable && mFootorViewTop != 0 && (mFootorViewTop+20) < getMeasuredHeight()
									&& mRefreshState != HFExpandableListView.LOAD_MORE_STATE_REFRESHING) {
								if (mDistanceFooter2Bottom<0||mDistanceFooter2Bottom==getMeasuredHeight()) mDistanceFooter2Bottom=0;
								// Loading starts only after a pull of more than 50 beyond the
								// starting gap, in RELEASE state, once onBegin has fired.
								if ((mFootorViewBottom-mDistanceFooter2Bottom)>50&&mRefreshState==HFExpandableListView.LOAD_MORE_STATE_RELEASE
										&&mIsBegined){
									mRefreshState = HFExpandableListView.LOAD_MORE_STATE_REFRESHING;
									onPrepareForLoadMore();
									if (mOnFootorPullUpListener!=null){
										mIsBegined = false;
										// onFinish then onRefresh go out together, and mIsBegined
										// is cleared only when a listener is present.
										mOnFootorPullUpListener.onFinish(getFootorView());
										mOnFootorPullUpListener.onRefresh(getFootorView());
									}
								}
								else{
									resetHeaderPadding();
									resetFooterPadding();
								} 
							}
							else{
								resetFooterPadding();
							}
						}
						// Per-gesture tracking is reset so the next press starts fresh.
						mLastMotionY 			= 0;
						mDownMotionY			= -1;
						mDistanceFooter2Bottom	= 0;
						break;
					}
					default:
						break;
				}
			}	
			return super.onTouchEvent(ev);
		}
		
		/**
		 * The caller has already set REFRESHING, so the header padding becomes 0 and the state is
		 * kept.
		 */
		private void onPrepareForRefresh() {
			resetHeaderPadding();
			resetFooterPadding();
 
			mRefreshState = HFExpandableListView.REFRESH_STATE_REFRESHING;
		}
		
		/**
		 * The caller has already set LOAD_MORE_STATE_REFRESHING, so the header is hidden and the
		 * footer restored without clearing the state.
		 */
		private void onPrepareForLoadMore() {
			resetHeaderPadding();
			resetFooterPadding();
			
			mRefreshState = HFExpandableListView.LOAD_MORE_STATE_REFRESHING;
		}

		/**
		 * The state is cleared first so resetHeaderPadding takes the hidden-header branch.
		 */
		private void resetHeader() {
			if (mRefreshState != REFRESH_STATE_NONE) {
				mRefreshState = REFRESH_STATE_NONE;
			}
			resetHeaderPadding();
		}
		
		private void resetFooter() {
			if (mRefreshState != REFRESH_STATE_NONE) {
				mRefreshState = REFRESH_STATE_NONE;
			}
			resetFooterPadding();
		}
		
		
		/**
		 * If the header still reaches into view after the reset, the rows are rebuilt and position
		 * 1 is selected to scroll it out.
		 */
		public void onHeaderRefreshComplete(){
			resetHeader();
 
			// getHeaderView must be non-null here.
			if (getHeaderView().getBottom()>0) {
				invalidateViews();
				setSelection(1);
			}
		}

		public void onFooterRefreshComplete(){
			resetFooter();
		}
		
		/**
		 * Top padding is 0 while REFRESHING, otherwise minus the header height plus mOrder.
		 * Example: height 120 and mOrder 0 give -120, which hides the header.
		 */
		private void resetHeaderPadding() {
			
			if(getHeaderView() == null){
				return;
			}
			
			if (mRefreshState==REFRESH_STATE_REFRESHING){
				getHeaderView().setPadding(getHeaderView().getPaddingLeft(),
						0,
						getHeaderView().getPaddingRight(),
						getHeaderView().getPaddingBottom());
			}else{
				getHeaderView().setPadding(getHeaderView().getPaddingLeft(),
						-mHeaderView.getBound().getHeight()+mOrder,
						getHeaderView().getPaddingRight(),
						getHeaderView().getPaddingBottom());
			}
			// Transient drag states return to NONE, while the two refreshing states are kept until
			// their complete methods run.
			if (mRefreshState!=REFRESH_STATE_NONE
					&&mRefreshState!=REFRESH_STATE_REFRESHING
					&&mRefreshState!=LOAD_MORE_STATE_REFRESHING){
				mRefreshState = REFRESH_STATE_NONE;
			}
		}
		
		/**
		 * Restores the paddings recorded in setAdapter and drops transient drag states the same
		 * way resetHeaderPadding does.
		 */
		private void resetFooterPadding() {			
			
			if(getFootorView() == null){
				return;
			}
			
			getFootorView().setPadding(getFootorView().getPaddingLeft(),
					mFooterOriginalTopPadding,
					getFootorView().getPaddingRight(),
					mFooterOriginalBottomPadding);
			if (mRefreshState!=REFRESH_STATE_NONE
					&&mRefreshState!=REFRESH_STATE_REFRESHING
					&&mRefreshState!=LOAD_MORE_STATE_REFRESHING){
				mRefreshState = REFRESH_STATE_NONE;
			}
		}

		/**
		 * Uses the newest historical sample of the move event as the current Y.
		 */
		private void applyPadding(MotionEvent ev) {
			int historySize = ev.getHistorySize();
			// Move events with no history are ignored.
			if (historySize<=0) return;
			int historicalY = (int) ev.getHistoricalY(historySize-1);
			// In a header drag phase the first move records the baseline. An upward move while the
			// footer is the last visible row switches to a footer pull; otherwise the header
			// padding follows the finger.
			if ((mRefreshState==REFRESH_STATE_RELEASE
						||mRefreshState==REFRESH_STATE_PULL)&&mPullDownEnable) {
				if (mLastMotionY==0){
					mLastMotionY = historicalY;
				}else {
					// Holds the child at the last visible index, which is compared with the
					// footer.
					View firstView = getChildAt(getLastVisiblePosition()-getFirstVisiblePosition());
					if (mLastMotionY>historicalY&&mPullUpEnable
							&&firstView!=null&&firstView==getFootorView()){
						mRefreshState = LOAD_MORE_STATE_PULL;
						applyFooterPadding(historicalY);
					}else{
						applyHeaderPadding(historicalY);
					}
				}
			} else if ((mRefreshState==LOAD_MORE_STATE_RELEASE)&&mPullUpEnable){
				// The footer phase mirrors the header phase: a downward move with the header as
				// the first child switches to a header pull.
				if (mLastMotionY==0){
					mLastMotionY = historicalY;
				}else {
					View firstView = getChildAt(0);
					if (mLastMotionY<historicalY&&mPullDownEnable
							&&firstView!=null&&firstView==getHeaderView()){
						mRefreshState = REFRESH_STATE_PULL;
						applyHeaderPadding(historicalY);
					}else{
						applyFooterPadding(historicalY);
					}
				}
			}else if (mRefreshState==REFRESH_STATE_NONE){
				// With no drag state yet, the direction from the press point decides which end
				// starts tracking.
				if (mDownMotionY==-1){
					mDownMotionY = ev.getY();
				}
				int mFootorViewTop = 0;
				int mFootorViewBottom = 0;
				if(getFootorView() != null){							
					mFootorViewTop = getFootorView().getTop();
					mFootorViewBottom = (getMeasuredHeight() - (getFootorView().getTop() 
								+ getFootorView().getMeasuredHeight() - getFootorView().getPaddingBottom() 
										- getFootorView().getPaddingTop()));			
				}
				// Dragging up with a footer records the starting gap once and enters
				// LOAD_MORE_STATE_RELEASE when the footer is positioned and its content touches
				// the bottom or its padding is below the gap.
				if (mDownMotionY>ev.getY()&&getFootorView()!=null){
					if (mPullUpEnable){
						if (mDistanceFooter2Bottom==0) mDistanceFooter2Bottom = getMeasuredHeight() - getFootorView().getBottom(); 
						if ((mFootorViewTop != 0) && (mFootorViewBottom == 0 || getFootorView().getPaddingBottom() < mFootorViewBottom)){
							mRefreshState = LOAD_MORE_STATE_RELEASE;
						}
					}
				}else if (mDownMotionY<ev.getY()&&getHeaderView()!=null){
					// Dragging down reveals the header by 5 pixels of top padding per move event.
					// Example: from -120 it takes 24 events to reach 0.
					if (mPullDownEnable){
						getHeaderView().setPadding(getHeaderView().getPaddingLeft(),
								getHeaderView().getPaddingTop() + 5,
								getHeaderView().getPaddingRight(),
								getHeaderView().getPaddingBottom());
					}
				}
			}
		}
		
		
		/**
		 * Top padding is a third of the drag from the baseline. Example: baseline 200 and current
		 * 500 give 100.
		 */
		private void applyHeaderPadding(int currentY) {	
			if(getHeaderView() != null){
				getHeaderView().setPadding(getHeaderView().getPaddingLeft(),
						(currentY-mLastMotionY)/3,
						getHeaderView().getPaddingRight(),
						getHeaderView().getPaddingBottom());
			}
		}

		/**
		 * Bottom padding is half of the upward drag. Example: baseline 600 and current 400 give
		 * 100; the top padding stays at its recorded value.
		 */
		private void applyFooterPadding(int currentY) {
			
			if(getFootorView() != null){
				getFootorView().setPadding(getFootorView().getPaddingLeft(),
						mFooterOriginalTopPadding,
						getFootorView().getPaddingRight(),
						(mLastMotionY-currentY)/2);
			}
		}
		
		@Override
		protected int computeVerticalScrollOffset() {							
			return super.computeVerticalScrollOffset();
		}

		/**
		 * Views that are not HFLayerWidget are ignored. Group rows decode to child position -1,
		 * which becomes the isGroup flag.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			int groupPosition = 0;
			int childPosition = 0;
			if (view instanceof HFLayerWidget) {
				HFLayerWidget layer = (HFLayerWidget) view;
				groupPosition = ExpandableListView.getPackedPositionGroup(layer.getTagEx());
				childPosition = ExpandableListView.getPackedPositionChild(layer.getTagEx());
				// Calls the listener registered on the outer widget through setOnItemLongClick.
				if (mOnItemLongClickListener!=null) mOnItemLongClickListener.onItemLongClick(view,childPosition==-1,groupPosition,childPosition);
			}
			// Always consumes the long press, even with no listener, so no click follows it.
			return true;
		}

		/**
		 * Refuses focus only when layout focus is disabled and layoutChildren is running.
		 */
		@Override
		public boolean requestFocus(int direction,
				Rect previouslyFocusedRect) {
			if (!enableLayoutChildFocus&&!shouldFocus){
				return false;
			}else{
				return super.requestFocus(direction, previouslyFocusedRect);
			}
		}

		/**
		 * shouldFocus is false only for the duration of the superclass layout.
		 */
		@Override
		protected void layoutChildren() {
			shouldFocus = false;
			super.layoutChildren();
			shouldFocus = true;
		}
		
	}
	
	/*******************************************************************/	
	/*
	 * Adapter and Listener Interface Classes
	 */
	/*******************************************************************/
	public interface HFExpandableAdapterWidget {
		/**
		 * In FEATURE style a negative count makes the delegate use the number of normal items
		 * instead.
		 */
		public int	 getGroupCount();
		public int	 getChildCount(int groupPos);
		/**
		 * The delegate ignores the returned view; implementations must fill the view they are
		 * given.
		 */
		public View	 getGroupData(int groupPos, View groupView);
		public View	 getChildData(int groupPos, int childPos, View childView);
	}
	
	/**
	 * isGroup is true for group rows, whose child position is -1.
	 */
	public interface HFOnItemLongClickListener {
		public void onItemLongClick(View view,boolean isGroup,int groupPosition,int childPosition);
	}
	
	public interface HFOnListGroupClickInterface {
		public void OnClick(HFBaseWidget expandableWidget, HFLayerWidget groupView, int groupPostion);
	}
	
	public interface HFOnListChildClickInterface {
		public void OnClick(HFBaseWidget expandableWidget, HFLayerWidget childView, int groupPostion, int childPostion);
	}
	
	/**
	 * Used only in FEATURE3 style to pick the template item for each group.
	 */
	public interface HFOnLviGetLayerIdInterface {
		public HFExpandableListItem OnLviGetLayerId(int groupPosition, ArrayList<HFExpandableListItem> items);
	}
	
	/**
	 * The caller's listener runs first. The click is then consumed, so the group does not toggle,
	 * when the group has no children or is listed in the mask; otherwise the list view expands or
	 * collapses it.
	 */
	public class OnListViewGroupClickListener implements ExpandableListView.OnGroupClickListener {
		
		private HFExpandableListWidget mListWidget = null;
		
		public OnListViewGroupClickListener(HFExpandableListWidget listWidget) {
			super();
			this.mListWidget = listWidget;
		}
		
		/**
		 * v must be an HFLayerWidget for the cast in the listener call.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
								 int groupPosition, long id) {
			if(this.mListWidget != null){
				HFOnListGroupClickInterface listener = this.mListWidget.getOnGroupClickListener();
				if (listener != null) {
					listener.OnClick(this.mListWidget, (HFLayerWidget)v, groupPosition);
				}
				HFExpandableAdapterWidget mAdapters = this.mListWidget.getAdapter();
				/*A group without children needs no expand/collapse.*/
				if (mAdapters != null && mAdapters.getChildCount(groupPosition) <= 0)
					return true;
				// A non-null mask decides the outcome directly: true for listed groups, false for
				// all others.
				int[] maskGroups = this.mListWidget.getMaskCollapseGroups();
				if (maskGroups != null){
					for (int i = 0; i < maskGroups.length; i++) {
						if (maskGroups[i]==groupPosition)	return true;
					}
					return false;
				}
			}
			return false;
		}
	}
	
	/**
	 * Reports the child click and returns false, so the list view still performs its own handling.
	 */
	public class OnListViewChildClickListener implements ExpandableListView.OnChildClickListener {
		
		private HFExpandableListWidget mListWidget = null;
		
		public OnListViewChildClickListener(HFExpandableListWidget listWidget) {
			super();
			this.mListWidget = listWidget;
		}
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
								 int groupPosition, int childPosition, long id) {
			if(this.mListWidget != null){
				HFOnListChildClickInterface listener = this.mListWidget.getOnChildClickListener();
				if (listener != null) {
					listener.OnClick(this.mListWidget, (HFLayerWidget)v, groupPosition, childPosition);
				}
			}
			return false;
		}
	}
	
	/**
	 * Handles presses on buttons inside rows: it finds the row layer, decodes its packed position,
	 * calls the matching group or child listener, then refreshes the list.
	 */
	protected class HFOnClickListener implements View.OnClickListener {
		private HFExpandableListWidget mListWidget = null;
		
		public HFOnClickListener(HFExpandableListWidget listWidget) {
			super();
			this.mListWidget = listWidget;
		}
		
		@Override
		public void onClick(View v) {
			if(this.mListWidget == null){
				return;
			}
			
			// The row is the ancestor that sits directly under the list view; a view outside the
			// list gives null.
			View parentLayer = getParent(v);
			if(parentLayer == null || !(parentLayer instanceof HFLayerWidget)){
				return;
			}
			
			HFLayerWidget layerWidget = (HFLayerWidget)parentLayer;
			
			long tagEx = layerWidget.getTagEx();
			
			// Only group and child positions are dispatched; any other packed type is ignored.
			int packedType  = ExpandableListView.getPackedPositionType(tagEx);
			if(packedType == ExpandableListView.PACKED_POSITION_TYPE_CHILD){
				int groupPosition = ExpandableListView.getPackedPositionGroup(tagEx);
				int childPosition = ExpandableListView.getPackedPositionChild(tagEx);
				HFOnListChildClickInterface childClickListener = mListWidget.getOnChildClickListener();
				if(childClickListener != null){
					childClickListener.OnClick(this.mListWidget, layerWidget, groupPosition, childPosition);
					// Rows are rebuilt only after a listener ran, so changes it made to the data
					// show up.
					mListWidget.notifyDataChanged();
				}
			}else if(packedType == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				int groupPosition = ExpandableListView.getPackedPositionGroup(tagEx);
				HFOnListGroupClickInterface groupClickListener = mListWidget.getOnGroupClickListener();
				if(groupClickListener != null){
					groupClickListener.OnClick(this.mListWidget, layerWidget, groupPosition);
					mListWidget.notifyDataChanged();
				}
			}
		}
		
		/**
		 * Walks up the parents until it reaches the list view and returns the ancestor just below
		 * it. Example: a button in a layout inside a row returns the row.
		 */
		protected View getParent(View v){
			View parent = (View)v.getParent();
			View child  = v;
			
			while(parent != null){
				if(parent.equals(this.mListWidget.getObject())){
					return child;
				}
				child  = parent;
				parent = (View)parent.getParent();
			}
			
			return null;
		}
	}
	
	/**
	 * for ListView Pull Up/Down Response View event
	 */
	public interface OnPullGestureListener {
	    
	    /*************************************
	     * Occurs when pull up/down begin    *
	     * @param layerView
	     *************************************/
	    public void onBegin(View layerView);
	    
	    /*************************************
	     * Occurs when pull up/down finish   *
	     * @param layerView
	     *************************************/
	    public void onFinish(View layerView);
	    
	    /*************************************
	     * Occurs When Touch Scroll Off View *
	     * @param layerView
	     * @param scrollValue
	     *************************************/
	    public void onTouchScroll(View layerView, int scrollValue);
	    
	    /*************************************
	     * Occurs When flingStop in ListView 
	     * @param layerView
	     *************************************/
	    public void onFlingStop(View layerView);
	    
	    /*************************************
	     * Occurs When touch Refresh in ListView 
	     * @param layerView
	     *************************************/
	    public void onRefresh(View layerView);
	}
	
	/**
	 * scrolledToItem gets the first visible flat position on each idle state; scrolledToTop and
	 * scrolledToBottom fire whenever the matching button is disabled, which can repeat.
	 */
	public interface HFOnTurnPageListener{
		public void scrolledToItem(int topItemIndex);
		public void scrolledToTop();
		public void scrolledToBottom();
	}

}
