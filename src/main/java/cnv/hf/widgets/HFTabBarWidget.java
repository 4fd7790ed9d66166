/*
 * Builds an Android TabHost and fills it from an HFTabBarStorage. For each stored tab, an
 * HFTabItem creates an indicator layer and a content layer through the HFModeWidget context. The
 * indicator layer becomes the tab's indicator view, tagged with the item's name, and the content
 * layer is handed to TabHost lazily by a factory that looks the name up in mTabItems. Tab lookups
 * by tag or index scan the TabWidget's children. Releasing a touch on a radio button inside an
 * indicator selects that tab and checks the radio buttons in its indicator.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import java.util.ArrayList;

import cnv.hf.widgets.HFWidgetStorage.HFTabBarStorage;
import cnv.hf.widgets.HFWidgetStorage.HFTabItemStorage;

public class HFTabBarWidget extends HFBaseWidget {
	
	private ArrayList<HFTabItem> mTabItems = null;
	private int tabStyle;
	
	/**
	 * Fires when a radio button in an indicator is released. It relies on the button's direct
	 * parent being the indicator layer, whose tag holds the tab name. Returning false lets the
	 * radio button handle the touch as usual.
	 */
	private View.OnTouchListener mOnTabTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				HFLayerWidget mCurTabLayer = (HFLayerWidget)v.getParent();
				setCurrentTabIndex((String)mCurTabLayer.getTag());
			}
			return false;
		}
	};
	
	
	
	public HFTabBarWidget(Context context,Object object) {
		super(context,object);
		// The list must exist before initTabBarMembers runs, because both the item loop and the
		// content factory use it.
		mTabItems = new ArrayList<HFTabItem>();
		initTabBarMembers(object);
	}
	
	/**
	 * The children need the standard tabhost, tabs and tabcontent ids, because TabHost.setup()
	 * finds its tab widget and content frame by those ids. setup() must also run before any addTab
	 * call.
	 */
	protected void setHolder(Context context,Object object){
		TabHost tabhost = new TabHost(context);
		tabhost.setId(android.R.id.tabhost);
		
		TabWidget tabWidget = new TabWidget(context);
		tabWidget.setId(android.R.id.tabs);
		
		FrameLayout tabContentView = new FrameLayout(context);
		tabContentView.setId(android.R.id.tabcontent);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tabWidget);
		layout.addView(tabContentView);
	
		tabhost.addView(layout);
		tabhost.setup();
		setObject(tabhost);
	}

	/**
	 * Each stored tab becomes an HFTabItem kept in mTabItems and is added to the host under the
	 * item's name. An item whose indicator layer is null is still kept, but addTab skips it, so
	 * mTabItems positions need not match tab indexes; lookups therefore go by name.
	 */
	private void initTabBarMembers(Object object) {
		HFTabBarStorage tabbarStorage = (HFTabBarStorage)object;
		if (tabbarStorage == null) {
			return;
		}
		setTabStyle(tabbarStorage.getTabStyle());
		TabContentMethodFactory tabContentFactory = new TabContentMethodFactory(this);
		
		for(int i = 0;i<tabbarStorage.getNumOfTabs();i++){
			HFTabItem tabItem = new HFTabItem(getObject().getContext(),tabbarStorage.getTab(i));
			mTabItems.add(tabItem) ;
			addTab(tabItem.getName(), tabItem.getTabWidget(), tabContentFactory);
		}
	}
	
	public void addTab(TabSpec tab) {
		TabHost tabhost = (TabHost)getObject();
		if (tabhost != null ) {
			tabhost.addTab(tab);
		}
	}
	
	public void addTab(String tag,HFLayerWidget widget,TabContentFactory tabContentFactory) {
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null || widget == null || tabContentFactory == null) {
			return;
		}
		// The tag on the indicator is how getTabIndex, findTab and the touch listener recognise
		// the tab. The factory supplies the content when TabHost first shows the tab.
		widget.setTag(tag);
		setOnTabTouchListener(widget, mOnTabTouchListener);
		TabSpec tab = tabhost.newTabSpec(tag);
		tab.setIndicator(widget);
		tab.setContent(tabContentFactory);
		tabhost.addTab(tab);
	}
	
	public TabSpec newTab(String tag){
		TabSpec spec = null;
		TabHost tabhost = (TabHost)getObject();
		if ( tabhost != null ){
			spec = tabhost.newTabSpec(tag);
		}
		return spec;
	}
	
	/**
	 * Returns -1 when there is no host.
	 */
	public int getCurrentTabIndex() {
		int index = -1;
		TabHost tabhost = (TabHost)getObject();
		if (tabhost != null ) {
			index = tabhost.getCurrentTab() ;
		}
		return index;
	}
	
	public void setCurrentTabIndex(int index) {
		TabHost tabhost = (TabHost)getObject();
		// The index is checked against the number of indicator views. With three tabs, for
		// example, 3 or -1 is ignored. After switching, the radio buttons in the chosen indicator
		// are checked.
		if ( tabhost == null || index < 0 || index >= tabhost.getTabWidget().getChildCount()){
			return;
		}
		tabhost.setCurrentTab(index);
		setTabSelected(getTab(index));
	}

	public void setCurrentTabIndex(String tagName) {
		// An unknown tag gives -1, which the range check in setCurrentTabIndex(int) then ignores.
		int index = getTabIndex(tagName);
		setCurrentTabIndex(index);
	}

	public int getNumOfTabs(){
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null || tabhost.getTabWidget()==null) {
			return 0;
		}
		
		return tabhost.getTabWidget().getChildCount();
	}

	/**
	 * Linear scan by exact tag match, so with duplicate tags the first indicator wins.
	 */
	public HFLayerWidget findTab(String tagName) {
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null || tabhost.getTabWidget()==null) {
			return null;
		}
		for (int i = 0; i < tabhost.getTabWidget().getChildCount();i++){
			String tabName = (String)tabhost.getTabWidget().getChildAt(i).getTag();
			if ( tabName != null && tabName.compareTo(tagName)== 0) {
				return (HFLayerWidget)(tabhost.getTabWidget().getChildAt(i));
			}
		}
		return null ;
	}

	public HFLayerWidget getTab(int index) {
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null || tabhost.getTabWidget() ==null || index < 0 || index >= tabhost.getTabWidget().getChildCount()){
			return null;
		}
		return (HFLayerWidget)tabhost.getTabWidget().getChildAt(index); 
	}

	/**
	 * Same scan as findTab, but it returns the position; the result is -1 when there is no host or
	 * no match.
	 */
	public int getTabIndex(String tagName) {
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null|| tabhost.getTabWidget()==null) {
			return -1;
		}
		for (int i = 0;i < tabhost.getTabWidget().getChildCount();i++){
			String tabName = (String)tabhost.getTabWidget().getChildAt(i).getTag();
			if ( tabName != null && tabName.compareTo(tagName)== 0) {
				return i ;
			}
		}
		return -1;
	}
	
	/**
	 * Hidden tabs use INVISIBLE, so they keep their space. The indicator is changed only if that
	 * index exists in the tab widget; the content only once it has been added to the content view.
	 */
	public void setTabVisible(String tagName,boolean bVisible)
   	{
   		int visibility = View.INVISIBLE;
   		if (bVisible) {
   			visibility = View.VISIBLE;
   		};
		int index = getTabIndex(tagName);
		if ( index == -1) {
			return;
		}
		TabHost tabhost = (TabHost)getObject();
		if (tabhost == null) {
			return;
		}
		TabWidget tabWidget = tabhost.getTabWidget();
		if (tabWidget != null && index < tabWidget.getChildCount()) {
			tabWidget.getChildAt(index).setVisibility(visibility);
		}
		
		FrameLayout tabContent = tabhost.getTabContentView() ;
		View content = findTabContentByTag(tagName);
		if (tabContent!=null && content != null && content.getParent() == tabContent) {
			content.setVisibility(visibility);
		}
	}
	
    /**
     * Only the indicator view is removed. The tab's content view and its mTabItems entry are left
     * in place.
     */
    public void removeTab(String tagName)
    {
    	TabHost tabhost = (TabHost)getObject();
    	if ( tabhost == null){
    		return;
    	}
    	int pos = getTabIndex(tagName);
    	if ( pos <= -1  || pos >= tabhost.getTabWidget().getChildCount()) {
    		return;
    	}
    	tabhost.getTabWidget().removeViewAt(pos) ;
    }
    
    /**
     * Clears indicator and content views without requesting a layout pass. mTabItems is not
     * cleared, so the factory can still return the old content layers by name.
     */
    public void removeAllTabs()
    {
    	TabHost tabhost = (TabHost)getObject();
    	if ( tabhost == null ){
    		return;
    	}
    	tabhost.getTabWidget().removeAllViewsInLayout();
    	tabhost.getTabContentView().removeAllViewsInLayout();
    }
	
	/**
	 * Only radio buttons that are direct widgets of the indicator layer get the listener, which
	 * matches the parent lookup in mOnTabTouchListener.
	 */
	private void setOnTabTouchListener(HFLayerWidget tab,View.OnTouchListener listener)
	{
		if ( (tab  != null)
			 & (listener != null) ){
		}else {
			return;
		}
		
		for (int i = 0; i < tab.getNumOfWidgets();i++)
		{
			HFBaseWidget hb = tab.getWidgetByIndex(i);
			
			if ( hb == null || !(hb instanceof HFRadioButtonWidget) ){
				continue;
			}
			
			View wgt = hb.getObject();
			
			if ( wgt != null ) {
				wgt.setOnTouchListener(listener);
			}
		}
	}
	
	/**
	 * Buttons that are already checked are skipped, so they raise no extra check-change event.
	 */
	private void setTabSelected(HFLayerWidget tab)
	{
		if (tab == null) {
			return;
		}
		for (int i = 0; i < tab.getNumOfWidgets();i++)
		{
			HFBaseWidget hb = tab.getWidgetByIndex(i);
			
			if ( hb == null || !(hb instanceof HFRadioButtonWidget) ){
				continue;
			}
			RadioButton wgt = (RadioButton)hb.getObject();
			if (wgt != null && !wgt.isChecked()){
				wgt.setChecked(true);
			}
		}
	}
	
	/**
	 * Linear scan of mTabItems by name; the first match wins, and null is returned when no item
	 * has that name.
	 */
	private HFLayerWidget findTabContentByTag(String tag) {
		for (int i = 0; i < mTabItems.size(); i++)
		{
			HFTabItem tabItem = mTabItems.get(i);
			if  ( tabItem.getName() != null && 
				  tabItem.getName().compareTo(tag) == 0 ) {
				return tabItem.getTabcontent() ;
		  }
		}
		return null ;
	}
	
	/**
	 * Pairs the indicator layer and content layer of one tab. Its name is copied from the
	 * indicator layer, and that name becomes the tab's tag.
	 */
	protected class HFTabItem extends HFBaseWidget {
		private HFLayerWidget mTabWidget;
		private HFLayerWidget mTabcontent;
		
		public HFTabItem(Context context,Object object) {
			super(context,object) ;
			initTabItemMembers(context,object);
		}
		
		public HFLayerWidget getTabWidget() {
			return mTabWidget;
		}
		public void setTabWidget(HFLayerWidget mTabWidget) {
			this.mTabWidget = mTabWidget;
		}
		public HFLayerWidget getTabcontent() {
			return mTabcontent;
		}
		public void setTabcontent(HFLayerWidget mTabcontent) {
			this.mTabcontent = mTabcontent;
		}

		/**
		 * The context must be an HFModeWidget, since both layers are built through it by id. If
		 * the indicator layer cannot be created, the item gets no name.
		 */
		private void initTabItemMembers(Context context,Object object) {
			HFTabItemStorage itemStroage = (HFTabItemStorage)object;
			if (itemStroage == null || context == null) {
				return;
			}
			
			HFLayerWidget widget = null ;
			widget = createLayerById(context,itemStroage.getTabWidgetId());
			
			if (widget!=null) {
				setName(widget.getName());
				setTabWidget(widget);
			}
			
			widget = createLayerById(context,itemStroage.getTabcontentId());
			setTabcontent(widget);
		}

		
		/**
		 * Looks up an existing layer through the HFModeWidget, whereas createLayerById builds a
		 * new one.
		 */
		protected  HFLayerWidget findLayerById(Context context,int layerId) {
			HFModeWidget hmw = (HFModeWidget)context;
			if (hmw != null) {
				return hmw.findLayerById(layerId);
			}
			return null ;
		}
		
		protected   HFLayerWidget createLayerById(Context context,int layerId) {
			HFModeWidget hmw = (HFModeWidget)context;
			if (hmw != null) {
				return hmw.createLayerWidgets(layerId);
			}
			return null ;
		}
	}
	
	public int getTabStyle() {
		return tabStyle;
	}

	public void setTabStyle(int tabStyle) {
		this.tabStyle = tabStyle;
	}
	
	/**
	 * Keeps the tab bar as a plain Object and casts it back in createTabContent. It returns null
	 * when no item matches the tag.
	 */
	private class TabContentMethodFactory implements TabContentFactory {
		private Object mObject = null ;
		
		public TabContentMethodFactory(Object object) {
			mObject = object ;
		}
		
		public View createTabContent(String tag) {
			HFTabBarWidget tabbarwidget = (HFTabBarWidget)mObject;
			View target = null ;
			if (tabbarwidget != null ) {
				target = tabbarwidget.findTabContentByTag(tag);
			}
			return target ;
		};
	}
	
	
}
