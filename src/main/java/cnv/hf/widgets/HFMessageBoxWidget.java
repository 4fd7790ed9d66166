/*
 * AlertDialog that carries an HFWidgetStorage.HFMessageBoxStorage, which it only stores and
 * returns without applying it to the dialog.
 */
package cnv.hf.widgets;

import android.app.AlertDialog;
import android.content.Context;

public class HFMessageBoxWidget extends AlertDialog
{
	public HFMessageBoxWidget(Context context) 
	{
		super(context);
	}
	
	public HFWidgetStorage.HFMessageBoxStorage getMessageBoxStorage()
	{
		return mMessageBoxStorage;
	}
	
	public void setMessageBoxStorage( HFWidgetStorage.HFMessageBoxStorage storage )
	{
		mMessageBoxStorage = storage;
	}
	
	private HFWidgetStorage.HFMessageBoxStorage mMessageBoxStorage = null;

}
