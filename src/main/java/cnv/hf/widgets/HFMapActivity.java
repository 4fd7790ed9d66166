/*
 * Hosts a full-screen map widget in a bottom layer, and shows mode fragments in a content layer
 * above it, inside one support-library activity. Fragments are shown by replacing or adding into
 * the content container. They are tracked in mFragmentStacks, whose last entry is the current
 * mode, alongside the FragmentManager back stack. The pop methods remove the top entry, pop the
 * back stack, and then restore map rendering, re-entry and any requested result on the fragment
 * that becomes the top. Most mode-widget methods forward to that top fragment and return a fixed
 * default, or this activity, when the stack is empty. Layout is rebuilt from the screen size on
 * orientation changes and map resets.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;

import java.io.Serializable;
import java.util.Vector;

public class HFMapActivity extends HFModeActivity
{
	/**
	 * Intent extra key. Its value must be a Class of an HFModeFragment subtype, which
	 * loadLayerWidgets starts as the first fragment.
	 */
	protected static final String HF_FIRST_FRAGMENT = "HF_FIRST_FRAGMENT";	
	private static final String HF_MAPVIEW_NAME = "MapView";
	/**
	 * View ids for the map layer, the content layer that fragment transactions target as their
	 * container, and the blank background image inside that layer.
	 */
	public static final int HF_MAPMODE_MAPLAYER_ID = 2013091215;
	public static final int HF_MAPMODE_CONTENT_ID = 2013091214;
	public static final int HF_MAPMODE_CONTENT_IMAGEBG_ID = 2013091216;
	
	/**
	 * Created once in loadLayerWidgets and null before that, so the lookups and lifecycle
	 * callbacks below check it first.
	 */
	private HFMapWidget mMapWidget = null;
	private HFLayerWidget layerMap = null; // for map layer
	private HFLayerWidget layerContent = null;
	private ImageView mImage = null;
	
	/**
	 * Also the lock object for its own synchronized blocks. The last element is the current
	 * fragment, and only fragments with isAddToTask set are stored.
	 */
	private Vector<HFModeFragment> mFragmentStacks = new Vector<HFModeFragment>();
	
	private int maxHeight = 0;
	private int mScreenHeight = 0;
	private int mNavigationBarHeight = 0;
	
	/**
	 * Builds nothing; the activity's views come from loadLayerWidgets instead.
	 */
	@Override
	public void inflate()
	{
		return;
	}
	
	/**
	 * Registers this activity as the map mode, builds the map layer and then the content layer,
	 * and only then starts the first fragment, because the fragment transaction needs the view
	 * with HF_MAPMODE_CONTENT_ID as its container.
	 */
	@Override
	public void loadLayerWidgets()
	{
		// widgets
		HFModesManager.setMapMode(this);
		
		int w = HFModesManager.getScreenWidth();
		int h = HFModesManager.getScreenHeight();
		// The status bar is subtracted only outside full screen, e.g. a 1080x1920 screen with a
		// 72-pixel status bar gives a 1080x1848 map.
		if( HFModesManager.isFullScreen() == false )
		{
			h -= HFModesManager.getStatusBarHeight();
		}
		HFWidgetStorage.HFBaseStorage storage = new HFWidgetStorage.HFBaseStorage();
		storage.setName(HF_MAPVIEW_NAME);
		storage.setBound(0,0,w,h);
		storage.setType((short) 21);
		mMapWidget = new HFMapWidget(this, storage);
		
		layerMap = new HFLayerWidget(this);
		layerMap.setId(HF_MAPMODE_MAPLAYER_ID);
		layerMap.setBound(new HFWidgetBound(0, 0, w, h));
		layerMap.addWidget( mMapWidget, -1, -1 );
		// super is needed here because this class's addLayerWidget2Display forwards to the top
		// fragment, and does nothing while the stack is still empty.
		super.addLayerWidget2Display(layerMap);

        layerContent = new HFLayerWidget(this);
        layerContent.setId(HF_MAPMODE_CONTENT_ID);
        layerContent.setBound(new HFWidgetBound(0, 0, w, h));

        mImage = new ImageView(this);
        mImage.setId(HF_MAPMODE_CONTENT_IMAGEBG_ID);
        mImage.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
        // Both drawables are cleared, so the background image starts blank under any fragment.
        mImage.setBackgroundDrawable(null);
        mImage.setImageDrawable(null);
        layerContent.addView(mImage);
        super.addLayerWidget2Display(layerContent);
        
        Intent intent = getIntent();
		if (intent != null) 
		{
			Serializable serial = intent.getSerializableExtra(HF_FIRST_FRAGMENT);			
			// A missing extra yields null and starts nothing, while a Serializable that is not a
			// Class throws ClassCastException here.
			Class<?> fragmentname = (Class<?>) serial;
			if (fragmentname != null) {
				// getPendingTransition resolves through this class and returns 0 while the stack
				// is empty, so the first fragment starts with animation type 0.
				startFragment(fragmentname, intent, getPendingTransition());
			}
		}  
		
		// Clears the activity-level listener, so getOnMessageListener returns the base listener
		// only when the top fragment has none of its own.
		setOnMessageListener(null);
	}
	
	
	/**
	 * 启动Fragment模式,创建新的Fragemnt
	 * @param modeClass 指定想创建的模式类
	 * @param animationType 创建动画效果
	 */
	public void startFragment(Class<?> modeClass, int animationType)
	{
		startFragment(modeClass, null, animationType);
	}
	
	/**
	 * 启动Fragment模式,创建新的Fragemnt
	 * @param modeClass 指定想创建的模式类
	 * @param intent 启动参数
	 * @param animationType 创建动画效果
	 */
	public void startFragment(Class<?> modeClass, Intent intent, int animationType)
	{
		startFragment(modeClass, intent, animationType, "");
	}
	
	/**
	 * 启动Fragment模式,创建新的Fragemnt
	 * @param modeClass 指定想创建的模式类
	 * @param intent 启动参数
	 * @param animationType 创建动画效果
	 */
	public void startFragment(Class<?> modeClass, Intent intent, int animationType, String name)
	{
		// A top fragment shown through addFragment is popped first without re-entry, so it does
		// not remain over the replaced content. When it is the only stack entry, popFragment
		// refuses and it stays.
		HFModeFragment modeFragment = getCurrentFragment();
		if(modeFragment!=null && modeFragment.isStartedByAdd()){
			popFragment(false, "");
		}
	   
		// The flag is set on the manager before creation and is not cleared anywhere in this
		// method.
		HFModesManager.isCreatingFragment = true;
	    HFModeFragment newFragment = null;
	    try 
	    {
	    	// newInstance needs an accessible no-argument constructor. Any failure, including a
	    	// class that is not an HFModeFragment, is printed and leaves newFragment null, so no
	    	// transaction is committed.
	    	newFragment = (HFModeFragment) modeClass.newInstance();
	    	if(intent!=null)
	    	{
	    		newFragment.setIntent(intent);
	    		// The tag is set only when an intent is given, so the overloads that pass a null
	    		// intent never store name as the single tag.
	    		newFragment.setSingleTag(name);
	    		if( intent.getExtras() != null ){
	    			newFragment.setArguments(intent.getExtras());
	    		}
	    	}
		} 
	    catch (Exception e) 
		{
			e.printStackTrace();
		}
	    
	    if(newFragment != null)
	    {
	    	// Map updates and GL rendering are switched off before the swap. Only the pop paths
	    	// switch them back on, and only when the revealed mode contains a map view.
	    	HPGLRenderer.setMapUpdateEnable(false);
	    	HPGLRenderer.setMapGLRenderer(false);
	    	
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        HFModesManager.overrideStartAnimation(ft, animationType);
	        // replace removes whatever fragments are in the content container, including any added
	        // overlays.
	        ft.replace(HF_MAPMODE_CONTENT_ID, newFragment);
	        if( newFragment.isAddToTask ){
	        	// The back-stack entry is named by name, so popFragment(String) can later pop back
	        	// to it.
	        	ft.addToBackStack( name );
	        }
	        // Allows the commit after onSaveInstanceState without throwing, at the cost that this
	        // change may be lost if the activity state is restored.
	        ft.commitAllowingStateLoss();
	    }
	}
	
	/**
	 * Null fragments and those without isAddToTask are ignored, so the stack holds only
	 * back-stack-tracked modes.
	 */
	protected void pushFragment( HFModeFragment fm ){
		synchronized (mFragmentStacks) {
			if( mFragmentStacks != null && fm != null 
					&& fm.isAddToTask) {				
				mFragmentStacks.add(fm);
			}
		}		
	}
	
	/**
	 * Returns the last element, or null when the stack is empty.
	 */
	public HFModeFragment getCurrentFragment(){
		synchronized (mFragmentStacks) {
			if( mFragmentStacks != null ){
				if( mFragmentStacks.size() > 0 ){
					return mFragmentStacks.get(mFragmentStacks.size()-1);
				}
			}		
		}
		return null;
	}
	
	public boolean popFragment(){
		//Check if can pop fragment since the tasks is single.
		HFModeFragment modeFragment = getCurrentFragment();
		// Read before removal, because it describes the fragment that is leaving, not the one
		// revealed.
		boolean bIsByAdd = modeFragment!=null?modeFragment.isStartedByAdd():false;
		HFModeFragment.HFFragmentResult result = null;
		synchronized (mFragmentStacks) {
			// An empty or one-entry stack is never popped, so the bottom mode always stays and the
			// caller gets false.
			if( mFragmentStacks.size() <=1 ){
				return false;
			}			
			if( mFragmentStacks != null ){
				// The leaving fragment's result is taken before it is removed, so it can be handed
				// to the fragment underneath below.
				result = modeFragment.getResult();
				mFragmentStacks.remove(mFragmentStacks.size()-1);
			}		
		}
		
    	HPGLRenderer.setMapUpdateEnable(false);
		// popBackStack is asynchronous, so the view change happens after this method returns,
		// while mFragmentStacks already shows the new top.
		getSupportFragmentManager().popBackStack();
		
		modeFragment = getCurrentFragment();
		if( modeFragment != null ){
			// An added overlay left the revealed fragment's view in place, so it is re-entered at
			// once. Otherwise only a flag is set on the revealed fragment.
			if(bIsByAdd == true)
			{
	    		boolean b = modeFragment.isModeContainMapView();
	    		if( b )
	    		{
		    		HPGLRenderer.setMapGLRenderer(true);
		    		HPGLRenderer.setMapUpdateEnable(true);
		    		HPMapAPI.setContainMapView(b);
	    		}
	    		modeFragment.onReEnter();
			}
			else
				modeFragment.SetReEnterFlag(true);
			
			// Forwarded only when the leaving fragment marked its result as a request result, in
			// the same form as an activity result.
			if( result != null && result.isRequestResult() == true ){				
				modeFragment.onActivityResult(result.getRequestCode(), 
						result.getResultCode(), result.getResultData());
			}
		}
		
		return true;
	}
	
	/**
	 * 退出当前模式
	 * @param bReEnter 是否重入
	 * @return 布尔值
	 */
	public boolean popFragment(boolean bReEnter, String wantExist){
		//Check if can pop fragment since the tasks is single.
		HFModeFragment modeFragment = getCurrentFragment();
		// As in popFragment(), this describes the leaving fragment and must be read before the
		// removal.
		boolean bIsByAdd = modeFragment!=null?modeFragment.isStartedByAdd():false;
		HFModeFragment.HFFragmentResult result = null;
		
		synchronized (mFragmentStacks) {
			if( mFragmentStacks.size() <=1 ){
				return false;
			}
			if( mFragmentStacks != null ){
				result = modeFragment.getResult();
				mFragmentStacks.remove(mFragmentStacks.size()-1);
			}			
		}
	
		HPGLRenderer.setMapUpdateEnable(false);
		getSupportFragmentManager().popBackStack();
		modeFragment = getCurrentFragment();
		
		if( modeFragment != null ){
			// With bReEnter true this behaves like popFragment(). The else branch always restores
			// map rendering, then decides re-entry by name.
			if(bReEnter == true)
			{
				if(bIsByAdd == true)
				{
		    		boolean b = modeFragment.isModeContainMapView();
		    		if( b )
		    		{
			    		HPGLRenderer.setMapGLRenderer(true);
			    		HPGLRenderer.setMapUpdateEnable(true);
			    		HPMapAPI.setContainMapView(b);
		    		}
		    		modeFragment.onReEnter();
				}
				else
					modeFragment.SetReEnterFlag(true);
			}
			else
			{
				boolean b = modeFragment.isModeContainMapView();
	    		if( b )
	    		{
		    		HPGLRenderer.setMapGLRenderer(true);
		    		HPGLRenderer.setMapUpdateEnable(true);
		    		HPMapAPI.setContainMapView(b);
	    		}
	    		
	    		// TextUtils.isEmpty treats null and "" alike, so an empty wantExist always clears
	    		// the flag. Example: returnToFragment("A") pops B and reveals C, so C's flag is
	    		// cleared; revealing A re-enters A.
	    		if( !TextUtils.isEmpty(wantExist) &&
	    				modeFragment.getName() != null && 
						0==modeFragment.getName().compareTo(wantExist)){
					if(bIsByAdd == true)
					{
						modeFragment.onReEnter();
					}
					else
						modeFragment.SetReEnterFlag(true);
				}else{
					modeFragment.SetReEnterFlag(false);
				}
			}
			// Unlike popFragment(), both branches push the current orientation to the revealed
			// fragment before delivering any result.
			int nCurrentOrientation = HFModesManager.getOrientation();
			modeFragment.changeOrientation(nCurrentOrientation);
			
			if( result != null && result.isRequestResult() == true ){				
				modeFragment.onActivityResult(result.getRequestCode(), 
						result.getResultCode(), result.getResultData());
			}		
		}		
		
		return true;
	}

	/**
	 * Synchronously pops back-stack entries above the one named singleName, keeping that entry
	 * because the flags are 0, and returns whether anything was popped. mFragmentStacks is not
	 * changed here.
	 */
	public boolean popFragment( String singleName ){
		FragmentManager fm = getSupportFragmentManager();
		return fm.popBackStackImmediate(singleName, 0);
	}
	
	/**
	 * 查找并退出到特定的fragment
	 * @param singleName 指定模式名称
	 * @return HFModeFragment fragment
	 */
	@Override
	public HFModeFragment returnToFragment(String singleName, int animationType)
	{
		// Walks down from the top, popping each entry whose name differs, until a match or an
		// unpoppable bottom. Example: [A,B,C] with "A" pops C and then B, and returns A. [A,B]
		// with "X" pops B, the pop of A is refused, i reaches -1, and null is returned.
		HPGLRenderer.setMapGLRenderer(false);
		int i = mFragmentStacks.size() - 1;
		HFModeFragment result = null;
		while( i>=0 ){
			// If the stack has become shorter than i, the search resumes at the bottom entry.
			if( i >= mFragmentStacks.size() ){
				i=0;
			}
			if( mFragmentStacks != null ){
				result = mFragmentStacks.get(i);
				if( result.getName() != null && 
						0==result.getName().compareTo(singleName)){	
					// The match gets the background and animation treatment and stays on the stack
					// as the current fragment.
					HFModesManager.setFragmentBackground(result, animationType);
					return result;
				}else {
					//Destroy current and pop the fragemnt!					
					popFragment(false, singleName);
				}
			}			
			i--;
		}		
		
		return null;
	}
	
	/**
	 * 查找并退出到特定的fragment
	 * @param singleName 指定模式名称或单例标签
	 * @param animationType 创建动画效果
	 * @param bOnReenter 是否重入
	 */
	@Override
	public HFModeFragment returnToFragment(String singleName, int animationType, boolean bOnReenter)
	{
		// With bOnReenter true, entries are matched by single tag and popped with
		// popFragment(false, singleName), whose re-entry test compares names. With it false,
		// entries are matched by name and popped with the re-entry path.
		HPGLRenderer.setMapGLRenderer(false);
		int i = mFragmentStacks.size() - 1;
		HFModeFragment result = null;
		while( i>=0 ){
			if( mFragmentStacks != null ){
				result = mFragmentStacks.get(i);
				if(bOnReenter)
				{
					if( result.getSingleTag() != null && 
						0==result.getSingleTag().compareTo(singleName)){
						HFModesManager.setFragmentBackground(result, animationType);
						return result;
					}else {
						//Destroy current and pop the fragemnt!			
						popFragment(!bOnReenter, singleName);
					}
				}
				else
				{
					if( result.getName() != null && 
							0==result.getName().compareTo(singleName)){
						HFModesManager.setFragmentBackground(result, animationType);
						return result;
					}else {
						//Destroy current and pop the fragemnt!					
						popFragment(!bOnReenter, singleName);
					}
				}
			}			
			i--;
		}		
		
		return null;
	}
	
	/**
	 * 启动Fragment模式,创建新的Fragemnt
	 * @param modeclass 指定想创建的模式类
	 * @param intent 启动参数
	 * @param animationType 创建动画效果
	 */
	public void addFragment(Class<?> modeclass, Intent intent, int animationType )
	{
		// Defaults bActivityLife to true for the start animation.
		addFragment(modeclass, intent, animationType, true);
	}
	
	/**
	 * 启动Fragment模式,创建新的Fragemnt
	 * @param modeclass 指定想创建的模式类
	 * @param intent 启动参数
	 * @param animationType 创建动画效果
	 */
	public void addFragment(Class<?> modeclass, Intent intent, int animationType, boolean bActivityLife )
	{	   
	    HFModeFragment newFragment = null;
	    try 
	    {
	    	// Same creation rules as startFragment, except that no single tag is set, so
	    	// isExistFragment and tag-based returnToFragment never match an added fragment.
	    	newFragment = (HFModeFragment) modeclass.newInstance();
	    	if(intent!=null)
	    	{
	    		newFragment.setIntent(intent);
	    		
	    		if( intent.getExtras() != null ){
	    			newFragment.setArguments(intent.getExtras());
	    		}
	    	}
		} 
	    catch (Exception e) 
		{
			e.printStackTrace();
		}
	    
	    if(newFragment != null)
	    {
	    	// The mark makes a later startFragment pop this fragment first, and makes popFragment
	    	// re-enter the fragment it reveals straight away.
	    	newFragment.setIsStartedByAdd(true);
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        HFModesManager.overrideStartAnimation(ft, animationType, bActivityLife);
	        // add keeps the current fragment in the container underneath. Unlike startFragment,
	        // map rendering is left as it is.
	        ft.add(HF_MAPMODE_CONTENT_ID, newFragment);
	        if( newFragment.isAddToTask ){
	        	// The unnamed entry cannot be targeted by popFragment(String).
	        	ft.addToBackStack( null );
	        }
	        ft.commitAllowingStateLoss();
	    }
	}
	
	@Override
	public HFModeWidget returnFragment(HFModeWidget widget, int animationType)
	{
		// The default of false pops through popFragment(true, ""), the re-entry path.
		return returnFragment(widget, animationType, false);
	}
	
	@Override
	public HFModeWidget returnFragment(HFModeWidget widget, int animationType, boolean bOnReenter)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		// Acts only when widget is the very object on top of the stack. Otherwise the current top
		// is returned unchanged.
		if(currentFragment == widget)
		{
			//Destroy current and pop the fragemnt!
			HPGLRenderer.setMapGLRenderer(false);
			popFragment(!bOnReenter, "");
			HFModesManager.setFragmentBackground(getCurrentFragment(), animationType);	
		}		
		return getCurrentFragment();
	}
		
	/**
	 * 返回MapView
	 * @return MapView
	 */
	public HFMapWidget getMapWidget()
	{
		return mMapWidget;
	}

	
	/**
	 * 继承函数，实际上调用的是当前Fragment的getModeName
	 */
	@Override
	protected String getModeName() 
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getModeName();
		}
		return null;
	}
	
	@Override
	public HFModeLoader getModeLoader() {
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getModeLoader();
		}
		return null;
	}
	
	@Override
	public void closeModeLoader(HFModeLoader loader){
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.closeModeLoader(loader);
		}
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader loader, HFWidgetStorage.HFLayerStorage layerStroage)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.createLayerWidgets(loader, layerStroage);
		}
		return null;
	}
	
	/**
	 * The mode whose page holds the view, or this (the current mode) when none does: a list builds
	 * its rows from its own mode's layout, though another mode (a panel) may lie over it.
	 */
	public HFModeWidget getModeOf(View view) {
		// Checks fragments in FragmentManager order, walking from view up its parent chain to each
		// mode fragment's root view. A parent that is not a View ends the walk, and null or
		// non-mode entries are skipped.
		for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
			for (View v = view; f instanceof HFModeFragment && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v == f.getView()) {
					return (HFModeFragment) f;
				}
			}
		}
		return this;
	}

	@Override
	public HFLayerWidget createLayerWidgets(int layerID)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.createLayerWidgets(layerID);
		}
		return null;
	}
	
	@Override
	public HFBaseWidget findWidgetById(int id)
	{
		// The map widget is checked before the top fragment, so it is found whichever mode is
		// current.
		if( mMapWidget != null && mMapWidget.getId() == id ){
			return mMapWidget;
		}
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findWidgetById(id);
		}
		return null;
	}
	
	@Override
	public HFBaseWidget findWidgetByName(String name)
	{
		// The map widget matches only when getName returns the same String object as name, because
		// == compares references.
		if( mMapWidget != null && mMapWidget.getName() == name ){
			return mMapWidget;
		}
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findWidgetByName(name);
		}
		return null;
	}
	
	@Override
	public HFBaseWidget findWidgetByObject(Object obj)
	{
		// The tag is also compared by reference, not with equals.
		if( mMapWidget != null && mMapWidget.getTag() == obj ){
			return mMapWidget;
		}
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findWidgetByObject(obj);
		}
		return null;
	}
	
	@Override
	public HFLayerWidget getLayerByIndex( int index )
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getLayerByIndex(index);
		}
		return null;		
	}
	
	@Override 
	public HFLayerWidget findLayerById(int id)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findLayerById(id);
		}
		return null;
				
	}
	
	@Override
	public HFLayerWidget findLayerByName(String name)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findLayerByName(name);
		}
		return null;
	}
	
	@Override
	public void switchLayerWidget( String src, String dest )
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.switchLayerWidget(src, dest);
		}
		return;
	}	
	
	@Override
	public void addLayerWidget(HFLayerWidget layerWidget)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.addLayerWidget(layerWidget);
		}
		return;
	}
	
	@Override
	public void addLayerWidget2Display(HFLayerWidget layer){
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.addLayerWidget2Display(layer);
		}
		return;
	}
	
	@Override
	public void addLayerWidget2Display( String name )
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.addLayerWidget2Display(name);
		}		
		return;
	}
	
	@Override
	public void addLayerWidget2Display(int id)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.addLayerWidget2Display(id);
		}
		return;
	}
	
	@Override
	public void removeLayerWidgetFromDisplay( String name )
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.removeLayerWidgetFromDisplay(name);
		}
		return;
	}
	
	@Override
	public String getName()
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getName();
		}
		return null;
	}
	
	@Override
	protected void setName(String name)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setName(name);
		}
		return;
	}
	
	@Override
	public int getModeId()
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getModeId();
		}
		// Returns 0 when no fragment is on the stack.
		return 0;
	}
	
	@Override
	public void setModeId(int id)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setModeId(id);
		}
		return;
	}
	
	@Override
	protected int findRadioButton(int radioGroupId)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.findRadioButton(radioGroupId);
		}
		// Returns -1 when no fragment is on the stack.
		return -1;
	}
	
	@Override
	public void setRadioButton(HFRadioButtonWidget radiobutton)
	{
		HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setRadioButton(radiobutton);
		}
		return;
	}
		
	@Override
	protected void onSaveInstanceState( Bundle bundle )
	{
		super.onSaveInstanceState(bundle);

		// Set after the base saves state. clearModes reads it, and resume, restart and restore
		// clear it again.
		HFModesManager.setSaveInstanceState(true);
	}
    
    @Override
    protected void onRestoreInstanceState( Bundle bundle )
    {
        super.onRestoreInstanceState(bundle);
        
        HFModesManager.setSaveInstanceState(false);
    }    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Records the resumed state on both this activity and the manager, then resumes the map
        // and forces one update.
        this.setModeActivityState(HFModeActivityState.ActivityState_onOnResume);
        HFModesManager.setMapModeState(HFModeActivityState.ActivityState_onOnResume);
        
        HFModesManager.setSaveInstanceState(false);
        if( getMapWidget() != null ) 
        {
            this.getMapWidget().onResume(); 
            this.getMapWidget().update(true);
        }
    }
    

    @Override
    protected void onPause()
    {
        super.onPause();
        this.setModeActivityState(HFModeActivityState.ActivityState_onOnPause);
        if(getMapWidget() != null )
        {
            this.getMapWidget().onPause();
        }
    }

    @Override
    protected void onRestart()
    {       
        super.onRestart();
        this.setModeActivityState(HFModeActivityState.ActivityState_onRestart);
        HFModesManager.setSaveInstanceState(false);
    }	

    @Override
	protected void onDestroy()
    {
        super.onDestroy();    
        // The manager's map mode is cleared last, after the destroyed state is recorded.
        HFModesManager.setMapModeState(HFModeActivityState.ActivityState_onOnDestroy);
    	HFModesManager.setMapMode(null);
    }
       
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        HFModesManager.HFOnChangeOrientationInterface listener = HFModesManager.getOnChangeOrientationListener();
        if(listener != null)
        {
            // The raw configuration value is parsed through the top fragment when there is one.
            // Layout and orientation change only when a registered listener returns true.
            int orientation = parseOrientation(newConfig.orientation);
            if(listener.OnChangeOrentation(this, orientation))
            {
                // The map views are resized before the fragments and the slide menu hear of the
                // new orientation.
                mapRelayout(orientation);
                changeOrientation(orientation);
                getSlideMenu().changeOrientation(orientation);
            }
        }
    }
    
    public void mapRelayout(int orientation)
    {
        int width = HFModesManager.getScreenWidth();
        int height = HFModesManager.getScreenHeight();
        // Width and height are swapped only when the manager is in landscape mode and the new
        // orientation is landscape. Example: 1080x1920 with a 72-pixel status bar, outside full
        // screen, becomes 1920x1008.
        if( HFModesManager.isLandScapeMode() && orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            int nTemp = width;
            width = height;
            height = nTemp;
        }
    	if( HFModesManager.isFullScreen() == false )
    		height -= HFModesManager.getStatusBarHeight();    	
        // All four views get the same size at origin 0,0, and the map widget's stored bound is
        // updated to match.
        mMapWidget.getObject().setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, 0,0));
        layerMap.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, 0,0));
        mImage.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, 0,0));
        layerContent.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, 0,0));
        
        mMapWidget.getBound().setWidth(width);
        mMapWidget.getBound().setHeight(height);
        mMapWidget.getBound().setLeft(0);
        mMapWidget.getBound().setTop(0);
    }
    
    @Override
    protected void changeOrientation(int orientation)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null )
		{
			currentFragment.changeOrientation(orientation);
		}
		return;
    }
    
    @Override
    public int getOrientation()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null )
		{
			return currentFragment.getOrientation();
		}
		return 0;
    }
    
    @Override
    protected void setOrientation(int orientation)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setOrientation(orientation);
		}
		return;
    }
    
    @Override
    protected void setXScaleFactor(float xScaleFactor)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setXScaleFactor(xScaleFactor);
		}
		return;
    }
    
    @Override
    protected void setYScaleFactor(float yScaleFactor)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setYScaleFactor(yScaleFactor);
		}
		return;
    }
    
    @Override
    protected void calcScaleFactor()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.calcScaleFactor();
		}
		return;
    }
    
    @Override
    protected int getXScaleCoords(int xPixel)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getXScaleCoords(xPixel);
		}
		// Math.ceil of an int returns the same value, so with no fragment the coordinate is left
		// unscaled.
		return (int)Math.ceil(xPixel);
    }
    
    @Override
    protected int getYScaleCoords(int yPixel)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return currentFragment.getYScaleCoords(yPixel);
		}
		return (int)Math.ceil(yPixel);
    }
        
    @Override
    public void scaleCoords(HFWidgetBound bound, int resourceId)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.scaleCoords(bound, resourceId);
		}
		return;
    }
    
    @Override
    protected void scaleLayerCoords(HFWidgetBound bound, HFWidgetPoint point)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.scaleLayerCoords(bound, point);
		}
		return;
    }
    
    @Override
    protected void setPendingTransition(int pendingTransition)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.setPendingTransition(pendingTransition);
		}
		return;
    }

    @Override
    public int getPendingTransition()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.getPendingTransition();
		}
		return 0;
    }
    
    @Override
    protected int parseOrientation(int orientation)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.parseOrientation(orientation);
		}
		// Falls back to the base parsing when the stack is empty.
		return super.parseOrientation(orientation);
    }
        
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.onMessageProc(arg);
		}
        return false;
    } 
         
    @Override
    protected void reloadDrawable()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			currentFragment.reloadDrawable();
		}
		return;
    }
    
    @Override
    public HFOnMessageInterface getOnMessageListener()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		// The fragment's listener wins only when it is non-null. Otherwise the activity's own
		// listener, if any, is used.
		if( currentFragment != null && currentFragment.getOnMessageListener() != null ){
			return  currentFragment.getOnMessageListener();
		}
		return super.getOnMessageListener();
    }
    
    @Override
    public void setOnMessageListener(HFOnMessageInterface listener)
    {
    	super.setOnMessageListener(listener);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			// super is never called, so the activity's default key handling does not run here. An
			// empty stack reports the key as not handled.
			return  currentFragment.onKeyUp(keyCode, event);
		}
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.onKeyDown(keyCode, event);
		}
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			// Likewise, touch events go only to the top fragment, and false is returned when there
			// is none.
			return  currentFragment.onTouchEvent(evt);
		}
        return false;
    }

    @Override
    public float getXScaleFactor()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.getXScaleFactor();
		}
		// Returns a neutral factor of 1.0 when no fragment is on the stack.
		return 1.0f;
    }
    
    @Override
    public float getYScaleFactor()
    {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			return  currentFragment.getYScaleFactor();
		}
		return 1.0f;
    }
    
    @Override
    public HFModeWidget getCurrentMode()
    {
    	HFModeWidget widget = getCurrentFragment();
		if( widget == null ){
			// Returns this activity itself as the mode when the stack is empty.
			widget = this;
		}
		return widget;
    }
    
    public Vector<HFModeFragment> getFragmentStacks(){
    	// Returns the stack object itself, so a caller's changes alter this activity's stack.
    	return mFragmentStacks;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HFModeFragment currentFragment = getCurrentFragment();
		if( currentFragment != null ){
			// Only codes above 65535 are masked. Example: 131077 (0x00020005) is delivered to the
			// fragment as 5.
			int n = requestCode;
			// strip the fragment index bits from the request code
			if( requestCode > 65535  ){
				n &= 0x0000FFFF;
			}			
			currentFragment.onActivityResult( n, resultCode, data);
		}		
	}
    @Override
    public boolean isExistFragment( String singleTag ){
    	HFModeFragment result = null;
		// Searches from the top by single tag without taking the stack lock. singleTag must be
		// non-null when any stacked fragment has a tag, because String.compareTo(null) throws.
		int i = mFragmentStacks.size() - 1;
		while( i>=0 ){
			if( mFragmentStacks != null ){
				result = mFragmentStacks.get(i);
						
				if( result.getSingleTag() != null && 
						0==result.getSingleTag().compareTo(singleTag) ){
					return true;
				}
			}		
			i--;
		}		
		
		return false;
    }
    
    /*
     * disposes the fragment stack, unless the instance state has been saved
     * */
    public void clearModes(){    				
    	synchronized (mFragmentStacks) {
    		// Skipped entirely once state is saved, because FragmentManager.popBackStack throws
    		// IllegalStateException after onSaveInstanceState. Otherwise each stack entry is
    		// removed and matched with one back-stack pop.
    		if( !HFModesManager.isSaveInstanceState() ){
				while( mFragmentStacks != null && mFragmentStacks.size()>0 ){					
					mFragmentStacks.remove(mFragmentStacks.size()-1);
					getSupportFragmentManager().popBackStack();
				}
			} 
		}		
    }

    private HFAnalyticsStorage mAnalyticsStorage;
    
    private void doAnalytics(int lifeCycle) {
    	if (HFModesManager.getAnalyticsListener() == null) return;
    	
    	if (mAnalyticsStorage == null) mAnalyticsStorage = new HFAnalyticsStorage();
	    
		mAnalyticsStorage.setLifeCycle(lifeCycle);
		mAnalyticsStorage.setModeName(getClass().getSimpleName());
	    switch (lifeCycle) {
	    case 0:
	    case 2:
	    case 4:
	    case 16:
	    case 18:
	    case 6:
	    case 8:
	    	mAnalyticsStorage.setCostTime(0);
	    	break;
	    case 1:
	    case 3:
	    case 5:
	    case 17:
	    case 19:
	    case 7:
	    case 9:
	    	mAnalyticsStorage.setCostTime(System.currentTimeMillis() - mAnalyticsStorage.getCurrentTime());
	    	break;
	    }
	    
	    mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
	    
	    HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(mAnalyticsStorage);
	}

    @Override
    public void resetMapView(int viewW,int viewH){
    	super.resetMapView(viewW, viewH);
    	
    	// Every entry below the top is only flagged to reset its layout on resume, while the top
    	// resets now. Example: with three entries, indices 0 and 1 are flagged and index 2 is
    	// reset.
    	if( mFragmentStacks != null && mFragmentStacks.size() > 1 ){
    		for( int i=0; i<mFragmentStacks.size()-1; i++ ){
    			mFragmentStacks.get(i).setResetLayoutOnResume(true);
    		}
    	}    	
    	if( mFragmentStacks!=null && mFragmentStacks.size() > 0 ) {
    		mFragmentStacks.get(mFragmentStacks.size()-1).resetLayout();
    	}
    	    	
    }
    
    @Override
    public void beforeResetLayout(){
    	super.beforeResetLayout();
    	
    	// Only the current fragment is told, after the base class.
    	if( mFragmentStacks!=null && mFragmentStacks.size() > 0 ) {
    		mFragmentStacks.get(mFragmentStacks.size()-1).beforeResetLayout();
    	}
    }
    
    @Override
	public Context getContext() {
    	// The activity is its own context.
    	return this;
	}
}
