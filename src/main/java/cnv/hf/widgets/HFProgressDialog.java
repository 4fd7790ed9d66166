/*
 * ProgressDialog that passes key up and key down to the current mode from HFModesManager, cast to
 * HFModeFragment, and reports keys unhandled when there is no mode. The dialog's own key handling
 * is never called.
 */
package cnv.hf.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class HFProgressDialog extends ProgressDialog
{

	public HFProgressDialog( Context context)
	{
		super(context);
	}

	@Override
	public boolean onKeyUp( int keyCode , KeyEvent event )
	{
		HFModeFragment mode = ( HFModeFragment )HFModesManager.getCurrentMode();
		
		if ( mode == null )
			return false;
		else
		{
			return mode.onKeyUp( keyCode , event );
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		HFModeFragment mode = ( HFModeFragment )HFModesManager.getCurrentMode();
		
		if ( mode == null )
		{
			return false;
		}
		else
		{
			return mode.onKeyDown( keyCode , event );
		}
	}
}
