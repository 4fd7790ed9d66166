/*
 * Builds image entries from a stored image list and combines them into one StateListDrawable, so
 * the picture follows the view's focused, pressed, selected and enabled states. The constructor
 * walks the storage items in order and treats positions 0, 1 and 2 specially. It then derives the
 * state table from the first four entries. setImageByKey edits an entry and rebuilds the table
 * from the entries, while the public setters replace the table without touching the entries.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class HFImageListWidget extends HFBaseWidget{

	/**
	 * Pairs a storage key with its drawable; lookups match on the key, while the entry's list
	 * position decides which state it serves.
	 */
	public class HFImageItem
	{
		private int lKey;
		private HFDrawableWidget tDrawable;
		public int getKey(){
			return lKey;
		}
		public void setKey(int lKey) {
			this.lKey = lKey;
		}
		public HFDrawableWidget getDrawable() {
			return tDrawable;
		}
		public void setDrawable(HFDrawableWidget tDrawable) {
			this.tDrawable = tDrawable;
		}
	}
	
	/**
	 * Entries in storage order; positions 0 to 3 feed the enabled, focused/selected, pressed and
	 * disabled states.
	 */
	private ArrayList<HFImageItem> tImages;
	private StateListDrawable statelist;
		
	public HFImageListWidget(Context context, Object tBase) {
		super(context, tBase);
		tImages = null;
		statelist = null;
		
		initImageListMembers(tBase);
    }
	
    /**
     * This widget registers no view of its own; it only supplies drawables.
     */
    protected void setHolder(Context context, Object tBase) {
		/*
		 * 设置默认的View
		 */
		setObject(null);
	}
	
    private void initImageListMembers(Object tBase){
		// The cast throws ClassCastException for any other storage type; a null base leaves the
		// list empty and the state table null.
		HFWidgetStorage.HFImageListStorage tImageList = (HFWidgetStorage.HFImageListStorage)tBase;
		tImages = new ArrayList<HFImageItem>();
		statelist = new StateListDrawable();
		
		if (tImageList != null){
			int disabledBitmap = -1;
			HFWidgetStorage.HFImageItemStorage pressedItem = null, focusItem = null;
			HFImageItem pressedWidget = null, focusWidget = null;
			// Positions 1 and 2 are only remembered in this pass and get a null drawable; they are
			// filled after the loop, once both are known.
			for (int j=0; j<tImageList.getNumOfImages(); j++){
				HFImageItem widget = new HFImageItem();
				HFWidgetStorage.HFImageItemStorage	itemData = tImageList.getImageItem(j);
				widget.setKey(itemData.getlKey());
				HFDrawableWidget imageWidget = null;
				
				/*
				 * 保存特殊图片的指针
				 */
				if (j==0){
					// The bitmap value of item 0 is kept for the second slot of the array used for
					// items 1 and 2.
					disabledBitmap = itemData.getDrawable().getBitmap();
					imageWidget = convertDynamicDrawable(itemData.getDrawable());
				}
				else if (j==1){
					pressedWidget = widget;
					pressedItem = itemData;
				}
				else if (j==2){
					focusWidget = widget;
					focusItem = itemData;
				}
				else {
					imageWidget = convertDynamicDrawable(itemData.getDrawable());
				}				
				widget.setDrawable(imageWidget);
				
				tImages.add(widget);
			}
			
			// With fewer than three storage items this is skipped, so position 1, if present,
			// keeps a null drawable.
			if (pressedItem != null && focusItem != null && pressedWidget != null&& focusWidget != null){
				// Slot 0 holds item 1's bitmap value for both conversions below, while slot 1
				// keeps the value taken from item 0.
				int bitmap[] = new int[2];
				bitmap[1] = disabledBitmap;
				
				// focused & selected
				bitmap[0] = pressedItem.getDrawable().getBitmap();
				HFDrawableWidget focusDrawable = 
						convertDynamicDrawable(pressedItem.getDrawable(), bitmap);
				pressedWidget.setDrawable(focusDrawable);
				
				// pressed
				bitmap[0] = pressedItem.getDrawable().getBitmap();
				HFDrawableWidget pushDrawable = 
						convertDynamicDrawable(focusItem.getDrawable(), bitmap);
				focusWidget.setDrawable(pushDrawable);
			}
		}
	
		setStateListDrawable();
	}
	
    /**
     * Uses the pressed drawable for both pressed and selected; a null disabled drawable only
     * leaves that state out, and any other null argument keeps the current table.
     */
    public void resetStateListDrawable(Drawable selectDrawable, Drawable focusedDrawable, Drawable pressedDrawable, Drawable disableDrawable){
    	if (selectDrawable == null || focusedDrawable == null || pressedDrawable == null){
    		return;
    	}
		statelist = null;
		statelist = new StateListDrawable();
		
		// StateListDrawable uses the first entry whose states match, so focus wins over pressed,
		// and the enabled entry goes last as the fallback.
		statelist.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
		statelist.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		statelist.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
		if(null != disableDrawable){
			statelist.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);	
		}
		statelist.addState(new int[]{android.R.attr.state_enabled}, selectDrawable);
    }
    /**
     * Builds the same table as resetStateListDrawable from the same arguments.
     */
    public void setStateListDrawable(Drawable selectDrawable, Drawable focusedDrawable, Drawable pressedDrawable, Drawable disableDrawable){
    	if (selectDrawable == null || focusedDrawable == null || pressedDrawable == null){
    		return;
    	}
		statelist = null;		
		statelist = new StateListDrawable();	
		
		statelist.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);	
		statelist.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);	
		statelist.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);	
		if(null != disableDrawable){
			statelist.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);	
		}
		statelist.addState(new int[]{android.R.attr.state_enabled}, selectDrawable);	
    }
    
    /**
     * For three entries the disabled state is left out; for four, entry 1 serves both focused and
     * selected.
     */
    private void setStateListDrawable(){
		Drawable selectDrawable = null;
		Drawable focusedDrawable = null;
		Drawable pressDrawable = null;
		Drawable disableDrawable = null;
		
		if (tImages.size() > 0){
			selectDrawable = getDrawable(tImages.get(0).getDrawable());
		}
		if (tImages.size() > 1){
			focusedDrawable = getDrawable(tImages.get(1).getDrawable());
		}
		if (tImages.size() > 2){
			pressDrawable = getDrawable(tImages.get(2).getDrawable());
		}
		if (tImages.size() > 3){
			disableDrawable = getDrawable(tImages.get(3).getDrawable());
		}
		
		// Cleared first so that a missing one of the first three drawables leaves no earlier table
		// behind.
		statelist = null;
		if (selectDrawable == null || focusedDrawable == null || pressDrawable == null
				){
			return;
		}
		
		statelist = new StateListDrawable();
		statelist.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        statelist.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        statelist.addState(new int[]{android.R.attr.state_selected}, focusedDrawable);
        if(null != disableDrawable){
        	statelist.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        }
        statelist.addState(new int[]{android.R.attr.state_enabled}, selectDrawable);
    }
    
	public Drawable getImageListDrawable(){
		return this.statelist;
	}
	
	public int getNumOfImages(){
		return tImages.size();
	}
	
	/**
	 * Out-of-range indexes, negative ones included, give null rather than throwing.
	 */
	public HFDrawableWidget getImageByIndex(int index){
		if (index >= 0 && index < tImages.size())
		{
			return tImages.get(index).getDrawable();	
		}
		
		return null;
	}
	
	/**
	 * With duplicate keys the first entry in list order wins; an unknown key gives null.
	 */
	public HFDrawableWidget getImageByKey(int key){
		for(int j=0; j<tImages.size();j++){			
			if(tImages.get(j).getKey() == key){
				return tImages.get(j).getDrawable();	
			}			
		}		
		return null;	
	}
	
	/**
	 * Only the first entry with the key is replaced, and the rebuild discards any table set
	 * through the public setters; an unknown key changes nothing.
	 */
	public void setImageByKey(int key, HFDrawableWidget image){
			for(int j=0; j<tImages.size();j++){			
				if(tImages.get(j).getKey() == key){
					tImages.get(j).setDrawable(image);	
					setStateListDrawable();
					break;
				}			
			}		
			
	}
}
