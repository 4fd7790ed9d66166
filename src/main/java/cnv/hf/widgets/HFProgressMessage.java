/*
 * Keeps at most one progress dialog in a static field. showProgress dismisses any current dialog
 * and shows a new non-cancelable spinner; closeProgress, or its alias cancelProgress, dismisses
 * the dialog and clears the field. Both run their work on the UI thread of the given context,
 * which must be an Activity, and change the field while holding synObj.
 */
package cnv.hf.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class HFProgressMessage
{
	private static HFProgressDialog progressDialog;

	private static Object synObj = new Object();
	
	public static boolean isShowingProgress()
	{
		// Reads the field without the lock, so a show or close that has not yet run on the UI
		// thread is not reflected.
		if ( progressDialog != null )
		{
			return progressDialog.isShowing();			
		}
		
		return false;
	}

	public static void showProgress(final Context context, final String title,
			final String message)
	{
		final Activity act = (Activity)context;

		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (synObj)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					progressDialog = new HFProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					// A null or empty title leaves the dialog untitled; the message is set as
					// given.
					if (title != null && title.length() > 0)
					{
						progressDialog.setTitle(title);
					}
					progressDialog.setMessage(message);
					progressDialog.show();
				}

			}
		});

	}

	public static void cancelProgress(Context context)
	{
		closeProgress(context);
	}

	public static void closeProgress(Context context)
	{

		final Activity act = (Activity)context;

		act.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (synObj)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			}
		});

	}
}
