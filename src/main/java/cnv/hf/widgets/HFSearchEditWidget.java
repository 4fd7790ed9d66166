/*
 * Edit widget paired with a button: the constructor builds an HFButtonWidget from the button
 * storage nested in HFSearchEditStorage, passing null when there is no search storage.
 */
package cnv.hf.widgets;

import android.content.Context;

public class HFSearchEditWidget extends HFEditWidget {
	
	/**
	 * Assigned only in the constructor, since setButton is private.
	 */
	private HFButtonWidget 	mButton;
	
	public HFSearchEditWidget( Context context, Object storage ) {
		super( context, storage );
		
		mButton = null;
		
		HFWidgetStorage.HFSearchEditStorage searchStorage = (HFWidgetStorage.HFSearchEditStorage)storage;
		HFWidgetStorage.HFButtonStorage buttonStorage = null;
		if ( searchStorage != null ) {
			buttonStorage = searchStorage.getButton();
		}
		
		HFButtonWidget buttonWidget = new HFButtonWidget( context, buttonStorage );
		setButton(buttonWidget);
	}
	
	public HFButtonWidget getButton() {
		return mButton;
	}
	
	private void setButton( HFButtonWidget button ) {
		mButton = button;
	}
	
}
