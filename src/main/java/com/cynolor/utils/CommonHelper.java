/*
 * Static helpers used across the app: timestamped logging to files under the main activity's path
 * or to logcat, one shared progress dialog and one shared alert dialog, little-endian int/byte
 * packing, a sleep wrapper, a foreground check, and swapping the activity shown inside an
 * ActivityGroup's view flipper. The dialogs live in static fields. showProgress creates the
 * progress dialog on demand, and closeProgress or DestroyProgressDialog dismisses it and forgets
 * it, so the next show builds a new one.
 */
package com.cynolor.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CommonHelper {
	public static final int TITLE_ID = 0x6F000001;
	/**
	 * These values select how many entries of the button array CreateAlertDialog reads, from one
	 * to three.
	 */
	public static final int ALERT_ONE_BTN = 1;
	public static final int ALERT_TWO_BTN = 2;
	public static final int ALERT_THREE_BTN = 3;
	//true: enable log output (to file when bLogToFile is set, otherwise to logcat)
	//false: to forbid log outout
	private static boolean mUseCommonLog = false;
	/**
	 * Both log paths are resolved on the first file write and then reused.
	 */
	private static String mCommonLogFile = null;
	private static String mGPSLogFile = null;
	private static Dialog mProgress = null;
	public static AlertDialog mAlertDialog = null;

	/**
	 * Nothing is written while mUseCommonLog is false, and no shown code sets it true. Returns -1
	 * only when the path must be resolved while external storage is not mounted; a failed write
	 * still returns 0, with its exception printed.
	 */
	public static int Logd(String strLog, boolean bLogToFile) {
		if (mUseCommonLog) {
			if (bLogToFile) {
				if (mCommonLogFile == null) {
					if (!Environment.MEDIA_MOUNTED
							.equals(Environment.getExternalStorageState())) {
						return -1;
					}
					// Needs MainActivity.mMainActivity to be set before the first file log.
					mCommonLogFile = MainActivity.mMainActivity.mNaviOnePath
							+ "/log_out.txt";
				}
				// Locks on the shared path object so concurrent callers in this process do not
				// interleave their lines.
				synchronized (mCommonLogFile) {
					try {
						// Opens the file in append mode and closes it on every call. Example: at
						// 9:05:07 the line "[09:05:07]    msg" is written, followed by CR LF.
						FileOutputStream fout = new FileOutputStream(
								mCommonLogFile, true);
						Calendar calendar = new GregorianCalendar();
						String strOutput = String.format(
								"[%02d:%02d:%02d]    %s\r\n",
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE),
								calendar.get(Calendar.SECOND), strLog);
						fout.write(strOutput.getBytes());
						fout.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.d("KLDLOGTAG", strLog);
			}
		}
		return 0;
	}
	
	public static void CreateProgressDialog(Context context,CharSequence title) {
		// Does nothing if a dialog already exists, so a new title is ignored until that dialog is
		// closed. The context must be an Activity because it is cast below.
		if(mProgress == null){
		mProgress = new Dialog(context);
		mProgress.setContentView(R.layout.progressdlg);
		if (title != null && title.length() > 0) {
			mProgress.setTitle(title);
		}
		mProgress.setOwnerActivity((Activity) context);
		mProgress.setCancelable(false); // true :touch screen or press back to
										// cancel dialog
		mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the search key while the dialog shows; every other key gets default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; // block default actions
				} else
					return false;
			}
		});
		// FLAG_ALT_FOCUSABLE_IM sets how the dialog window relates to the input method.
		mProgress.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	public static void DestroyProgressDialog(){
		if (mProgress != null)
		{
			mProgress.dismiss();
			mProgress = null;
		}

	}
	public static void showProgress(Context context,CharSequence message) {
		// An existing dialog keeps its title and only its message changes; otherwise one is
		// created with a fixed title.
		if (mProgress != null) {
		TextView promessage = (TextView) mProgress
				.findViewById(R.id.pro_message);
		promessage.setText(message);
		mProgress.show();
		} else {
			CreateProgressDialog(context,"提示");
			TextView promessage = (TextView) mProgress
					.findViewById(R.id.pro_message);
			promessage.setText(message);
			mProgress.show();
		}

	}

	public static void showProgress(Context context,CharSequence title, CharSequence message) {
		if (mProgress != null) {
			TextView promessage = (TextView) mProgress
					.findViewById(R.id.pro_message);
			promessage.setText(message);
			mProgress.show();
		} else {
			CreateProgressDialog(context,title);
			TextView promessage = (TextView) mProgress
					.findViewById(R.id.pro_message);
			promessage.setText(message);
			mProgress.show();
		}


	}

	public static void closeProgress() {
		// Same as DestroyProgressDialog, except that an exception from dismiss is caught and
		// printed.
		try {
			if (mProgress != null)
			{
				mProgress.dismiss();
				mProgress = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// low-->high
	public static int int2byte(int num, byte[] bytes, int offset) {
		// Stores the low byte first. Example: 0x12345678 becomes 78 56 34 12 at offset..offset+3,
		// so the array needs four bytes of room from offset. Always returns 0.
		for (int i = 0; i < 4; i++) {
			bytes[offset + i] = (byte) (num & 0xFF);
			num >>= 8;
		}
		return 0;
	}

	public static int byte2int(byte[] bytes, int offset) {
		int num = 0;
		int i;
		// Adds bytes 3, 2 and 1, shifting left after each, then adds byte 0. Example: 78 56 34 12
		// reads back as 0x12345678, and negative values round-trip because all 32 bits are used.
		for (i = 4; i > 1; i--) {
			num += bytes[offset + i - 1] & 0xFF;
			num <<= 8;
		}
		num += bytes[offset + i - 1] & 0xFF;
		return num;
	}

	public static int sleepThread(long millisecond) {
		// Returns -1 for a non-positive duration or an interruption, and 0 after a full sleep. The
		// interrupt is not re-flagged after it is caught.
		if (millisecond <= 0)
			return -1;
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
	
	/**
	 * Unlike Logd, this is not gated by mUseCommonLog and adds no line break, so callers supply
	 * their own. It does nothing when bLogToFile is false.
	 */
	public static int GPSLog(String strLog, boolean bLogToFile) {
		if (bLogToFile) {
			if (mGPSLogFile == null) {
				if (!Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())) {
					return -1;
				}
				mGPSLogFile = MainActivity.mMainActivity.mNaviOnePath
						+ "/GPS_LOG.txt";
			}
			synchronized (mGPSLogFile) {
				try {
					FileOutputStream fout = new FileOutputStream(
							mGPSLogFile, true);
					Calendar calendar = new GregorianCalendar();
					String strOutput = String.format(
							"[%02d:%02d:%02d]    %s",
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND), strLog);
					fout.write(strOutput.getBytes());
					fout.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	public static  int  CreateAlertDialog(Context context,int type,String  DialogTitle,String DialogMsg,AlertDialogAttribute[] btnOnclick) {
        // Any earlier alert is dismissed first, so at most one alert is ever shown.
        if (mAlertDialog != null)
        {  
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setTitle(DialogTitle);
        mAlertDialog.setMessage(DialogMsg);
        mAlertDialog.setCancelable(false);//touch screen or press back to cancle dialog
        
        // The array must hold at least as many entries as the type asks for. Any other type
        // returns -1 after the old alert is dismissed and a new one is built but not shown.
        switch (type) {
		case ALERT_ONE_BTN:
			// setButton, setButton2 and setButton3 fill the positive, negative and neutral slots.
			mAlertDialog.setButton(btnOnclick[0].getBtnName(), btnOnclick[0].getOnclick());
			break;
		case ALERT_TWO_BTN:
			mAlertDialog.setButton(btnOnclick[0].getBtnName(), btnOnclick[0].getOnclick());
			mAlertDialog.setButton2(btnOnclick[1].getBtnName(), btnOnclick[1].getOnclick());
			break;
		case ALERT_THREE_BTN:
			mAlertDialog.setButton(btnOnclick[0].getBtnName(), btnOnclick[0].getOnclick());
			mAlertDialog.setButton2(btnOnclick[1].getBtnName(), btnOnclick[1].getOnclick());
			mAlertDialog.setButton3(btnOnclick[2].getBtnName(), btnOnclick[2].getOnclick());
			break;

		default:
			return -1;
		}
        
        
        mAlertDialog.show();

        return 0;
    }
	
	public static void startActvityGroup(final Context ctx,
			Intent in, String strPackageName) {
		// ctx must be an Activity hosted inside an ActivityGroup, because the parent is cast to
		// one below. The work runs on the parent's UI thread.
		final Activity parentActivity = ((Activity) ctx).getParent();
		final String strPackage = strPackageName;
		final Intent intent = in;
		parentActivity.runOnUiThread(new Runnable() {
			public void run() {
				parentActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				parentActivity
						.getWindow()
						.setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				parentActivity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				ViewFlipper container = (ViewFlipper) parentActivity
						.getWindow().findViewById(R.id.fliper);
				
					// Empties the flipper so the new activity's window becomes its only child, at
					// index 0.
					container.removeAllViews();
				intent.setClassName(ctx, strPackage);
				// Every call reuses the id "loacallist", and with this flag the group destroys the
				// activity running under that id and starts a fresh one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window sub = ((ActivityGroup) parentActivity)
						.getLocalActivityManager().startActivity("loacallist",
								intent);
				container.addView(sub.getDecorView(), 0);

				container.setDisplayedChild(0);
			}
		});
	}
}
