/*
 * Models one row of a list: a layout id, a fixed number of element descriptors for the controls in
 * that row, an optional drawable, and an optional set of child rows that makes the row a group in
 * an expandable list. Nested types hold the constants for control types, actions and argument
 * kinds, the argument object passed to click listeners with its parent chain, a base listener that
 * remembers the launcher of a click, and a holder that caches child view holders per layout id.
 * Elements are created only in the constructors and are not added or removed afterwards.
 */
package com.cynolor.listview;

import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CldListViewItem{

	public static class CldControlAction
	{
		public final static char CAUnkown = 1;
		public final static char CAPopMenu = 2;
		public final static char CADelete = 3;
		public final static char CAChecked = 4;
		public final static char CAClicked = 5;
	}
	
	public static class CldControlType
	{
		public final static char CTImageView = 1;
		public final static char CTTextView = 2;
		public final static char CTCheckBox = 3;
		public final static char CTRadioButton = 4;
		public final static char CTImageButton = 5;
		public final static char CTButton = 6;
		public final static char CTToggleButton = 7;
		public final static char CTImagebuyButton = 8;
		public final static char CTImagefarButton = 9;
		public final static char CTImagehotelButton = 10;
	}
	
	/**
	 * These are the argument kinds stored as a holder's arg type; a new holder starts at 0,
	 * AUnknown.
	 */
	public static class CldArgmuentsType{
		public final static char AUnknown = 0;
		public final static char AGroupItem = 1;
		public final static char AGroupElement = 2;
		public final static char AChildItem = 3;
		public final static char AChildElement = 4;
		public final static char AChildElementBelow = 5;
	}
	
	public interface OnCldListViewItemClickListener{
		public void OnClick(int eventAction, CldListViewItemArg arg, Object launcher);
	}
	
	/**
	 * Describes where an event happened: the view, its data, an index, a type and a parent
	 * argument, so that nested levels can be chained through getParent. Index and type start at
	 * -1.
	 */
	public static class CldListViewItemArg{
		private View mView = null;
		private Object mData = null;
		int mIndex = -1;
		CldListViewItemArg mParent = null;
		int mType;

		CldListViewItemArg(){
			mView = null;
			mData = null;
			mIndex = -1;
			mParent = null;
			mType = -1;
		}
		
		CldListViewItemArg(View arg, Object dataObj, int index){
			mView = arg;
			mData = dataObj;
			mIndex = index;
			mParent = null;
			mType = -1;
		}
		
		/**
		 * Leaves the parent as it was, whereas the constructors reset it to null.
		 */
		public void setArguments(View arg, Object dataObj, int index, int type){
			mView = arg;
			mData = dataObj;
			mIndex = index;
			mType = type;
		}
		
		public void setView(View arg){
			mView = arg;
		}
		public View getView(){
			return mView;
		}
		public void setData(Object data){
			mData = data;
		}
		public Object getData(){
			return mData;
		}
		public void setIndex(int index){
			mIndex = index;
		}
		public int getIndex(){
			return mIndex;
		}
		public void setParent(CldListViewItemArg parent){
			mParent = parent;
		}
		public CldListViewItemArg getParent(){
			return mParent;
		}
		public void setType(int type){
			mType = type;
		}
		public int getType(){
			return mType;
		}
		/**
		 * Returns a shallow copy typed as Object, so callers must cast it; the view, data and
		 * parent are shared with the source, not duplicated.
		 */
		public Object cloneArgs()
		{
			CldListViewItemArg args = new CldListViewItemArg();
			args.mData = mData;
			args.mIndex = mIndex;
			args.mParent = mParent;
			args.mType = mType;
			args.mView = mView;
			
			return args;
		}
		
		/**
		 * Overwrites every field, including the parent, which is the reverse of cloneArgs.
		 */
		public void copyArgsFrom(CldListViewItemArg args)
		{
			mData = args.mData;
			mIndex = args.mIndex;
			mParent = args.mParent;
			mType = args.mType;
			mView = args.mView;
		}
	}
	
	// Walks the argument chain from the innermost item outward via getParent().
	public static class OnCldListItemClickListener implements OnCldListViewItemClickListener{
		private Object mLauncher = null;
		
		public CldListViewItemArg getChild(CldListViewItemArg item){
			return item;
		}
		
		public CldListViewItemArg getParent(CldListViewItemArg item){
			CldListViewItemArg parent = null;
			if(null != item){
				parent = item.getParent();
			}
			return parent;
		}
		
		public CldListViewItemArg getGrandFather(CldListViewItemArg item){
			CldListViewItemArg grand_father = null;
			if(null != item && item.getParent() != null){
				grand_father = item.getParent().getParent();
			}
			return grand_father;
		}

		public CldListViewItemArg getGreatGrandFather(CldListViewItemArg item){
			CldListViewItemArg great_father = null;
			if(null != item && item.getParent() != null && item.getParent().getParent() != null){
				great_father = item.getParent().getParent().getParent();
			}
			return great_father;
		}

		@Override
		public void OnClick(int eventAction, CldListViewItemArg arg, Object launcher) {
			mLauncher = launcher;
		}
		
		/**
		 * Forwards to the launcher from the most recent OnClick when it is one of the three
		 * adapter listener types checked below; any other launcher, or none, is ignored.
		 */
		public void commitTrans(){
			if(null == mLauncher)
				return;
			
			if(mLauncher instanceof CldListViewAdapter.OnCldControlClickListener){
				((CldListViewAdapter.OnCldControlClickListener) mLauncher).commitTrans();
			}else if(mLauncher instanceof CldListViewAdapter.OnCldListViewGroupClickListener){
				((CldListViewAdapter.OnCldListViewGroupClickListener) mLauncher).commitTrans();
			}else if(mLauncher instanceof CldListViewAdapter.OnCldListViewChildClickListener){
				((CldListViewAdapter.OnCldListViewChildClickListener) mLauncher).commitTrans();
			}
		}
	}
	
	/**
	 * Describes one control inside a row: its view id, control type, derived action, plain or
	 * spannable text, a data object, drawable, instance, click listener, popup menu and
	 * visibility. As an inner class, each element belongs to the enclosing item that creates it.
	 */
	public class CldListViewItemElement{	
		private int mId = 0;
		private int mType = 0;
		private int mAction = 0;
		private String mText = "";
		private SpannableStringBuilder mSpannableText = null;
		/**
		 * Defaults to a boxed Integer 0, not null. The constructors keep that default, except the
		 * one that takes a data object.
		 */
		private Object mObject = 0;
		private Object mDrawable = null;
		private Object mInstance = null;
		private CldPopupWindow mPopupMenu = null;
		private OnCldListViewItemClickListener mOnClickedListener = null;
		private int mVisibility;
		
		/**
		 * Leaves the action at 0, which matches none of the CldControlAction constants, while the
		 * other constructors derive the action from the type.
		 */
		CldListViewItemElement(){
			setId(0);
			setType(0);
			setAction(0);					
			setText("");
			setText((SpannableStringBuilder)null);
			setObject(0);
			setDrawable(null);
			setInstance(null);
			setListener(null);
			setVisibility(View.VISIBLE);
		}
		
		CldListViewItemElement(int id, int type){
			setId(id);
			setType(type);	
			setText("");
			setObject(0);
			setInstance(null);
			setDrawable(null);
			setAction(getAction(type));
			setListener(null);
			setVisibility(View.VISIBLE);
		}

		/**
		 * The listener passes through setListener's cast, so it must be null or an
		 * OnCldListViewItemClickListener, or construction throws ClassCastException.
		 */
		CldListViewItemElement(int id, int type, Object object, Object listener){
			setId(id);
			setType(type);	
			setText("");
			setObject(object);
			setInstance(null);
			setDrawable(null);
			setAction(getAction(type));
			setListener(listener);
			setVisibility(View.VISIBLE);
		}

		CldListViewItemElement(int id, int type, String text){
			setId(id);
			setType(type);	
			setText(text);
			setObject(0);
			setInstance(null);
			setDrawable(null);
			setAction(getAction(type));
			setListener(null);
			setVisibility(View.VISIBLE);
		}
		
		public void setId(int id){
			mId = id;
		}
		public int getId(){
			return mId;
		}
		public void setType(int type){
			mType = type;
		}
		public int getType(){
			return mType;
		}
		public void setAction(int action){
			mAction = action;
		}
		public int getAction(){
			return mAction;
		}
		public void setText(String text){
			mText = text;
		}
		public String getText(){
			return mText;
		}
		public void setText(SpannableStringBuilder text){
			mSpannableText = text;
		}
		public SpannableStringBuilder getSpannableText(){
			return mSpannableText;
		}
		public void setObject(Object object){
			mObject = object;
		}
		public Object getObject(){
			return mObject;
		}
		public void setDrawable(Object drawable){
			mDrawable = drawable;
		}
		public Object getDrawable(){
			return mDrawable;
		}
		public void setInstance(Object instance){
			mInstance = instance;
		}
		public Object getInstance(){
			return mInstance;
		}
		/**
		 * Casts at assignment, so a wrong listener type fails here rather than at click time.
		 */
		public void setListener(Object listener){
			mOnClickedListener = (OnCldListViewItemClickListener) listener;
		}
		public Object getListener(){
			return mOnClickedListener;
		}

		public void setPopupMenu(CldPopupWindow popupMenu){
			mPopupMenu = popupMenu;
		}
		public CldPopupWindow getPopupMenu(){
			return mPopupMenu;
		}
		/**
		 * Maps a control type to its default action: radio button, image button and button give
		 * CAClicked, check box gives CAChecked, and any other type, such as CTTextView (2), gives
		 * CAUnkown (1).
		 */
		private int getAction(int type){
			int action = CldControlAction.CAUnkown;
			switch(type){
			case CldControlType.CTRadioButton:
			case CldControlType.CTImageButton:
			case CldControlType.CTButton:
				action = CldControlAction.CAClicked;
				break;
			case CldControlType.CTCheckBox:
				action = CldControlAction.CAChecked;
				break;
			}
			return action;
		}

		public int getVisibility() {
			return mVisibility;
		}

		public void setVisibility(int visibility) {
			this.mVisibility = visibility;
		}
	}
	
	/**
	 * Caches view holders for a row built from one layout id, together with the group and child
	 * items and views last bound to it; IsSameHolders tells whether the cache fits a given layout.
	 */
	public class CldListViewItemHolder{
		private int mLayoutId = 0;
		private List<Object> mChildHolders = null;
		private int mArgType;
		private CldListViewItem mGroup = null;
		private CldListViewItem mChild = null;
		private View mGroupView = null;
		private View mChildView = null;
		
		/**
		 * Starts with arg type 0 (AUnknown) and no group or child.
		 */
		CldListViewItemHolder(int Id){
			setLauoutId(Id);
			mChildHolders = new ArrayList<Object>();
			setData(0, null, null);
		}
		public void setLauoutId(int Id){
			mLayoutId = Id;
		}
		public int getLauoutId(){
			return mLayoutId;
		}
		
		public boolean IsSameHolders(int Id){
			return mLayoutId == Id;
		}
		public void AddHolder(Object Holder){
			mChildHolders.add(Holder);
		}
		public void AddHolder(int index, Object Holder){
			mChildHolders.add(index, Holder);
		}
		public int getHolderCount(){
			return mChildHolders.size();
		}
		/**
		 * Returns null instead of throwing for an index outside the list.
		 */
		public Object getHolder(int index){
			Object holder = null;
			if(index >= 0 && index < mChildHolders.size()){
				holder = mChildHolders.get(index);
			}
			return holder;
		}
		public void ClearHolders(){
			mChildHolders.clear();
		}
		public int getArgType() {
			return mArgType;
		}
		public void setArgType(int argType) {
			this.mArgType = argType;
		}
		public CldListViewItem getGroup() {
			return mGroup;
		}
		public void setGroup(CldListViewItem group) {
			this.mGroup = group;
		}
		public CldListViewItem getChild() {
			return mChild;
		}
		public void setChild(CldListViewItem child) {
			this.mChild = child;
		}
		public void setData(int argType, CldListViewItem group, CldListViewItem child){
			setArgType(argType);
			setGroup(group);
			setChild(child);
		}
		/**
		 * Sets the views first, then the three-argument form sets the type, group and child.
		 */
		public void setData(int argType, CldListViewItem group, CldListViewItem child, View groupView, View childView){
			setGroupView(groupView);
			setChildView(childView);
			setData(argType, group, child);
		}
		public int indexOf(Object object){
			return mChildHolders.indexOf(object);
		}
		public View getGroupView() {
			return mGroupView;
		}
		public void setGroupView(View groupView) {
			this.mGroupView = groupView;
		}
		public View getChildView() {
			return mChildView;
		}
		public void setChildView(View childView) {
			this.mChildView = childView;
		}
	}
	
	private int mUUId;
	private Object mDrawable = null;
	private List<CldListViewItemElement> mElements = null;
	/**
	 * Children exist only after the first addChild; until then the row reports no children and
	 * getChild returns null.
	 */
	private CldListViewDataSet mChildrens = null;
	private int mLayoutId;
	private int mElementCount;
	
	/**
	 * child_count is the number of elements created, not the number of child rows, and each
	 * element starts from the no-argument element constructor. A count of 0 or less gives no
	 * elements.
	 */
	public CldListViewItem(int layout_id, int child_count){
		mLayoutId = layout_id;
		mElementCount = child_count;
		mDrawable = null;
		mChildrens = null;
		makeSomeElements();
	}

	/**
	 * Copies the template's uuid, layout id and element count, then copies each element's id,
	 * action, instance, listener, object, text, type and visibility. The spannable text, element
	 * drawable and popup menu keep their defaults, and the row drawable and children are not
	 * copied. Instances, listeners and objects are shared references with the template.
	 */
	public CldListViewItem(CldListViewItem template){
		mDrawable = null;
		mChildrens = null;
		makeSomeElements(template);
	}

	private void makeSomeElements(){
		mElements = new ArrayList<CldListViewItemElement>();
		for (int i = 0; i < mElementCount; i++) {
			CldListViewItemElement element = new CldListViewItemElement();
			mElements.add(element);
		}
	}
	
	private void makeSomeElements(CldListViewItem template){

		mElementCount = template.mElementCount;
		setUUId(template.getUUId());
		setLayoutId(template.getLayoutId());
		
		mElements = new ArrayList<CldListViewItemElement>();
		for (int i = 0; i < mElementCount; i++) {
			CldListViewItemElement tempElement = template.getElement(i);
			CldListViewItemElement element = new CldListViewItemElement();
			element.setId(tempElement.getId());
			element.setAction(tempElement.getAction());
			element.setInstance(tempElement.getInstance());
			element.setListener(tempElement.getListener());
			element.setObject(tempElement.getObject());
			element.setText(tempElement.getText());
			element.setType(tempElement.getType());
			element.setVisibility(tempElement.getVisibility());
			mElements.add(element);
		}
	}
	
	public void setUUId(int uuid){
		mUUId = uuid;
	}
	public int getUUId(){
		return mUUId;
	}
	
	public void setLayoutId(int layoutid){
		mLayoutId = layoutid;
	}
	public int getLayoutId(){
		return mLayoutId;
	}
	
	public void setDrawable(Object drawable){
		mDrawable = drawable;
	}
	public Object getDrawable(){
		return mDrawable;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getElementCount() - 1.
	 */
	public CldListViewItemElement getElement(int index){
		return mElements.get(index);
	}
	public int getElementCount(){
		return mElements.size();
	}
	
	public int getChildrenCount(){
		return mChildrens != null ? mChildrens.size() : 0;
	}
	
	public CldListViewItem getChild(int index){
		if(null != mChildrens){
			int count = getChildrenCount();
			if(index >= 0 && index < count){
				return mChildrens.get(index);
			}
		}
		return null;
	}
	
	/**
	 * Creates the child set on first use; that set starts in single-choice mode.
	 */
	public void addChild(CldListViewItem child){
		if(null == mChildrens){
			mChildrens = new CldListViewDataSet();
		}
		if(null != mChildrens){
			mChildrens.add(child);
		}
	}
	
	public CldListViewDataSet getChildrens(){
		return mChildrens;
	}
	
	/**
	 * Returns a new holder keyed to this row's layout id, with an empty holder list.
	 */
	public CldListViewItemHolder CreateHolders(){
		return new CldListViewItemHolder(mLayoutId);
	}
}
