/*
 * Radio button built on HFSwitchWidget that stores a group id from HFRadioButtonStorage. When the
 * button becomes checked, it reports itself to the HFModeWidget owning its view and then forwards
 * the event to the listener from getOnCheckedChangeListener. Unchecking is not reported.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class HFRadioButtonWidget extends HFSwitchWidget {
	
	private int groupId;

	public HFRadioButtonWidget( Context context, Object storage ) {
		super( context, storage );
		
		((RadioButton)getObject()).setOnCheckedChangeListener( mOnCheckedChangeListener );
		
		// The listener field is initialized right after super() returns, so the registration above
		// receives a non-null listener.
		initRadioButtonMembers( storage );
	}

	@Override
	protected void setHolder( Context context, Object storage ) {
		setObject(new RadioButton(context));
	}
	
	private void initRadioButtonMembers( Object storage ) {
		HFWidgetStorage.HFRadioButtonStorage radioButtonStorage = (HFWidgetStorage.HFRadioButtonStorage)storage;
		if ( radioButtonStorage != null ) {
			setGroupId( radioButtonStorage.getGroupId() );
		}
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	public void setGroupId( int groupId ) {
		this.groupId = groupId;
	}
	
	/**
	 * Acts only on checks. The view's parent must be an HFLayerWidget that maps the view back to
	 * its widget, and that widget's view context must be an HFModeWidget, or the cast throws. The
	 * mode widget is updated before the registered listener is called.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			HFBaseWidget widget;
			HFLayerWidget layerParent;
			
			if ( isChecked == true ) {
				if ( buttonView.getParent() != null ) {
					ViewParent viewParent = buttonView.getParent();
					if ( viewParent instanceof HFLayerWidget ) {
						layerParent = (HFLayerWidget)viewParent;
					
						widget = layerParent.findWidgetByObject(buttonView);
						if ( widget != null ) {
							HFModeWidget modeWidget = (HFModeWidget)widget.getObject().getContext();
							if ( modeWidget != null ) {
								HFSwitchWidget.HFOnWidgetCheckedChangeInterface checkedInterface = getOnCheckedChangeListener();
								
								modeWidget.setRadioButton((HFRadioButtonWidget)widget);
								if ( checkedInterface != null ) {
									checkedInterface.onCheckedChanged(widget, isChecked);
								}
							}
						}
					}
				}
			}
		}
	};

}
