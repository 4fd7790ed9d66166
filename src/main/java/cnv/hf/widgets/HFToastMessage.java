package cnv.hf.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast, so a new message replaces the one showing instead of queueing behind it.
 */
public class HFToastMessage {

	private static Toast toast = null;
	private static Object synObj = new Object();

	
	/**
     * <p><b>showMessage<br></b></p>
     * this method is used to displays a simple message,will display 
     * <br>a condition for Toast.LENGTH_SHORT on the screen for some time.
     * @param context Condition.
     * @param msg Context of the messages that are shown.
     */
	
	public static void showMessage(final Context context, final String msg) {
		// context must be an Activity, since the message is posted through its runOnUiThread.
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}
	
	
	  /**
	 * <p><b>showMessage<br></b></p>
     * this method is used to displays a simple message
     * <br>on the screen for the given duration.
     * @param context Condition. 
     * @param msg Context of the messages that are shown.
     * @param duration Toast duration, Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
	public static void showMessage(final Context context, final String msg, final int duration) {
		((Activity) context).runOnUiThread(new Runnable() {
			
			public void run() {
				synchronized(synObj) {
					// The existing toast is cancelled, then given the new text and duration, so
					// only one toast object is ever used.
					if (toast != null) {
						toast.cancel();
						toast.setText(msg);
						toast.setDuration(duration);
					} else {
						toast = Toast.makeText(context, msg, duration);
					}
					toast.show();
				}
			}
		});
	}
}
