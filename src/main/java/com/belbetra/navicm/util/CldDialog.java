/*
 * Wraps a progress dialog and an alert dialog for one context, plus static toast helpers. The
 * progress dialog is built on first show and reused after that, so later show calls redisplay it
 * with its first message. closeProgress dismisses it and drops it, which lets the next show build
 * a fresh one with a new message. showAlertDialog builds a new non-cancelable alert with one to
 * three buttons taken from a CldAlertDialogAttribute array. The toast helpers cast the context to
 * Activity and run on its UI thread.
 */
package com.belbetra.navicm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class CldDialog
{

	//　进度条
	private ProgressDialog progressDialog = null;

	//　Alert对话框
	public AlertDialog mAlertDialog = null;
	
	private Context mContext = null;
	
	//Alert对话框的类型
	public final static int ALERT_ONE_BTN = 1;
	/**
	 * These type values decide how many entries of the button array are read.
	 */
	public final static int ALERT_TWO_BTN = 2;
	public final static int ALERT_THREE_BTN = 3;
	
	public CldDialog(Context con)
	{
		mContext = con;
	}
	
	/**
	 * 显示进度条（可显示，无法关闭）
	 * 
	 * @param message小提示
	 *           
	 * 
	 */ 
	public void showProgressDialog(String message)
	{
		// When the dialog already exists the message argument is ignored. For example,
		// showProgressDialog("A") followed by showProgressDialog("B") still shows "A" unless
		// closeProgress ran between the two calls.
		if (progressDialog != null)
		{
			progressDialog.show();
		}
		else
		{
			progressDialog = new ProgressDialog(mContext);
			// Not cancelable, so the back key will not close it; one of the dismiss methods must
			// be called.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public void showProgressDialog(int messageId)
	{
		if (progressDialog != null)
		{
			progressDialog.show();
		}
		else
		{
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(false);
			// The string resource id is resolved through the stored context.
			progressDialog.setMessage(mContext.getString(messageId));
			progressDialog.show();
		}
	}
	
	/**
	 * 隐藏进度条
	 * 
	 */    
	public void dismissProgressDialog()
	{
		// Needs an earlier show call, since progressDialog is null before that; the instance is
		// kept, so the next show reuses its old message.
		progressDialog.dismiss();
	}
	
	public void closeProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 显示Alert对话框（不涉及销毁）
	 * 
	 * @param type按钮个数类型
	 *            
	 * @param btnOnclick按钮文字、点击事件
	 *            
	 */
	public int showAlertDialog(int type,String DialogTitle,String DialogMsg,CldAlertDialogAttribute[] btnOnclick)
	{
		// A new dialog is built on every call, so button setup never carries over.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setTitle(DialogTitle);
		mAlertDialog.setMessage(DialogMsg);
		mAlertDialog.setCancelable(false);
		
		// The array must hold at least type entries; for example ALERT_TWO_BTN reads indexes 0 and
		// 1.
		switch(type)
		{
			case ALERT_ONE_BTN:
				  // setButton, setButton2 and setButton3 set the positive, negative and neutral
				  // buttons respectively.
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
		// Both the shown and the unknown-type paths return -1, so the return value does not tell
		// them apart.
		return -1;
	}
	
	/**
	 * 用来对话框中按钮的功能
	 * 
	 *           
	 */
	class CldAlertDialogAttribute
	{
		private String btnName;
		/**
		 * Invoked for its button, with the dialog and the button id.
		 */
		private DialogInterface.OnClickListener onclick;
		public String getBtnName()
		{
			return btnName;
		}
		public void setBtnName(String btnName)
		{
			this.btnName = btnName;
		}
		public DialogInterface.OnClickListener getOnclick()
		{
			return onclick;
		}
		public void setOnclick(DialogInterface.OnClickListener onclick)
		{
			this.onclick = onclick;
		}

	}
	
	public static void showToast(final Context context, final String strMsg)
	{
		if (context != null)
		{
			// The context must be an Activity or the cast throws; a null context shows nothing.
			final Activity activity = (Activity) context;
			// runOnUiThread runs at once when already on the UI thread and posts otherwise, so
			// this helper can be called from any thread.
			activity.runOnUiThread(new Runnable() 
		    {
		        public void run() 
		        {
		        	//　系统提供的一个Toast
		        	Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
		        }
		    });		
		}
	}
	
	/**
	 * Toast提示信息
	 */
	public static void showToast(final Context context, final int strMsgId)
	{
		if (context != null)
		{
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() 
		    {
		        public void run() 
		        {
		        	//　系统提供的一个Toast
		        	Toast.makeText(context, context.getString(strMsgId), Toast.LENGTH_LONG).show();
		        }
		    });		
		}
	}
	
}
