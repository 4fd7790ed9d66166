/*
 * Keeps at most one child, switching between a loading layout, a caller's data view and an empty
 * error state. Every setter removes all children first. The loading layout is inflated once in
 * init and reused, and hasContent reports whether a data view is showing.
 */
package com.belbetra.cm.ui.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

public class OnlineDataLoadView extends RelativeLayout{
	private LayoutInflater mLayoutInflater;
	/**保证只有3种内容：一种loading,一种data,一种loadError*/
	private boolean hasContent=false;
	private ViewGroup layoutLoading;
	public boolean hasContent() {
		return hasContent;
	}
	public OnlineDataLoadView(Context context) {
		super(context);
		init();
	}
	public OnlineDataLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mLayoutInflater=LayoutInflater.from(getContext());
		layoutLoading=(ViewGroup) mLayoutInflater.inflate(R.layout.layout_loading, null);
	}
	public void setLoading(){
		removeAllViews();
		addView(layoutLoading,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		hasContent=false;
	}
	public void setDataView(View dataView){
		removeAllViews();
		// A null dataView leaves the view empty and hasContent at its previous value.
		if(null!=dataView){
			addView(dataView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			hasContent=true;
		}
	}
	public void setLoadError(){
		removeAllViews();
		hasContent=false;
	}
}
