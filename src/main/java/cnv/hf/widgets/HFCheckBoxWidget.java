/*
 * Checkbox form of the switch widget; it differs only in using a plain platform CheckBox as its
 * view.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.widget.CheckBox;

public class HFCheckBoxWidget extends HFSwitchWidget{   
	public HFCheckBoxWidget(Context context, Object laysOrStorage){
		super(context, laysOrStorage);
	}
	
	@Override
	protected void setHolder(Context context, Object laysOrStorage) {
		setObject( new CheckBox(context) );
	}
}
